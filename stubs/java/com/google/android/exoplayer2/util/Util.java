/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player engine that no registry
 * serves: it decodes and draws nothing, but moves through its states and advances its position
 * with time, so that the player code runs.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }
}
