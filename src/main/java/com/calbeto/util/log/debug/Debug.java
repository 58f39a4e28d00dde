/*
 * Routes library logging to android.util.Log through one shared instance. log, debug, info, warn
 * and error map to the verbose, debug, info, warn and error levels under the calbeto tag. Each
 * overload that takes a tag writes under that tag instead.
 */
package com.calbeto.util.log.debug;

import android.util.Log;

/**
 * The player library's log, written to the Android log under the caller's tag or "calbeto".
 */
public class Debug {

    private static final String TAG = "calbeto";
    /**
     * Created when the class loads, so get() needs no locking and never returns null.
     */
    private static final Debug instance = new Debug();

    public static Debug get() {
        return instance;
    }

    public void log(String message) {
        Log.v(TAG, message);
    }

    public void log(String message, String tag) {
        Log.v(tag, message);
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void debug(String message, String tag) {
        Log.d(tag, message);
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void info(String message, String tag) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void warn(String message, String tag) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(TAG, message);
    }
}
