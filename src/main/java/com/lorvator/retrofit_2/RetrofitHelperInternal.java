/*
 * Builds and holds the app's single Retrofit and OkHttp client, and offers static methods that
 * each gather tokens and client codes from the application, create the matching Retrofit API
 * interface and enqueue one asynchronous call on the caller's callback. Requests reach the client
 * through getRetrofitHelper, which rebuilds the singleton whenever the environment's base URL no
 * longer matches the one the current Retrofit was built with, so a URL switch takes effect on the
 * next request. Many methods read the user token and the active campaign package without a null
 * check, so they expect a logged-in user and an active campaign.
 */
package com.lorvator.retrofit_2;

import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.retrofit_2.rest.apiinterface.api.ArticleApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.ArticlesApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.CheckUserEntitlementsApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.GetUserProfileApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.LegacyApi_StreamMessagingApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.LegacyApi_StreamMessagingInputStreamApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.NetworkingConnectApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.NetworkingConnectionCandidatesApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.NetworkingConnectionsApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.PageApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.RandomCandidatesApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.SearchSuggestionsApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.SendMessageApi;
import com.lorvator.retrofit_2.rest.apiinterface.api.UpdateUserProfileApi;
import com.lorvator.retrofit_2.rest.apiinterface.response.ArticlesSearchResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.EntitlementsResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectionsResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.SendMessageResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.StreamMessagingResponse;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.SuggestionSearch;
import com.brasavan.android.restapp.SoiApplicationEnv;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelperInternal {

    /**
     * Replaced rather than changed when the base URL changes; anyone holding an older Retrofit
     * keeps its old URL.
     */
    private static RetrofitHelperInternal instance;
    private final Retrofit retrofit;
    private static final String TAG = RetrofitHelperInternal.class.getSimpleName();
    /**
     * Kept as a field so redirectedLink can send plain OkHttp requests with the same timeouts and
     * interceptor as the Retrofit calls.
     */
    private final OkHttpClient client;

    // singleton
    private RetrofitHelperInternal() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs the headers and full bodies of every call made through this client, so it is
        // only used when verbose logging is enabled for this tag.
        interceptor.setLevel(Log.isLoggable(TAG, Log.VERBOSE)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Each phase gets its own 15-second limit; a call that stalls longer ends in the
        // callback's failure path instead of hanging.
        client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        // The base URL is captured once here; Retrofit requires it to end in a slash and throws
        // IllegalArgumentException otherwise. Gson maps JSON bodies to the response types.
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(SoiApplicationEnv.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Creates the instance lazily, then on every later call compares the environment's current
     * base URL with the URL of the existing Retrofit. For example, if the environment switched
     * hosts since the last request, the strings differ and a new client is built for the new host,
     * while the old instance is simply dropped.
     */
    public static RetrofitHelperInternal getRetrofitHelper() {
        if (instance == null) {
            instance = new RetrofitHelperInternal();
        } else {
            String lorvatorBaseUrl = SoiApplicationEnv.getInstance().getBaseUrl();
            // Falls back to an empty string when Retrofit has no URL to report, so any non-empty
            // environment URL then forces a rebuild.
            String retrofitClientUrl = instance.retrofit.baseUrl() != null
                    ? instance.retrofit.baseUrl().url() != null ?
                    instance.retrofit.baseUrl().url().toString() : ""
                    : "";
            if(!lorvatorBaseUrl.equals(retrofitClientUrl)) {
                // need to change instance
                instance = new RetrofitHelperInternal();
            }
        }
        return instance;
    }

    /**
     * Each Retrofit request method goes through this, so a base URL change is picked up before its
     * call is built.
     */
    public static Retrofit retrofit() {
        return getRetrofitHelper().retrofit;
    }



    /**
     * Reads the user token and the active campaign's token at call time; a missing active campaign
     * package makes getToken throw before any request is made.
     */
    public static void requestConnectionCandidates(Callback<NetworkingConnectionsResponse> responseListener, String pageRemoteId) {
        String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        CampaignPackage campaignPackage = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
        String abCampaignToken = campaignPackage.getToken();

        NetworkingConnectionCandidatesApi api = retrofit().create(NetworkingConnectionCandidatesApi.class);
        Call<NetworkingConnectionsResponse> call = api.connectionCandidates(abFbUserToken, abCampaignToken, pageRemoteId);
        // enqueue returns immediately; Retrofit on Android calls onResponse, including for HTTP
        // error codes, or onFailure for network, timeout or conversion errors, on the main thread.
        call.enqueue(responseListener);
    }
    public static void requestRandomCandidates(Callback<NetworkingConnectionsResponse> responseListener, String pageRemoteId) {
        String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        CampaignPackage campaignPackage = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
        String abCampaignToken = campaignPackage.getToken();

        RandomCandidatesApi api = retrofit().create(RandomCandidatesApi.class);
        Call<NetworkingConnectionsResponse> call = api.randomCandidates(abFbUserToken, abCampaignToken, null, null, pageRemoteId);
        call.enqueue(responseListener);
    }

    public static void requestConnections(Callback<NetworkingConnectionsResponse> responseListener, String pageRemoteId) {
        String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        CampaignPackage campaignPackage = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
        String abCampaignToken = campaignPackage.getToken();
        NetworkingConnectionsApi api = retrofit().create(NetworkingConnectionsApi.class);
        Call<NetworkingConnectionsResponse> call = api.connections(abFbUserToken, abCampaignToken, pageRemoteId);
        call.enqueue(responseListener);
    }

    public static void requestConnect(Callback<NetworkingConnectResponse> responseListener, Long toAbFbUser, boolean isAccept) {
        String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        CampaignPackage campaignPackage = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
        String abCampaignToken = campaignPackage.getToken();
        // isAccept true sends action connect and false sends ignore, both through the same API
        // call.
        String action = isAccept ? "connect" : "ignore";
        NetworkingConnectApi api = retrofit().create(NetworkingConnectApi.class);
        Call<NetworkingConnectResponse> call = api.connect(abFbUserToken, abCampaignToken, toAbFbUser, action);
        call.enqueue(responseListener);
    }

    /**
     * Shorter form with mediaFilter fixed to inbox and no page id; when hasUserToken is false the
     * token argument passed is null.
     */
    public static void requestStreamMessaging(Callback<StreamMessagingResponse> responseListener, boolean hasUserToken, String subTypeFiltersCommaSeparated) {
        String userToken = hasUserToken ?
                LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken() : null;

        String clientCode = LorvatorApplication.getInstance().getOuterClientCode();
        String mediaFilter = "inbox";
        LegacyApi_StreamMessagingApi api = retrofit().create(LegacyApi_StreamMessagingApi.class);
        Call<StreamMessagingResponse> call = api.getStreamMessages(clientCode, mediaFilter, userToken, subTypeFiltersCommaSeparated, null);
        call.enqueue(responseListener);
    }

    /**
     * isRawResponseBodyCallback picks between the input-stream interface and the parsed one, which
     * take the same arguments. Because responseListener is a raw Callback, it must expect the body
     * type of whichever interface is chosen, or the mismatch only shows up as a ClassCastException
     * when the caller reads the body.
     */
    public static void requestStreamMessaging(boolean isRawResponseBodyCallback, Callback responseListener, String mediaFilter, String pageId, String clientCode, boolean hasUserToken, String subTypeFiltersCommaSeparated) {
        String abFbUserToken = hasUserToken ?
                LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken() : null;

        Call<?> call;
        if(isRawResponseBodyCallback ) {
            LegacyApi_StreamMessagingInputStreamApi api = retrofit().create(LegacyApi_StreamMessagingInputStreamApi.class);
            call = api.getStreamMessages(clientCode, mediaFilter, abFbUserToken, subTypeFiltersCommaSeparated, pageId);
        } else {
            LegacyApi_StreamMessagingApi api = retrofit().create(LegacyApi_StreamMessagingApi.class);
            call = api.getStreamMessages(clientCode, mediaFilter, abFbUserToken, subTypeFiltersCommaSeparated, pageId);
        }

        call.enqueue(responseListener);
    }

    /**
     * Unlike the other campaign-based methods this one checks for a missing campaign; then it only
     * logs, and responseCallback is never called, so callers must not wait on it.
     */
    public static void requestSearchSuggestions(Callback<List<SuggestionSearch>> responseCallback) {
        CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
        if(cp != null) {
            String campaignId = cp.getCampaignId();
            Log.v(TAG, TAG + " jj requestSearchSuggestions campaignId " + campaignId);
            SearchSuggestionsApi api = retrofit().create(SearchSuggestionsApi.class);
            Call<List<SuggestionSearch>> call = api.getSearchSuggestions( campaignId );
            call.enqueue(responseCallback);
        } else {
            Log.e(TAG, TAG + " cannot get suggestions. Campaign is null");
        }

    }

    public static void requestSendMessage(Callback<SendMessageResponse> responseListener, String toAbFbUserId, String messageBody) {
        String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        CampaignPackage campaignPackage = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
        String abCampaignToken = campaignPackage.getToken();
        SendMessageApi api = retrofit().create(SendMessageApi.class);
        Call<SendMessageResponse> call = api.sendMessage(abFbUserToken, abCampaignToken, toAbFbUserId, messageBody);
        call.enqueue(responseListener);
    }

    public static void requestGetProfile(Callback<NetworkingConnectionsResponse.User> responseListener) {
        String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        CampaignPackage campaignPackage = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
        String abCampaignToken = campaignPackage.getToken();
        GetUserProfileApi api = retrofit().create(GetUserProfileApi.class);
        Call<NetworkingConnectionsResponse.User> call = api.getUserProfile(abFbUserToken, abCampaignToken);
        call.enqueue(responseListener);
    }

    /**
     * Turns each map entry into an object with id and fieldValue and sends the array as one JSON
     * string. For example, a map with key 7 and value x becomes [{"id":"7","fieldValue":"x"}], and
     * an empty map sends []. Entry order follows the map's iteration order.
     */
    public static void requestUpdateProfile(Callback<NetworkingConnectResponse> responseListener, Map<String, String> mapIdFieldValues) {
        String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        CampaignPackage campaignPackage = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
        String abCampaignToken = campaignPackage.getToken();
        JSONArray jsonArray = new JSONArray();
        StringBuilder builder = new StringBuilder("[");
        for(Map.Entry<String, String> entry : mapIdFieldValues.entrySet()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", entry.getKey());
                obj.put("fieldValue", entry.getValue());
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.append("]");

        String rawIdFieldsJSON = jsonArray.toString();
        Log.d(TAG, TAG + " jj requestUpdateProfile id field values " + rawIdFieldsJSON);
        UpdateUserProfileApi api = retrofit().create(UpdateUserProfileApi.class);
        Call<NetworkingConnectResponse> call = api.updateUserProfile(abFbUserToken, abCampaignToken, rawIdFieldsJSON);
        call.enqueue(responseListener);
    }

    /**
     * Uses the outer client code and passes the fixed values leftDrawer and android with the
     * caller's ids; the body comes back as a plain Map for the caller to read.
     */
    public static void requestArticle(Callback<Map> responseListener, String appId, String articlePrimaryKey, String pageIdOrSlug) {
        String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        String clientCode = LorvatorApplication.getInstance().getOuterClientCode();
        ArticleApi api = retrofit().create(ArticleApi.class);
        Call<Map> call = api.article(appId, clientCode, articlePrimaryKey, abFbUserToken, pageIdOrSlug, "leftDrawer", "android");
        call.enqueue(responseListener);
    }

    /**
     * Uses the parent client code rather than the outer one, and sends no campaign token.
     */
    public static void requestCheckEntitlements(Callback<EntitlementsResponse> responseListener) {
        String clientCode = LorvatorApplication.getInstance().getParentClientCode();
        String fbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        CheckUserEntitlementsApi api = retrofit().create(CheckUserEntitlementsApi.class);
        Call<EntitlementsResponse> call = api.getUserEntitlements(clientCode, fbUserToken);
        call.enqueue(responseListener);
    }

    public static void requestArticles(Callback<ArticlesSearchResponse> responseListener, String... articleIds) {
        // Null or empty ids return after a debug log, without calling responseListener.
        if(articleIds == null || articleIds.length == 0) {
            Log.d(TAG, TAG + " requestArticles articleIds " + Arrays.toString(articleIds) + " empty");
            return;
        }
        String clientCode = LorvatorApplication.getInstance().getParentClientCode();
        ArticlesApi api = retrofit().create(ArticlesApi.class);
        // Ids are sent as one comma-joined value, so a, b and c become a,b,c; StringUtils.join
        // writes a null element as an empty string.
        String joinedCommaString = StringUtils.join(articleIds, ",");
        Log.v(TAG, TAG + " jj requestArticles joinedCommaString " + joinedCommaString);

        Call<ArticlesSearchResponse> call = api.getArticlesByIds(clientCode, joinedCommaString);
        call.enqueue(responseListener);
    }

    public static void page(Callback<Map> responseCallback, String slug, String pageId) {
        // Blank pageId and slug are only logged; the request is still sent with them.
        if(StringUtils.isBlank(pageId) && StringUtils.isBlank(slug)) {
            Log.e(TAG, TAG + " cannot retrieve articles from /page because pageId and slug are null");
        }
        PageApi pageApi = retrofit().create(PageApi.class);

        String clientCode = LorvatorApplication.getInstance().getParentClientCode();
        Call<Map> callableMap = pageApi.getPageArticles(clientCode, slug, "leftDrawer", pageId);
        callableMap.enqueue(responseCallback);
    }

    /**
     * A GET request on the shared OkHttp client, so it has the same timeouts and logging; the
     * caller reads the resolved link from the JSON body's "url". A malformed videoLink makes url()
     * throw IllegalArgumentException before anything is enqueued.
     */
    public static void redirectedLink(okhttp3.Callback responseListener, String videoLink) {
        Request request = new Request.Builder()
        .url(videoLink)
        .get()
        .build();


        // getRetrofitHelper may rebuild the client first if the base URL changed. Unlike Retrofit
        // callbacks, OkHttp calls responseListener on a background thread, so any UI work there
        // must be posted to the main thread.
        okhttp3.Call call = getRetrofitHelper().client.newCall(request);
        call.enqueue(responseListener);
    }
}
