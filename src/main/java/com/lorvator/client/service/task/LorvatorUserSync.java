/*
 * Exchanges the user's Facebook login for an app user by sending a GET to the "user" endpoint. The
 * query carries the client code, user token and auth type, plus a Base64 payload when both the
 * Facebook token and id are set. run() parses the reply into UserResponse and builds a
 * LorvatorUser from it together with the Facebook fields held here. It stores that user through
 * the user manager only if the user is valid. Each outcome ends in a success or failure broadcast
 * keyed by the client code, and the Facebook fields feed both the payload and the saved user.
 */
package com.lorvator.client.service.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.service.LorvatorUser;
import com.bugsense.trace.BugSenseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.brasavan.android.restapp.SoiDataSyncManager;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class LorvatorUserSync extends LorvatorRestSyncRequest {

    static final String TAG = LorvatorUserSync.class.getSimpleName();

    public String facebookToken;
    public String facebookUserId;
    public String facebookUserName;
    public String userToken;
    public String authType;

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getFacebookUserName() {
        return facebookUserName;
    }

    public void setFacebookUserName(String facebookUserName) {
        this.facebookUserName = facebookUserName;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public LorvatorUserSync() {
        this.endpoint = "user";
    }

    /**
     * Runs synchronously. The stream is closed before the response is used, whether parsing worked
     * or not.
     */
    @Override
    public void run() {
        Log.i(TAG, Thread.currentThread().getName());
        InputStream zis = SoiDataSyncManager.getInstance().retrieveStreamForRequest(this);
        Gson gson = new Gson();
        UserResponse userResponse = null;
        try {
            // A null stream skips parsing and leads to onError. Gson's syntax and read errors are
            // subclasses of JsonParseException, so they are caught here and also end as a null
            // response.
            userResponse = zis == null ? null :
                    gson.fromJson( new BufferedReader( new InputStreamReader(zis)), UserResponse.class );
        } catch (JsonParseException e) {
            Log.w(TAG, TAG + " userResponse could not be parsed", e);
        }
        if (zis != null) {
            try {
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null == userResponse) {
            Log.w(TAG, TAG + " userResponse is null");
            onError();
        } else {
            Log.v(TAG, "jj user from user sync payload role " + userResponse.role + " action " + userResponse.action);
            LorvatorUser user = new LorvatorUser();
            user.setFacebookToken(getFacebookToken());
            user.setFacebookUserId(getFacebookUserId());
            user.setUserToken(userResponse.token);
            String userRole = null;
            // the server's "user" role is stored locally as "standard"
            if (userResponse.role != null && "user".equalsIgnoreCase(userResponse.role)) {
                userRole = "standard";
            } else {
                userRole = userResponse.role;
            }
            // Example: role "USER" is stored as "standard", "admin" is kept unchanged, and a
            // missing role stays null.
            user.setRole(userRole);
            user.setFacebookUserName(this.facebookUserName);
            // An invalid user is neither stored nor saved, and listeners get the failure broadcast
            // instead.
            if (user.isValid()) {
                LorvatorApplication.getInstance().getUserManager().setLorvatorUser(user);
                LorvatorApplication.getInstance().getUserManager().saveUser();
                onSuccess();
            } else {
                onError();
            }
        }
    }

    /**
     * Called only after the user has been stored and saved, so listeners can read the new user.
     */
    public void onSuccess() {
        Log.v(TAG, TAG + " jj onSuccess user sync id " + this.facebookUserId);
        Intent intent = new Intent("com.lorvator.INTENT_UPDATE_USEr");
        intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", this.getClientCode());
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
    }

    public void onError() {
        Log.i(TAG, TAG + " jj onError user sync id " + this.facebookUserId);
        Intent intent = new Intent("com.lorvator.INTENT_UPDATE_USER_FAIL");
        intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", this.getClientCode());
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Values may be null here. getRequest drops any pair with a null name or value, so an unset
     * userToken or authType is left out of the URL.
     */
    public List<Pair<String, String>> getParams() {
        List<Pair<String, String>> params = new LinkedList<Pair<String, String>>();
        params.add(new Pair<String, String>("whiteLabelId", this.getClientCode()));
        params.add(new Pair<String, String>("userToken", this.getUserToken()));
        params.add(new Pair<String, String>("authType", this.authType));
        if (isValidPayload()) {
            params.add(new Pair<String, String>("payload", this.getPayload()));
        }
        return params;
    }

    private Boolean isValidPayload() {
        return facebookToken != null && facebookUserId != null;
    }

    @Override
    public Request getRequest(SoiApplicationEnv env) {
        String url =  env.getUrlForEndpoint(endpoint);
        // HttpUrl.Builder encodes names and values as they are added.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        for (Pair<String, String> p : getParams()) {
            if (p.first != null && p.second != null) {
                httpBuilder.addQueryParameter(p.first, p.second);
            }
        }
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.get().url(httpBuilder.build());
        Request okRequest = requestBuilder.build();

        // Logs the base endpoint URL without the query, so the payload and user token stay out of
        // the log.
        Log.i(TAG, "Url " + url);
        return okRequest;

    }

    /**
     * Serializes a Payload with Gson, takes the UTF-8 bytes and encodes them as URL-safe Base64
     * without line breaks. Example: id "42" and token "abc" give {"id":"42","access_token":"abc"}
     * before encoding. Gson leaves out null fields.
     */
    public String getPayload(){
        Gson gson = new Gson();
        byte[] data = null;
        Payload user = new Payload();
        Log.v(TAG, "uid: " + facebookUserId);
        user.setAccessToken(facebookToken);
        user.setId(facebookUserId);
        try {
            data = gson.toJson(user).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            BugSenseHandler.sendException(e);
        }
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Gson takes the JSON keys from the field names, so renaming id or access_token changes what
     * the server receives.
     */
    private static class Payload {
        protected String id;
        protected String access_token;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAccessToken() {
            return access_token;
        }

        public void setAccessToken(String access_token) {
            this.access_token = access_token;
        }
    }

    /**
     * Gson fills these public fields from the reply by name. token becomes the user token, role is
     * mapped in run(), and action is only logged.
     */
    final public class UserResponse {
        public String token;
        public String role;
        public String action;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("UserResponse{");
            sb.append("token='").append(token).append('\'');
            sb.append(", role='").append(role).append('\'');
            sb.append(", action='").append(action).append('\'');
            sb.append('}');
            return sb.toString();
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }
}
