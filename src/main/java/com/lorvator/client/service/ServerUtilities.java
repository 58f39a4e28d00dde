/*
 * Sends device push-notification registration and unregistration to the server as form-encoded
 * POSTs over OkHttp, with endpoint URLs resolved through SoiApplicationEnv. Registration also
 * attaches the current user's server token, taken from the application's user manager. Both calls
 * block on the network through a synchronous execute, so they must run off the main thread. A
 * helper also joins key/value pairs into a query string.
 */
package com.lorvator.client.service;

import android.util.Log;
import android.util.Pair;

import com.lorvator.client.LorvatorApplication;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities {

    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    /**
     * Joins pairs in list order as name=value separated by "&", with no trailing separator and no
     * encoding. Example: [(a,1),(b,2)] gives "a=1&b=2", and an empty list gives "". A null value
     * appends the text "null".
     */
    public static String convertParamsToQueryString(List<Pair<String, String>> pairs) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pairs.size(); ++i) {
            Pair<String, String> p = pairs.get(i);
            String f = p.first;
            String e = p.second;
            s.append(f);
            s.append("=");
            s.append(e);
            s.append(i < pairs.size() - 1 ? "&" : "");
        }
        return s.toString();
    }

    /**
     * Register this account/device pair within the server.
     *
     */
    public static boolean registerGcmTokenOnServer(final String regId, final String whiteLabelId)
            throws IOException {
        Log.i("Lorvator", "registering device regId = " + regId + " white label " + whiteLabelId);
        String serverUrl = SoiApplicationEnv.getInstance().getUrlForEndpoint("notifications/register/android");
        URL url;
        try {
            // A malformed configured URL becomes an unchecked IllegalArgumentException rather than
            // the declared IOException.
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + serverUrl);
        }

        FormEncodingBuilder rBuilder = new FormEncodingBuilder();
        rBuilder.add("android_device_device_token", regId);
        // white_label_id is sent only when it has non-whitespace content.
        if (StringUtils.isNotBlank(whiteLabelId)) {
            rBuilder.add("white_label_id", whiteLabelId);
        }
        // A user without a server token still sends the field, as an empty string.
        String userToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken() != null ? LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken() : "";
        rBuilder.add("ab_fb_user_token", userToken);
        RequestBody rBody = rBuilder.build();
        Request request = new Request.Builder()
                .post(rBody)
                .url(url)
                .build();
        // Each call creates its own client, so no client instance is shared between calls.
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        // A non-success status closes the body and throws, so the method returns true whenever it
        // returns at all.
        if (!response.isSuccessful()) {
            Log.w("Lorvator", "Error " + response.code() + " for URL " + url);
            if (response.body() != null)
                response.body().close();
            throw new IOException("Post failed with error code " + response.code() + " message " + response.message());
        }
        Log.v("Lorvator", "Lorvator registerGcmTokenOnServer correct response " + response);

        // Closing the body releases the connection.
        if (response.body() != null)
            response.body().close();
        return response.isSuccessful();
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregisterGcmTokenOnServer(final String regId) throws IOException {
        Log.i("Lorvator", "unregistering device (regId = " + regId + ")");
        String serverUrl = SoiApplicationEnv.getInstance().getUrlForEndpoint("notifications/unregister");
        URL url = null;
        try {
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + serverUrl);
        }
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("regId", regId) ;
        RequestBody requestBody = formEncodingBuilder.build();
        Request okRegisterRequest = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        OkHttpClient okHtpClient = new OkHttpClient();
        // Only transport failures raise IOException here; the status code is logged, not checked.
        Response okPresponse = okHtpClient.newCall(okRegisterRequest).execute();
        Log.v("Lorvator", "unregisterGcmTokenOnServer response " + okPresponse + "' to " + url);
        if (okPresponse.body() != null)
            okPresponse.body().close();
    }

}
