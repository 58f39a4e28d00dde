/*
 * Runs download tasks one at a time on a single background HandlerThread and counts queued and
 * completed tasks. Each time either count changes, it broadcasts the outstanding count through
 * LocalBroadcastManager. createInstance stores a shared instance in a static field, so getInstance
 * returns null until createInstance is called. retrieveStreamForRequest executes a request built
 * by a SoiRestRequestBase subclass against the current SoiApplicationEnv and returns the response
 * body, inflated if it is gzip. Two static helpers read an Integer or a String from a parsed JSON
 * map, whatever type the value arrived as.
 */
package com.brasavan.android.restapp;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.DaoSession;
import com.bugsense.trace.BugSenseHandler;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class SoiDataSyncManager {

    private static final String TAG = SoiDataSyncManager.class.getSimpleName();

    public static String DATABASE_NAME = "notes-db";

    /**
     * Replaced on every createInstance call.
     */
    private static SoiDataSyncManager _instance;
    private DaoSession daoSession;

    /**
     * Both counters only grow, and their difference is the number of tasks posted but not yet
     * finished. For example, 5 queued and 3 completed gives 2. Both are guarded by this object's
     * monitor.
     */
    private int totalQueued;
    private int totalCompleted;

    private HandlerThread thread;
    private Handler handler;

    public static SoiDataSyncManager createInstance(DaoSession session) {
        _instance = new SoiDataSyncManager(session);
        return _instance;
    }

    public static SoiDataSyncManager getInstance() {
        return _instance;
    }

    public SoiDataSyncManager(DaoSession session) {
        daoSession = session;
        // A single looper thread means posted tasks run one after another in posting order.
        thread = new HandlerThread("Data manager");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();

        handler = new Handler(thread.getLooper());
    }

    public DaoSession getSession() {
        return daoSession;
    }

    public synchronized void enqueueDownload(final Runnable task) {

        LorvatorApplication.trackBreadcrumb(String.format("SoiDataSyncManager:enqueueDownload(%s)",
                task.getClass().getSimpleName()));

        // The completed count is incremented in finally, so a task that throws still counts as
        // done and the outstanding count can return to zero. The lock is taken again because this
        // code runs later on the worker thread, outside enqueueDownload's lock.
        handler.post(() -> {
            try {
                task.run();
            } finally {
                synchronized (SoiDataSyncManager.this) {
                    totalCompleted++;
                    signalUpdate();
                }
            }
        });

        // The worker's increment needs the same lock held here, so it cannot land before this one,
        // and the broadcast count never goes negative.
        totalQueued++;
        signalUpdate();
    }

    private void signalUpdate() {
        final Intent signalIntent = new Intent("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        signalIntent.putExtra("com.lorvator.PARAM_QUEUE_SIZE", totalQueued - totalCompleted);

        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(signalIntent);
    }

    public synchronized int getCurrentQueued() {
        return totalQueued - totalCompleted;
    }

    public synchronized int getTotalQueued() {
        return totalQueued;
    }

    public synchronized int getTotalCompleted() {
        return totalCompleted;
    }

    /**
     * Returns null on a non-success status or an IOException. On success the caller owns the
     * returned stream.
     */
    public InputStream retrieveStreamForRequest(SoiRestRequestBase ipsRequest) {

        InputStream inputStream = null;

        Log.i(TAG, Thread.currentThread().getName());

        Request request = ipsRequest.getRequest(getEnv());
        Call call = null;

        try {
            OkHttpClient httpClient = getDefaultHttpClient();
            // With the default getDefaultHttpClient each call gets a new client, so these
            // 60-second timeouts apply only to this request.
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);
            httpClient.setConnectTimeout(60, TimeUnit.SECONDS);

            call = httpClient.newCall(request);

            Response response = call.execute();
            if (!response.isSuccessful()) {
                Log.w(getClass().getSimpleName(), "Error code " + response.code() + " message "
                        + response.message() + " for URL " + ipsRequest.endpoint);
                // Closed here because no stream is handed back on failure, so nothing else would
                // release the body.
                response.body().close();
            } else {
                ResponseBody body = response.body();

                /**
                 * The response stream might be compressed. Transparently decompress for the client.
                 */
                inputStream = decompressStream(body.source().inputStream());
            }
        } catch (IOException e) {
            call.cancel();
            // Report any exceptions to bugsense to help detect specific errors
            // in the field.
            Log.w(TAG, TAG + " retrieveStreamForRequest Error " + e.getMessage() + " exception " + e);
            BugSenseHandler.sendException(e);
        }

        return inputStream;
    }

    /**
     * Peeks at the first two bytes and pushes them back, so the returned stream still starts at
     * its first byte. read(byte[]) may return a single byte, so a second read completes the
     * signature. An empty stream unreads nothing, its signature does not match, and the plain
     * stream is returned.
     */
    public static InputStream decompressStream(InputStream inputStream)
            throws IOException {
        PushbackInputStream pb = new PushbackInputStream(inputStream, 2); // we
        // need
        // a
        // pushbackstream
        // to look
        // ahead
        byte[] signature = new byte[2];
        int read = pb.read(signature); // read the signature
        if (read == 1) {
            int next = pb.read();
            if (next >= 0) {
                signature[1] = (byte) next;
                read = 2;
            }
        }
        if (read > 0) {
            pb.unread(signature, 0, read); // push back the signature to the stream
        }
        // For example, a body starting 1f 8b is wrapped in a GZIPInputStream reading from pb,
        // which replays those two bytes as the gzip header.
        if (signature[0] == (byte) 0x1f && signature[1] == (byte) 0x8b) // check
            // if
            // matches
            // standard
            // gzip
            // magic
            // number
            return new GZIPInputStream(pb);
        else
            return pb;
    }

    public SoiApplicationEnv getEnv() {
        return SoiApplicationEnv.getInstance();
    }

    protected OkHttpClient getDefaultHttpClient() {
        OkHttpClient client = new OkHttpClient();
        return client;
    }

    /**
     * Helper methods to help cleanse the JSON input, which causes us some
     * problems by sometimes representing ints as String type
     */
    public static Integer coerceMapMemberToInteger(Map<String, Object> map, String key) {
        Integer result = null;
        // Scans the entries for the key. A Number is truncated by intValue. A String is parsed as
        // a double and then truncated, so "3.7" gives 3 and an empty string gives 0. A non-numeric
        // string throws NumberFormatException. A missing key or any other type gives null.
        for (Map.Entry<String, Object> pair : map.entrySet()) {
            if (pair.getKey().equals(key)) {
                Object obj = pair.getValue();
                if (obj instanceof Number) {
                    Number num = (Number) pair.getValue();
                    result = num.intValue();
                } else if (obj instanceof String) {
                    String str = (String) obj;
                    if (TextUtils.isEmpty(str)) {
                        result = 0;
                    } else {
                        result = Double.valueOf(str).intValue();
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * Make sure we always return a String version of this object if possible
     */
    public static String coerceMapMemberToString(Map<String, Object> map, String key) {
        String result = null;
        // Gives null for a missing key, a null value, or any type other than String and Integer.
        for (Map.Entry<String, Object> pair : map.entrySet()) {
            if (pair.getKey().equals(key)) {
                if (pair.getValue() == null) {
                    result = null;
                } else if (pair.getValue().getClass().equals(String.class)) {
                    result = (String) pair.getValue();
                } else if (pair.getValue().getClass().equals(Integer.class)) {
                    result = String.valueOf(pair.getValue());
                }
                break;
            }
        }
        return result;
    }

}
