package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.view.View;

import com.google.android.exoplayer2.Format;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.visibility.DemoPlayerListener;

/**
 * Implementation of the on-layout-change listener
 */
public class OnLayoutChangeListenerDefaultImpl implements View.OnLayoutChangeListener {

    /**
     * The player can be replaced through setPlayer. demoPlayerListener must be set before any
     * layout change where the format gives no size, because it is read without a null check.
     */
    private DemoPlayer player;
    private DemoPlayerListener demoPlayerListener;

    /**
     * Construct with the demo player
     * @param player - the demo player
     */
    public OnLayoutChangeListenerDefaultImpl(final DemoPlayer player) {
        super();
        this.player = player;
    }

    @Override
    public void onLayoutChange(final View view,
                               final int left, final int top,
                               final int right, final int bottom,
                               final int oldLeft, final int oldTop,
                               final int oldRight, final int oldBottom) {

        // Only an actual change of bounds pushes a size. A repeat layout with equal bounds does
        // nothing.
        if(left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
            // A null player makes the whole callback a no-op.
            if (null != player) {
                // Ordinarily we can get the size of the video directly
                boolean haveVideoSize = false;
                int videoWidth = -1;
                int videoHeight = -1;
                Format fmt = player.getFormat();
                if (null != fmt) {
                    int width = fmt.width;
                    int height = fmt.height;
                    // A width or height of zero or less is treated as unknown and falls through to
                    // the cached size.
                    if (width > 0 && height > 0) {
                        haveVideoSize = true;
                        videoWidth = width;
                        videoHeight = height;
                    }
                }

                // No size is taken from the video tracks (track type 0)
                if (!haveVideoSize) {
                    if (player.getTrackCount(0) > 0) {
                    }
                }

                // Otherwise grab it from the listener we cached
                if (!haveVideoSize) {
                    // The cached size is used only when both dimensions are positive.
                    if (demoPlayerListener.getLastWidth() > 0 &&
                        demoPlayerListener.getLastHeight() > 0) {
                        haveVideoSize = true;
                        videoWidth = demoPlayerListener.getLastWidth();
                        videoHeight = demoPlayerListener.getLastHeight();
                    }
                }

                // Force an onVideoSizeChanged when a video size is known
                if (haveVideoSize) {
                    // Rotation is passed as 0 and the ratio as 0.0f. A 1280x720 format re-sends
                    // 1280 and 720.
                    player.onVideoSizeChanged(videoWidth, videoHeight, 0, 0.0f);
                }
            }
        }
    }

    /**
     * Set the listener to this reference to the demo player
     * @param player - the demo player object
     */
    public void setPlayer(final DemoPlayer player) {
        this.player = player;
    }

    /**
     * Set the demo player listener reference
     * @param demoPlayerListener - listener object for the demo player
     */
    public void setDemoPlayerListener(final DemoPlayerListener demoPlayerListener) {
        this.demoPlayerListener = demoPlayerListener;
    }
}
