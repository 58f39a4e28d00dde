/*
 * Sends analytics metrics as form-encoded POSTs to the "metrics" endpoint of the server URL taken
 * from SoiApplicationEnv, using one shared OkHttpClient and asynchronous calls. A singleton is
 * made lazily by getInstance or directly by createInstance, which may set an HTTP proxy from env
 * settings and captures screen size, user agent and language once. Each post adds those
 * attributes, a hit type and distinct-id fields to the parameter map before encoding it, and the
 * outcome is only logged. postDelay gathers MetricParams and flushes them together on the main
 * looper after one second.
 */
package com.lorvator.client.metrics;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lorvator.client.LorvatorApplication;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetricManager {

    private static final String TAG = MetricManager.class.getSimpleName();
    /**
     * Replaced by every createInstance call, so a reference taken earlier keeps the attributes
     * that its own instance captured.
     */
    private static MetricManager _instance;
    /**
     * Static and shared by all instances, so a proxy set by one createInstance stays set even when
     * a later call finds use_proxy false.
     */
    private static OkHttpClient client = new OkHttpClient();


    public static final int WATCHED_VIDEO_SECONDS_TRACK_TIME = 30;


    /**
     * Compared case-insensitively in decorateWithGaMetrics: a metric with this name gets hit type
     * "pageview", and any other name gets "event".
     */
    public static String REST_METRIC_NAME_PAGE_VIEW = "pageView";
    public static String REST_METRIC_NAME_DETAIL_VIEW = "detailView";
    public static String REST_METRIC_NAME_LINK_VIEW = "linkView";
    public static String REST_METRIC_NAME_ADD_CONTENT_VIEW = "addContentView";

    public static String REST_METRIC_NAME_USER_SESSION_TIME = "userSessionTime";
    public static String REST_METRIC_NAME_PAGE_SESSION_TIME = "pageSessionTime";
    public static String REST_METRIC_NAME_DETAIL_SESSION_TIME = "detailSessionTime";
    public static String REST_METRIC_NAME_ADD_CONTENT_SESSION_TIME = "addContentSessionTime";

    public static String REST_METRIC_NAME_LINK_SESSION_TIME = "linkSessionTime";

    public static String REST_METRIC_NAME_VIDEO_PROGRESS = "videoPlayProgress";

    public static String REST_METRIC_NAME_VIDEO_PLAY = "videoPlay";
    public static String REST_METRIC_NAME_VIDEO_STOP = "videoStop";
    public static String REST_METRIC_NAME_VIDEO_WATCHED = "videoWatched";

    /**
     * Delay in milliseconds between the first postDelay of a batch and its flush.
     */
    private static final int TIME_DELAY_MS = 1000;

    private final String gaHitTypeKey = "gaHitType";
    private final String endpoint = "metrics";

    private String screenSize;
    private String userAgent;
    private String browserLanguage;
    /**
     * A list, so it keeps duplicates; the flush copies it into a LinkedHashSet, which drops params
     * that are equal under MetricParams.equals and keeps the first one in insertion order.
     */
    private final Collection<MetricParams> postDelayedMetricSet = new CopyOnWriteArrayList<>();
    /**
     * While true, a flush is already scheduled, and further postDelay calls only add to the
     * pending collection.
     */
    private boolean isPostedDelayed;

    public MetricManager() {
    }

    public static MetricManager createInstance() {
        _instance = new MetricManager();
        // The proxy host is read through LorvatorApplication's env and the port through
        // SoiApplicationEnv, with port 8888 when it is not set.
        if (_instance.getEnv().getBoolean("use_proxy", false)) {
            SocketAddress socketAddress = new InetSocketAddress(LorvatorApplication.getInstance().getEnv().getString("proxy_url"), _instance.getEnv().getInt("proxy_port", 8888));
            Proxy proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
            client.setProxy(proxy);
        }
        // Runs once per instance, so later changes to locale or rotation are not reflected in
        // posted metrics.
        _instance.initGaAttrs();
        return _instance;
    }

    private void initGaAttrs() {
        browserLanguage = Locale.getDefault().getLanguage();
        userAgent = System.getProperty("http.agent");
        Display display = ((WindowManager) LorvatorApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point displayPoint = new Point();
        // getSize follows the current rotation, so a display of 1080x1920 in portrait is recorded
        // as "1920x1080" if the instance is created in landscape.
        display.getSize(displayPoint);
        int screenWidthPx = displayPoint.x;
        int screenHeightPx = displayPoint.y;
        screenSize = screenWidthPx + "x" + screenHeightPx;
    }

    public static MetricManager getInstance() {
        if (_instance == null) {
            MetricManager.createInstance();
        }
        return _instance;
    }

    public SoiApplicationEnv getEnv() {
        return SoiApplicationEnv.getInstance();
    }


    public void post(MetricParams params) {
        // getRequestParams builds a new map on each call, so the decoration done in the overload
        // below writes into that map and not into the MetricParams.
        post(params.getRequestParams());
    }

    /**
     * The map must be mutable because keys are added to it. The four decoration keys always
     * overwrite existing values, while the two distinct-id keys are added only when absent; maps
     * from MetricParams already carry distinct_id, so only distinctId is added for them.
     */
    public void post(final Map<String, String> params) {
        // Decoration runs first and reads the metricName key already in the map to choose the hit
        // type.
        decorateWithGaMetrics(params);
        if (!params.containsKey("distinct_id")) {
            params.put("distinct_id", LorvatorApplication.getInstance().getUuidString());
        }
        if (!params.containsKey("distinctId")) {
            params.put("distinctId", LorvatorApplication.getInstance().getUuidString());
        }
        SoiApplicationEnv env = getEnv();
        String url = env.getJavaInterimServerUrlForEndpoint(endpoint);

        FormEncodingBuilder rBuilder = new FormEncodingBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values, such as an unset userToken or a null user agent, are sent as empty
            // strings.
            rBuilder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }


        Request request = new Request.Builder()
                .url(url)
                .post(rBuilder.build())
                .build();

        // The call runs on OkHttp's dispatcher threads, so this method returns at once and the
        // callbacks run off the caller's thread; an HTTP error status arrives in onResponse, not
        // onFailure.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.w(TAG, TAG + " jj metrics response onFailure the reason is " + e + " " + e.getMessage() + " cause " + e.getCause() + " request " + request.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.v(TAG, TAG + " jj metrics  onResponse " + params.get("metricName") + " value " + params.get("metricValue") + " response of metrics is " + response.toString() + " request " + response.request().toString());
                // Closing the body releases the response, since its content is only logged.
                response.body().close();
            }
        });
    }

    /**
     * Puts the attributes into extra params, which getRequestParams copies last, so they override
     * any field with the same key.
     */
    public void decorateWithGaMetrics(MetricParams params) {
        params.putExtraParam("screenSize", screenSize);
        params.putExtraParam("userAgent", userAgent);
        params.putExtraParam("browserLanguage", browserLanguage);
        params.putExtraParam(gaHitTypeKey, REST_METRIC_NAME_PAGE_VIEW.equalsIgnoreCase(params.getMetricName()) ? "pageview" : "event");
    }


    public void decorateWithGaMetrics(final Map<String, String> params) {
        params.put("screenSize", screenSize);
        params.put("userAgent", userAgent);
        params.put("browserLanguage", browserLanguage);
        params.put(gaHitTypeKey, REST_METRIC_NAME_PAGE_VIEW.equalsIgnoreCase(params.get(MetricParams.METRIC_NAME_KEY)) ? "pageview" : "event");
    }

    // Collects metrics and sends them together once the delay has passed.
    public void postDelay(final MetricParams params) {
        // Each call adds to the pending collection, whether or not a flush is already scheduled.
        postDelayedMetricSet.add(params);
        if (!isPostedDelayed) {
            isPostedDelayed = true;
            // The flush runs on the main thread; each post inside it only enqueues an asynchronous
            // request.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                // A snapshot is iterated, so entries equal to one another are sent once per batch.
                LinkedHashSet<MetricParams> metricsInstantSet = new LinkedHashSet<>(postDelayedMetricSet);
                for (final MetricParams metricParams : metricsInstantSet) {
                    Map<String, String> MapMetricParams = metricParams.getRequestParams();
                    post(MapMetricParams);
                }
                postDelayedMetricSet.clear();
                // Clearing the flag lets the next postDelay schedule a new flush.
                isPostedDelayed = false;
            }, TIME_DELAY_MS);
        }
    }

    public static class SOCIAL {
        public static final String CONTENT_FAVOURITE_KEY = "contentFavourite";
        public static final String CONTENT_UNFAVOURITE_KEY = "contentUnfavourite";
        public static final String CONTENT_SHARE_KEY = "contentShare";
        public static final String CONTENT_LIKE_KEY = "contentLike";
        public static final String CONTENT_COMMENT_KEY = "contentComment";
    }
}
