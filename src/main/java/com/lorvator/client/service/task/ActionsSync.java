/*
 * Posts a user action to the server's "actions" endpoint and applies the returned item to the
 * local session. The action carries a type, tokens, a target entity and optional details. Callers
 * fill the req* fields and optionally a page or article package; getParams turns them into
 * name/value pairs, and getRequest form-encodes the non-empty ones. run fetches the response
 * stream through SoiDataSyncManager, parses it in processStream, and hands the "item" object to
 * ArticlePackage.processJson under the campaign package for the super client code. It then
 * broadcasts a local success or error intent and finally calls onCompleteHook.
 */
package com.lorvator.client.service.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.brasavan.android.restapp.SoiDataSyncManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActionsSync extends LorvatorRestSyncRequest {

    private static final String TAG = ActionsSync.class.getSimpleName();

    public ActionsSync() {
        // endpoint is inherited state; getRequest resolves it through the environment on every
        // call.
        endpoint = "actions";
    }

    protected String reqDescription;
    protected String reqAbFbUserToken;
    protected String reqType;

    protected String reqId;

    /**
     * Selects which campaign package in the session receives the parsed response item.
     */
    protected String superClientCode;


    public String getSuperClientCode() {
        return superClientCode;
    }

    public void setSuperClientCode(String superClientCode) {
        this.superClientCode = superClientCode;
    }

    public String getReqDescription() {
        return reqDescription;
    }

    public void setReqDescription(String reqDescription) {
        this.reqDescription = reqDescription;
    }

    public String getReqAbFbUserToken() {
        return reqAbFbUserToken;
    }

    public void setReqAbFbUserToken(String reqAbFbUserToken) {
        this.reqAbFbUserToken = reqAbFbUserToken;
    }

    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    protected String reqEncType;

    public String getReqEncType() {
        return reqEncType;
    }

    public void setReqEncType(String reqEncType) {
        this.reqEncType = reqEncType;
    }


    protected String reqAccessToken;
    protected String reqUrl;

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    protected String reqFilename;

    public String getReqAccessToken() {
        return reqAccessToken;
    }

    public void setReqAccessToken(String reqAccessToken) {
        this.reqAccessToken = reqAccessToken;
    }

    public String getReqFilename() {
        return reqFilename;
    }

    public void setReqFilename(String reqFilename) {
        this.reqFilename = reqFilename;
    }

    protected String reqAbCampaignToken;
    protected String reqContentType;

    protected String reqMediaFilter;
    protected String reqAbSuperCampaignToken;
    protected String reqAction;


    public String getReqAbCampaignToken() {
        return reqAbCampaignToken;
    }

    public void setReqAbCampaignToken(String reqAbCampaignToken) {
        this.reqAbCampaignToken = reqAbCampaignToken;
    }

    public String getReqContentType() {
        return reqContentType;
    }

    public void setReqContentType(String reqContentType) {
        this.reqContentType = reqContentType;
    }

    public String getReqAbSuperCampaignToken() {
        return reqAbSuperCampaignToken;
    }

    public void setReqAbSuperCampaignToken(String reqAbSuperCampaignToken) {
        this.reqAbSuperCampaignToken = reqAbSuperCampaignToken;
    }

    public String getReqAction() {
        return reqAction;
    }

    public void setReqAction(String reqAction) {
        this.reqAction = reqAction;
    }

    private ArticlePackage articlePackage;
    private AvailablePage page;

    public ArticlePackage getArticlePackage() {
        return articlePackage;
    }

    public void setArticlePackage(ArticlePackage articlePackage) {
        this.articlePackage = articlePackage;
    }

    public AvailablePage getPage() {
        return page;
    }

    public void setPage(AvailablePage page) {
        this.page = page;
    }

    /**
     * Order is fixed. type, ab_fb_user_token and ab_campaign_token are always listed, even when
     * null. The super campaign token, entity_id, action, description and remoteId follow only when
     * set. Example: a type of "like", both tokens set, reqId "42" and no page gives five pairs.
     */
    public List<Pair<String, String>> getParams() {
        List<Pair<String, String>> paramList = new LinkedList<>();
        paramList.add(new Pair("type", getReqType()));
        paramList.add(new Pair("ab_fb_user_token", getReqAbFbUserToken()));
        paramList.add(new Pair("ab_campaign_token", getReqAbCampaignToken()));
        if (getReqAbSuperCampaignToken() != null){
            paramList.add(new Pair("ab_super_campaign_token", getReqAbSuperCampaignToken()));
        }
        if (getReqId() != null){
            paramList.add(new Pair("entity_id", getReqId()));
        }
        if (getReqAction() != null){
            paramList.add(new Pair("action", getReqAction()));
        }
        if (getReqDescription() != null){
            paramList.add(new Pair("description", getReqDescription()));
        }

        if (getPage() != null){
            paramList.add(new Pair("remoteId", getPage().getRemoteId()));
        }

        return paramList;
    }


    @Override
    public Request getRequest(SoiApplicationEnv env) {
        String url = env.getUrlForEndpoint(endpoint);
        Log.i(TAG, "CampaignPackage Request Url " + url);
        Request.Builder requestOkBuilder = new Request.Builder();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        String pairs = "";
        for (Pair p : getParams()) {
            // Pairs with a null or empty name or value are dropped with a warning, so a null token
            // added unconditionally by getParams never reaches the body.
            if (p != null && (!TextUtils.isEmpty((String) p.first)) && !TextUtils.isEmpty((String) p.second)) {
                formEncodingBuilder.add((String) p.first, (String) p.second);
                // only parameter names are logged, values may hold tokens
                pairs += ((String) p.first + "\n");
            } else {
                Log.w(TAG, TAG + " getRequest pair has empty contains p " + p + (p != null ? " p.f " + (String) p.first + " p.s " + (String) p.second : ""));
            }
        }
        RequestBody requestBody = formEncodingBuilder.build();
        Log.v(TAG, TAG + " jj formEncodingBuilder " + pairs);
        // Always a POST with a form body, even when every pair was dropped.
        return requestOkBuilder.url(url).post(requestBody).build();
    }

    public String getReqMediaFilter() {
        return reqMediaFilter;
    }

    public void setReqMediaFilter(String reqMediaFilter) {
        this.reqMediaFilter = reqMediaFilter;
    }

    @Override
    public void run() {
        Log.i(TAG, Thread.currentThread().getName());

        // Blocks until the response stream is available; a failed fetch yields null.
        InputStream zis = SoiDataSyncManager.getInstance().retrieveStreamForRequest(this);
        // A null stream counts as a failed request. processStream itself only ever returns true,
        // so a parse failure surfaces as an exception, which is caught here and reported as onError.
        boolean processed = false;
        try {
            processed = zis != null && processStream(zis);
        } catch (JsonParseException e) {
            Log.e(TAG, "processStream failed", e);
        }
        if (processed) {
            onSuccess();
        } else {
            onError();
        }

        // The stream is closed only after the success or error broadcast has been sent.
        if (zis != null) {
            try {
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Called on both the success and the error path, after the broadcast and the close.
        onCompleteHook();
    }

    public boolean processStream(InputStream zis) {
        Gson gson = new Gson();
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
        // The whole response is read as a generic map, so a JSON object is expected at the top
        // level.
        Map codeMap = gson.fromJson(reader, LinkedTreeMap.class);
        // Both branches end in the one-argument processJsonMap; the article package only picks
        // which overload is called.
        if (getArticlePackage() != null) {
            processJsonMap(codeMap, getArticlePackage());
        } else {
            processJsonMap(codeMap);
        }

        return true;
    }

    public void processJsonMap(Map<String, Object> responseMap) {
        Log.i(TAG, "process response Json");
        // Looks up the campaign package by super client code within the sync manager's session, so
        // the parsed articles attach to that package.
        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(SoiDataSyncManager.getInstance().getSession(), getSuperClientCode());
        // Expects the payload under "item" as a JSON object, which Gson's map form yields as a
        // nested map.
        Map<String, Object> list = (Map) responseMap.get("item");
        ArticlePackage.processJson(SoiDataSyncManager.getInstance().getSession(), list, cp);
    }

    public void processJsonMap(Map<String, Object> responseMap, ArticlePackage articlePackage) {
        processJsonMap(responseMap);
    }

    public void onSuccess() {
        Log.i(TAG, "onSuccess");

        // Receivers filter on this action. The client code and action-sync flag let them tell this
        // sync apart from other media updates.
        Intent intent = new Intent("com.lorvator.INTENT_UPDATE_MEDIA");
        intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", getClientCode());
        intent.putExtra("com.lorvator.PARAM_ACTION_SYNC", true);

        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
    }

    public void onError() {
        Log.i(TAG, "onError");
        // Carries the same extras as onSuccess under the error action, so a receiver can match the
        // two outcomes by client code.
        Intent intent = new Intent("com.lorvator.INTENT_UPDATE_MEDIA_ERROR");
        intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", getClientCode());
        intent.putExtra("com.lorvator.PARAM_ACTION_SYNC", true);
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
    }

}
