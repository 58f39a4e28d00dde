/*
 * Stand-in for the BugSense crash reporting SDK (com.bugsense.trace), which no registry serves:
 * it reports nothing and only writes what it is given to the log.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

    private static final String TAG = "BugSense";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started");
    }

    public static void addCrashExtraData(String key, String value) {
        Log.v(TAG, "extra data " + key + "=" + value);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.v(TAG, "breadcrumb " + breadcrumb);
    }

    public static void sendException(Exception e) {
        Log.w(TAG, "exception", e);
    }

    public static void sendExceptionMessage(String key, String value, Exception e) {
        Log.w(TAG, "exception " + key + "=" + value, e);
    }

    public static void flush(Context context) {
    }
}
