/*
 * Handles player errors by logging each one at verbose level and printing its stack trace;
 * playback itself is not touched here.
 */
package com.lorvator.client.videostream.mpxab;

import android.util.Log;

import com.calbeto.adk.Player;
import com.calbeto.adk.PlayerError;

public class MpxPlayerErrorListener implements Player.ErrorListener {

    @Override
    public void onError(PlayerError playerError) {
        Log.v(TAG, "onError mpx player " + playerError);
        playerError.printStackTrace();
    }

    private static final String TAG = MpxPlayerErrorListener.class.getSimpleName();
}
