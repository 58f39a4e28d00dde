/*
 * Logs playback states and recoverable errors, each with the time since the session began. Time is
 * read from the elapsed-realtime clock, which wall-clock changes do not move. startSession sets
 * the zero point and should run first; before it runs the start time is 0, so the offsets are time
 * since boot.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;

/**
 * Logs a playback session: its states, and the errors the player recovers from by itself.
 */
public class ExoEventLogger implements DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {

    private static final String TAG = ExoEventLogger.class.getSimpleName();

    private long sessionStartTimeMs;

    public ExoEventLogger(Context context) {
    }

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Example: a session started at 10000 ms and a state reported at 10250 ms logs 250 ms.
        Log.d(TAG, "state [" + (SystemClock.elapsedRealtime() - sessionStartTimeMs) + " ms, " + playWhenReady + ", "
                + playbackState + "]");
    }

    @Override
    public void onInternalError(Exception e) {
        Log.e(TAG, "internalError [" + (SystemClock.elapsedRealtime() - sessionStartTimeMs) + " ms]", e);
    }
}
