/*
 * Fetches video lists for a channel over HTTP and keeps the latest parsed list in a local
 * ActiveAndroid database, all through static methods. init must run first: it stores the
 * application context, opens the SDK's private preferences, builds the environment whose base URL
 * and client code every request uses, and sets up the database. Model_Scope requests are handled
 * by VideoNativeCallback, which hands the VideoItem list to each registered callback once and then
 * rewrites the channel's rows when the response differs from the one last saved in preferences.
 * HttpJson_Scope sends the same request but returns the raw body, either through a caller callback
 * or by blocking.
 */
package com.prinonix;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.google.gson.Gson;
import com.prinonix.model.videoitem.VideoItemTransformer;
import com.prinonix.model.videoitem.compact.VideoItem;
import com.prinonix.model.videoitem.json.VideoListJsonModel;
import com.prinonix.rest.retro.api.ChannelStreamApi;
import com.prinonix.rest.retro.callback.VideoItemsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Simple facade model for SDK objects retrieval.
 *
 */
public class LorvatorPrinoNix {

    /**
     * Also names the private SharedPreferences file opened in init.
     */
    private static final String TAG = LorvatorPrinoNix.class.getSimpleName();

    /**
     * Current application's context
     */
    @Nullable
    /*package*/ static Context appContext;

    /**
     * Current environment configuration (i.e. host name, client code, protocol, server).
     */
    @Nullable
    /*package*/ static LorvatorPublicEnvironment environment;

    /**
     * Used by the SDK only
     */
    /*package*/
    static SharedPreferences sPrefs;

    private LorvatorPrinoNix() {
        throw new RuntimeException("Can't be instantiated. For static usage only");
    }

    /**
     * Must be called once!
     * Sets application context, environment configuration
     */
    public static void init(@NotNull Context context, String clientCode,
                            @Nullable LorvatorPublicEnvironment.ServerBaseUri useServer) {
        // Checked before any static field is assigned, so a null context leaves the previous state
        // intact.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        // Only the application context is stored, so this static field does not keep the caller's
        // Activity or Service alive.
        appContext = context.getApplicationContext();
        sPrefs = appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // The environment only requires that KEY_CLIENT_CODE be present, so a null clientCode
        // still passes its check and becomes a null client code.
        Map<String, String> configMap = new HashMap<String, String>() {{
            put(LorvatorPublicEnvironment.SdkLorvatorEnvKeys.KEY_CLIENT_CODE, clientCode);
        }};
        environment = new LorvatorPublicEnvironment(configMap, useServer);

        // init AA database
        Configuration dbConfiguration = new Configuration.Builder(appContext)
                .setDatabaseName(SdkConstants.VIDEO_SDK_DATABASE_NAME)
                .addModelClass(VideoItem.class)
                .create();
        // Runs after the environment is built, so if that constructor throws, the database stays
        // uninitialized while appContext and sPrefs are already set.
        ActiveAndroid.initialize(dbConfiguration);
    }

    /**
     * Must be called once!
     * Sets application context, initial parameter configuration, current server
     */
    public static void init(@NotNull Context context, String clientCode,
                            @Nullable LorvatorPublicEnvironment.ServerBaseUri useServer, Map<String, String> configMap) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        appContext = context.getApplicationContext();
        sPrefs = appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // Writes into the caller's map, replacing any KEY_CLIENT_CODE it held; a null map throws
        // NullPointerException here, after appContext and sPrefs are already assigned.
        configMap.put(LorvatorPublicEnvironment.SdkLorvatorEnvKeys.KEY_CLIENT_CODE, clientCode);
        environment = new LorvatorPublicEnvironment(configMap, useServer);

        // init AA database
        Configuration dbConfiguration = new Configuration.Builder(appContext)
                .setDatabaseName(SdkConstants.VIDEO_SDK_DATABASE_NAME)
                .addModelClass(VideoItem.class)
                .create();
        ActiveAndroid.initialize(dbConfiguration);
    }

    // testing purposes
    public static void removeAllVideoItemsFromDb() {
        String table = "VIDEO_ITEM";
        // A null where clause deletes every row in the table, across all channels.
        ActiveAndroid.getDatabase().delete(table, null, null);
    }

    public static void removeAllVideoItemsFromDb(String channelId) {
        String table = "VIDEO_ITEM";
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        // channelId is bound as a selection argument, so its text is never parsed as SQL.
        String where = "channelId = ?";
        String[] args = new String[]{channelId};
        db.delete(table, where, args);
    }


    /**
     * A new logging OkHttpClient and Retrofit are built for each request and nothing is cached. It
     * dereferences environment, so calling any fetch before init throws NullPointerException.
     */
    private static Retrofit initRetrofit() {
        long time = System.nanoTime();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs headers and the full request and response bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        String fullPath = environment.getBaseUrl();
        Log.v(TAG, TAG + " jj fullPath " + fullPath);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(environment.getBaseUrl())
                .client(client)
                .build();

        time = System.nanoTime() - time;
        // time is in nanoseconds; integer division by 1,000,000 gives whole milliseconds, e.g.
        // 2,750,000 ns logs as 2.
        Log.v(TAG, TAG + " time watch jj " + time + " millis " + time / 1000000);

        return retrofit;
    }

    /**
     * Owns the callbacks for one request on one channel. Each callback is removed from the list as
     * it is notified, so each is called at most once, whether the request succeeds or fails.
     */
    static class VideoNativeCallback implements Callback<ResponseBody> {
        @NotNull
        private final List<VideoItemsCallback> videoItemsCallbacks = new ArrayList<>();

        private final String channelId;

        VideoNativeCallback(String channelId, @NotNull VideoItemsCallback videoItemsCallback,
                            @NotNull VideoItemsCallback... videoItemsOtherCallbacks) {
            this.channelId = channelId;
            videoItemsCallbacks.add(videoItemsCallback);
            // The varargs array is null only when a caller passes an explicit null; null entries
            // inside it are still added and are skipped at delivery.
            if (videoItemsOtherCallbacks != null) {
                Collections.addAll(videoItemsCallbacks, videoItemsOtherCallbacks);
            }

        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // responses for all channels conceptually in same format
                Gson gson = new Gson();
                // Retrofit gives a null body for a non-2xx status, so an HTTP error surfaces here
                // as a NullPointerException and the catch below routes it to onFailure.
                VideoListJsonModel videoListModel = gson.fromJson(response.body().string(), VideoListJsonModel.class);

                // transform json model for internal purposes
                List<VideoItem> videoItems = VideoItemTransformer.transform(videoListModel);

                // The size is captured before the loop because each iteration shrinks the list;
                // removing index 0 each time keeps registration order.
                int initialSize = videoItemsCallbacks.size();
                for (int i = 0; i < initialSize; i++) {
                    VideoItemsCallback videoCallback = videoItemsCallbacks.remove(0);
                    if (videoCallback != null) {
                        videoCallback.onReceive(videoItems, channelId);
                    }
                }

                // persist in case of difference with stored on prefs response and put different
                String videoModelString = videoListModel.toString();
                boolean needsToRewriteDB = false;
                // A single preferences entry is shared by all channels, so the comparison is
                // against the last response saved for any channel.
                boolean containsInPrefs = sPrefs.contains(SdkConstants.videoConstnats.KEY_PREFS_RESPONSE);
                if (containsInPrefs) {
                    // Equality is judged on the parsed model's toString output, not on the raw
                    // body text.
                    needsToRewriteDB = !sPrefs.getString(SdkConstants.videoConstnats.KEY_PREFS_RESPONSE, "")
                            .equals(videoModelString);
                } else {
                    needsToRewriteDB = true;
                }

                if (needsToRewriteDB) {
                    persistToDb(videoItems, channelId);
                    // Written synchronously with commit, and only after persistToDb returned
                    // normally, so a failed save keeps the old string and the next identical
                    // response is persisted again.
                    sPrefs.edit().putString(SdkConstants.videoConstnats.KEY_PREFS_RESPONSE, videoModelString)
                            .commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "retroCallback response exception " + e + " " + e.getMessage());
                // Callbacks that were already notified have been removed from the list, so a
                // failure while persisting reaches no one, while a failure while parsing gives
                // every callback an empty list.
                onFailure(call, e);
            }
        }

        /**
         * Skips writing when the stored items for the channel equal the new list under
         * List.equals, which compares elements pairwise and in order using VideoItem.equals.
         */
        private void persistToDb(List<VideoItem> videoItems, String channelId) {
            // case doesn't include direct IDs usage
            List<VideoItem> videoItemsStored = VideoItem.getAll(channelId);
            if (videoItems.equals(videoItemsStored)) {
                Log.i(TAG, TAG + " persistToDb but stored data equals to candidates. Return");
            } else {
                // The channel's old rows are deleted before the transaction begins, so this
                // deletion is not rolled back if a later save throws.
                removeAllVideoItemsFromDb(channelId);
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < videoItems.size(); i++) {
                        VideoItem item = videoItems.get(i);
                        item.save();
                    }
                    // Reached only when every save succeeded; without this call, endTransaction
                    // rolls back all the saves.
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    // Always ends the transaction; an exception from a save then propagates to the
                    // catch in onResponse.
                    ActiveAndroid.endTransaction();
                }
                Log.d(TAG, TAG + " all items saved " + videoItems);
            }
        }

        /**
         * Called by Retrofit on a network failure, and by onResponse with any exception it caught.
         */
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // on failure, every pending callback receives an empty list
            Log.d(TAG, TAG + " onFailure call " + call.request()
                    + " throwable " + t + " message " + t.getMessage());
            // Every pending callback receives this same list instance from SdkConstants.
            List<VideoItem> videoItemsEmptyList = SdkConstants.EMPTY_UNMODIFIABLE_LIST;
            int initialSize = videoItemsCallbacks.size();
            for (int i = 0; i < initialSize; i++) {
                VideoItemsCallback videoCallback = videoItemsCallbacks.remove(0);
                if (videoCallback != null) {
                    videoCallback.onReceive(videoItemsEmptyList, channelId);
                }
            }

        }
    }

    public static class Model_Scope {
        private Model_Scope() {
        }

        /**
         * Asynchronous: returns at once, and the callbacks are notified when the request
         * completes.
         */
        public static void getVideoItems(String channelId, @NotNull VideoItemsCallback videoItemsCallback,
                                         @NotNull VideoItemsCallback... videoItemsCallbacks) {
            Retrofit retrofit = initRetrofit();
            ChannelStreamApi service = retrofit.create(ChannelStreamApi.class);
            Call<ResponseBody> call = service.getStreamMessages(environment.getClientCode(), channelId);
            VideoNativeCallback callback = new VideoNativeCallback(channelId, videoItemsCallback, videoItemsCallbacks);
            call.enqueue(callback);
        }

    }

    public static class HttpJson_Scope {
        private HttpJson_Scope() {
        }

        /**
         * The caller's callback receives the raw response; nothing is parsed or persisted.
         */
        public static void getStream(String channelId, Callback<ResponseBody> callback) {
            Retrofit retrofit = initRetrofit();
            ChannelStreamApi service = retrofit.create(ChannelStreamApi.class);
            Call<ResponseBody> call = service.getStreamMessages(environment.getClientCode(), channelId);
            call.enqueue(callback);
        }

        /**
         * Blocks the calling thread until the response arrives. Returns null only on an
         * IOException; an HTTP error status still comes back as a Response.
         */
        @Nullable
        public static Response<ResponseBody> getStream(String channelId) {
            Retrofit retrofit = initRetrofit();
            ChannelStreamApi service = retrofit.create(ChannelStreamApi.class);
            Call<ResponseBody> call = service.getStreamMessages(environment.getClientCode(), channelId);
            Response<ResponseBody> response;
            try {
                response = call.execute();
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        /**
         * @return Json String representing all messages
         */
        @Nullable
        public static String getStreamToString(String channelId) {
            Retrofit retrofit = initRetrofit();
            ChannelStreamApi service = retrofit.create(ChannelStreamApi.class);
            Call<ResponseBody> call = service.getStreamMessages(environment.getClientCode(), channelId);
            String content;
            try {
                // Any failure yields null: an IOException, a null body for an error status, or a
                // failed read of the body.
                content = call.execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
                content = null;
            }
            return content;
        }
    }


}
