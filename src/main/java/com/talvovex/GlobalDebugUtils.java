/*
 * Logs a debug message built from the given values, followed by a stack trace showing where it was
 * called; the trace comes from throwing an exception and catching it at once.
 */
package com.talvovex;

import android.util.Log;

import java.util.Arrays;

/**
 * use this to remove all unnecessary debug logs after development purposes
 * <i>with caution!</i>
 */
@Deprecated
public final class GlobalDebugUtils {

    private static final String TAG = GlobalDebugUtils.class.getSimpleName();

    private static final String NO_VALUE = "";

    private GlobalDebugUtils() throws Exception {
        throw new Exception("Can't instantiate");
    }

    public static void tryCatchPrint(Object... value) {
        String message = NO_VALUE;
        if (value == null || value.length == 0) {
            message = NO_VALUE;
        } else if (value.length == 1) {
            // One argument prints as its toString or "null"; several use Arrays.toString, e.g. (1,
            // null) gives "values are [1, null]".
            message = "value is ".concat(value[0] != null ? value[0].toString() : "null");
        } else {
            message = ("values are ").concat(Arrays.toString(value));
        }
        try {

            throw new Exception("GlobalDebugUtils debug " + message);
        } catch (Exception e) {
            Log.d(TAG, TAG + " jj debugging info remove after test " + message);
            e.printStackTrace();
        }

    }

}
