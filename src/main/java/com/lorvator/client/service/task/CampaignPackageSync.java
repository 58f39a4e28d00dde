/*
 * Fetches a client's campaign package, hands the parsed JSON to CampaignPackage.processJson and
 * announces the outcome by local broadcast. run() picks the source from useFile: either the
 * bundled app.json asset, or a stream from SoiDataSyncManager for this request. getRequest
 * describes that request as a GET on the "app" endpoint, with getParams as the query. Both paths
 * parse into a Gson LinkedTreeMap before processing and call onSuccess afterwards, but only the
 * HTTP path calls onError on failure. The client code and the optional hasUserToken are read when
 * the query is built.
 */
package com.lorvator.client.service.task;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.CampaignPackage;
import com.bugsense.trace.BugSenseHandler;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.brasavan.android.restapp.SoiDataSyncManager;
import com.squareup.okhttp.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CampaignPackageSync extends LorvatorRestSyncRequest {

    private static final String TAG = CampaignPackageSync.class.getSimpleName();

    private String hasUserToken;
    /**
     * Chooses the source in run(): true reads the app.json asset, false uses HTTP. In onError,
     * true suppresses the error broadcast.
     */
    private boolean useFile;

    public boolean isUseFile() {
        return useFile;
    }

    public void setUseFile(boolean useFile) {
        this.useFile = useFile;
    }

    public CampaignPackageSync() {
        this.endpoint = "app";
    }

    /**
     * clientCode always comes first, and hasUserToken follows only when it is non-null. Example:
     * code "abc" and token "t" give clientCode=abc&hasUserToken=t.
     */
    public List<Pair<String, String>> getParams() {
        List<Pair<String, String>> params = new LinkedList<Pair<String, String>>();
        params.add(new Pair<String, String>("clientCode", this.getClientCode()));
        if (getHasUserToken() != null) {
            params.add(new Pair<String, String>("hasUserToken", this.getHasUserToken()));
        }
        return params;
    }

    @Override
    public Request getRequest(SoiApplicationEnv env) {
        String url =  env.getUrlForEndpoint(endpoint);
        Uri initialUriEndpoint = Uri.parse(url);
        Uri.Builder builder = initialUriEndpoint.buildUpon();
        // Drops any query already on the configured endpoint URL, so only the pairs from getParams
        // are sent.
        builder.clearQuery();
        for (Pair<String, String> params : this.getParams()) {
            builder.appendQueryParameter(params.first, params.second);
        }
        String parameterizedUrl = builder.build().toString();
        Log.i(TAG, "CampaignPackage Request Url: " + parameterizedUrl);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get().url(parameterizedUrl);
        Request okRequest = requestBuilder.build();
        return okRequest;
    }

    public String getHasUserToken() {
        return hasUserToken;
    }

    public void setHasUserToken(String hasUserToken) {
        this.hasUserToken = hasUserToken;
    }

    private static final String filename = "app.json";

    /**
     * Parses the app.json asset into a map, processes it with the application session and calls
     * onSuccess. Any exception, such as a missing asset or bad JSON, is only logged and sent to
     * BugSense, and no error broadcast follows. The finally block closes the asset stream on both
     * paths.
     */
    private void loadFromFile() {
        Log.d(TAG, TAG + " jj loadFromFile");
        InputStream inputStream = null;
        try {
            Resources resources = LorvatorApplication.getInstance().getResources();
            AssetManager assetManager = resources.getAssets();
            inputStream = assetManager.open(filename);
            Gson gson = new Gson();

            LinkedTreeMap campaignJson = gson.fromJson( new BufferedReader( new InputStreamReader(inputStream)), LinkedTreeMap.class );
            CampaignPackage.processJson(LorvatorApplication.getSession(), campaignJson, this);
            onSuccess();
        } catch (Exception e) {
            Log.w(TAG, TAG+ " jj loadFromFile exception " + e + " message " + e.getMessage());
            BugSenseHandler.sendException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private static final long WAIT_TRANSACTION_END_MS = 50;

    @Override
    public void run() {
        if (isUseFile()) {
            this.loadFromFile();
        } else {
            this.loadHttp();
        }
    }

    /**
     * Any exception from fetching, parsing or processing reaches the outer catch, which calls
     * onError and reports to BugSense with toString as the message. A null stream also ends there,
     * because the InputStreamReader constructor rejects null.
     */
    private void loadHttp() {
        Log.i(TAG, Thread.currentThread().getName() + " jjj ");
        try {
            InputStream zis = SoiDataSyncManager.getInstance().retrieveStreamForRequest(this);
            Gson gson = new Gson();
            Map<String, Object> campaignJson;
            try {
                campaignJson = gson.fromJson(new BufferedReader( new InputStreamReader(zis)), LinkedTreeMap.class );
            } finally {
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The stream is closed before processing, also when parsing fails, so an exception
            // in processJson does not leave it open.
            CampaignPackage.processJson(SoiDataSyncManager.getInstance().getSession(), campaignJson, this);
            onSuccess();
        } catch(Exception e) {
            e.printStackTrace();
            this.onError();
            BugSenseHandler.sendExceptionMessage(this.toString(), e.toString(), e);

        }
        Log.v(TAG, TAG + " after try force onSuccess if " + this);
        // StreamSync subclasses get onSuccess here whatever the outcome. After an error it follows
        // onError, and after a success it runs a second time.
        if (this instanceof StreamSync) {
            Log.v(TAG, TAG + " force onSuccess ");
            onSuccess();
        }


    }

    /**
     * Broadcasts the campaign update inside the app with the client code, then runs
     * onCompleteHook.
     */
    public void onSuccess() {
        Intent intent = new Intent("com.lorvator.INTENT_UPDATE_CAMPAIGN");
        intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", this.getClientCode());
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
        onCompleteHook();
    }

    /**
     * With useFile set it only logs. Otherwise it broadcasts the campaign error with the client
     * code and runs onErrorHook.
     */
    public void onError() {
        Log.w(TAG, TAG + " jj onError loading useFile " + useFile);
        if (useFile) {
            Log.v(TAG, TAG + " load from file failed");
        } else {
            Intent intent = new Intent("com.lorvator.INTENT_UPDATE_CAMPAIGN_ERROR");
            intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", this.getClientCode());
            LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
            this.onErrorHook();
        }

    }

    /**
     * Adds super.toString() and the runtime class name, so log and BugSense messages tell
     * subclasses apart.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CampaignPackageSync{");
        sb.append("hasUserToken='").append(hasUserToken).append('\'');
        sb.append(", useFile=").append(useFile);
        sb.append('}');
        sb.append(super.toString());
        sb.append(" className ").append(this.getClass().getSimpleName());
        return sb.toString();
    }
}
