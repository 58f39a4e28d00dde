package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.calbeto.adk.texttracks.util.TracksUtil;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.playback.api.data.PlaybackBufferingUpdate;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackError;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Custom error handler
 */
public class ExoErrorHandler implements DemoPlayer.Listener {

    /**
     * Maps player state, format and error callbacks onto status handler events. setPlayerControl
     * and setStatusHandler must be called before the first state, format or error callback,
     * because those callbacks use both without a null check.
     */
    private final DemoPlayer player;
    private final SurfaceHolder surfaceHolder;

    private ExoMediaPlayerControlWrapper playerControl;
    private long sessionStartTimeMs;
    private boolean cryptoRetryPending;
    private HasPlaybackStatusHandlerDefaultImpl statusHandler;

    private static final String TAG = "ExoErrorHandler";
    /**
     * Locale.US fixes the decimal separator to a dot. Two fraction digits means 1234 ms logs as
     * 1.23.
     */
    private static final NumberFormat TIME_FORMAT;
    static {
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
    }


    /**
     * Construct with the demoplayer and surface holder
     * @param player - instance of the demo player
     * @param surfaceHolder - the surface holder object
     */
    public ExoErrorHandler(final DemoPlayer player,
                          final SurfaceHolder surfaceHolder) {
        this.player = player;
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void onStateChanged(final boolean playWhenReady, final int playbackState) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(playbackState) + "]");

        // The stored state is compared before it is overwritten, so the buffering update fires
        // only on a real transition.
        boolean stateChanged = false;

        if(playerControl.getState() != playbackState) {
            stateChanged = true;
        }

        playerControl.setState(playbackState);

        if(playbackState == ExoPlayer.STATE_READY) {
            cryptoRetryPending = false;
        }

        // Only buffering or idle clears the ended flag. Going to ready leaves it as it was.
        if(playbackState == ExoPlayer.STATE_BUFFERING || playbackState == ExoPlayer.STATE_IDLE) {
            playerControl.setEnded(false);
        }

        // Unlike the buffering update, completion fires on every ENDED callback, even when the
        // state did not change.
        if(playbackState == ExoPlayer.STATE_ENDED) {
            playerControl.setEnded(true);
            statusHandler.getOnCompletionHandler().fireEvent(new ValueChangeEvent<>(new PlaybackCompletion()));
        }

        if(stateChanged) {
            if(playbackState == ExoPlayer.STATE_BUFFERING) {
                // when a state changes to buffering, trigger onBufferingUpdateHandler event
                statusHandler.getOnBufferingUpdateHandler().fireEvent(new ValueChangeEvent<>(new PlaybackBufferingUpdate(true)));
            }  else {
                // anything that's not a transition to buffering results false.
                statusHandler.getOnBufferingUpdateHandler().fireEvent(new ValueChangeEvent<>(new PlaybackBufferingUpdate(false)));
            }

        }

    }

    @Override
    public void onVideoInputFormatChanged(final Format videoFormat,
                                          final int trackSelectionReason) {
        statusHandler.getOnRenditionSwitchedHandler()
                .fireEvent(new ValueChangeEvent<>(
                        TracksUtil.mediaFormatToRendition(videoFormat,
                                                            trackSelectionReason)));
    }

    @Override
    public void onError(final Exception e) {
        // The first matching branch wins. The crypto, HTTP, live-window and IllegalStateException
        // tests look at the cause, while the DRM test looks at the exception itself.
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);

        // A codec crypto failure is retried in place: prepare again, re-attach the surface and
        // resume. No error event is fired unless it fails again before the player gets ready.
        if (e.getCause() instanceof MediaCodec.CryptoException && !cryptoRetryPending) {
            cryptoRetryPending = true;
            player.prepare();
            player.setSurface(surfaceHolder.getSurface());
            player.setPlayWhenReady(true);
        } else if(e instanceof UnsupportedDrmException) {
            statusHandler.getOnErrorHandler().fireEvent(
                    new ValueChangeEvent<>(new PlaybackError(
                            2, 0)));
        } else if(e.getCause() instanceof HttpDataSource.InvalidResponseCodeException ) {
            statusHandler.getOnErrorHandler().fireEvent(
                    new ValueChangeEvent<>(new PlaybackError(
                            4, 0)));
        } else if(e.getCause() instanceof BehindLiveWindowException) {
            statusHandler.getOnErrorHandler().fireEvent(
                    new ValueChangeEvent<>(new PlaybackError(
                            8, 0)));
        } else if(e.getCause() instanceof IllegalStateException
                && null != e.getCause().getMessage()
                && e.getCause().getMessage().contains("DrmSessionManager")
                && Util.SDK_INT < 19) {
            // A DrmSessionManager IllegalStateException below API 19 is reported with the same
            // code as UnsupportedDrmException.
            statusHandler.getOnErrorHandler().fireEvent(
                    new ValueChangeEvent<>(new PlaybackError(
                            2, 0)));
        } else {
            // Anything unmatched, including an exception with no cause, is reported with code 0.
            statusHandler.getOnErrorHandler().fireEvent(
                    new ValueChangeEvent<>(new PlaybackError(
                            0, 0)));
        }
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height,
                                   final int unappliedRotationDegrees,
                                   final float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + pixelWidthHeightRatio + "]");
    }

    /**
     * Get the time string, in seconds
     * @return the result of the elapsed time in the session
     */
    private String getSessionTimeString() {
        // If startSession has not run, sessionStartTimeMs is 0, so this logs the time since boot.
        return getTimeString(SystemClock.elapsedRealtime() - sessionStartTimeMs);
    }

    /**
     * Get a time string for a particular time, in seconds
     * @param timeMs the time in milliseconds
     * @return the elapsed time string
     */
    private String getTimeString(final long timeMs) {
        return TIME_FORMAT.format((timeMs) / 1000f);
    }

    /**
     * Get the human readable string for the state
     * @param state - the state of the player
     * @return the translation of the state for human consumption
     */
    private String getStateString(final int state) {
        // Each ExoPlayer state maps to one letter for the log line. Any other value logs as ?.
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_ENDED:
                return "E";
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }

    /**
     * Set the player control used for this player
     * @param playerControl the player control for the player
     */
    public void setPlayerControl(final ExoMediaPlayerControlWrapper playerControl) {
        this.playerControl = playerControl;
    }

    /**
     * Status handler for the player
     * @param statusHandler the status handler
     */
    public void setStatusHandler(final HasPlaybackStatusHandlerDefaultImpl statusHandler) {
        this.statusHandler = statusHandler;
    }

    /**
     * Start the session and set the start time to now
     */
    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }
}
