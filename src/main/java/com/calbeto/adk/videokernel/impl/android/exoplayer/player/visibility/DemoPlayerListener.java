/*
 * Keeps only the width and height from video size reports. It ignores the state, format and error
 * callbacks, and it drops the rotation and the pixel ratio.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.visibility;

import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.google.android.exoplayer2.Format;

/**
 * Remembers the last video size the player reported.
 */
public class DemoPlayerListener implements DemoPlayer.Listener {

    /**
     * Both stay 0 until the player first reports a size, since int fields start at zero; each
     * report overwrites both.
     */
    private int lastWidth;
    private int lastHeight;

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format, int trackSelectionReason) {
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        lastWidth = width;
        lastHeight = height;
    }

    public int getLastWidth() {
        return lastWidth;
    }

    public int getLastHeight() {
        return lastHeight;
    }
}
