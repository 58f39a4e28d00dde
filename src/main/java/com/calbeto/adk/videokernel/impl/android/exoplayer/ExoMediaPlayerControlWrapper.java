/*
 * Adapts a MediaPlayerControl and a DemoPlayer to the MediaController, live-control and lifecycle
 * interfaces. Playback calls forward to the control only after setMediaPlayerControl has supplied
 * one; until then they log a warning and return -1 or false. Position reads pass through
 * ExoPauseNormalizer, whose source is the SeekProxyMonitor, and seeks go to that monitor rather
 * than straight to the control. start and pause also fire PlaybackInfo state events on the status
 * handler's info handler. Live detection and the live position come from the DemoPlayer.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.MediaController;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.ExoPauseNormalizer;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.SeekProxyMonitor;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.playback.api.data.PlaybackInfo;
import com.calbeto.pdk.player.control.api.LiveMediaPlayerControl;
import com.calbeto.util.log.debug.Debug;

public class ExoMediaPlayerControlWrapper implements MediaController.MediaPlayerControl, LiveMediaPlayerControl, Lifecycle {
    /**
     * Null until setMediaPlayerControl is called; each forwarding method checks it and otherwise
     * returns a default and logs a warning.
     */
    private MediaController.MediaPlayerControl control;
    private final ExoPauseNormalizer exoPauseNormalizer = new ExoPauseNormalizer();
    private HasPlaybackStatusHandlerDefaultImpl hasPlaybackStatusHandler;
    private SeekProxyMonitor seek;
    /**
     * Set by setEnded; while it is true, isPlaying reports false without asking the control.
     */
    private boolean ended = false;
    /**
     * Holds Integer.MAX_VALUE until setState is called; it is only stored and returned.
     */
    private int state = Integer.MAX_VALUE;

    private DemoPlayer demoPlayer;

    public ExoMediaPlayerControlWrapper(HasPlaybackStatusHandlerDefaultImpl hasPlaybackStatusHandler) {
        this.hasPlaybackStatusHandler = hasPlaybackStatusHandler;
        seek = new SeekProxyMonitor(hasPlaybackStatusHandler);
    }

    public void setMediaPlayerControl(MediaController.MediaPlayerControl control) {
        this.control = control;
        seek.setControl(control);
        seek.reset();
        // The position source reads seek.getCurrentPosition on every call, so normalized positions
        // always come through the seek monitor rather than from the control directly.
        exoPauseNormalizer.setHasCurrentPosition(new ExoPauseNormalizer.HasCurrentPosition() {
            @Override
            public int getCurrentPosition() {
                return seek.getCurrentPosition();
            }
        });
    }

    public void setDemoPlayer(DemoPlayer demoPlayer) {
        this.demoPlayer = demoPlayer;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void start() {
        logCalled("start");
        // The normalizer is told about the start even when control is null. The PLAYING event
        // fires only after control.start, and it carries the duration from getDuration.
        exoPauseNormalizer.start();
        if (control != null) {
            control.start();
            hasPlaybackStatusHandler.getOnInfoHandler().fireEvent(new ValueChangeEvent(new PlaybackInfo(getDuration(), PlaybackInfo.PlaybackState.PLAYING)));
        } else {
            logIgnoring("start");
        }
    }

    public void pause() {
        logCalled("pause");
        // Mirrors start: the normalizer is always notified, and the PAUSING event fires only after
        // control.pause.
        exoPauseNormalizer.pause();
        if (control != null) {
            control.pause();
            hasPlaybackStatusHandler.getOnInfoHandler().fireEvent(new ValueChangeEvent(new PlaybackInfo(getDuration(), PlaybackInfo.PlaybackState.PAUSING)));
        } else {
            logIgnoring("pause");
        }
    }

    public int getDuration() {
        int retVal = -1;
        if (control != null) {
            retVal = control.getDuration();
        } else {
            logIgnoring("getDuration");
        }
        logCalled("getDuration", retVal, LogLevel.DEBUG);
        return retVal;
    }

    public int getCurrentPosition() {
        int retVal = -1;
        if (control != null) {
            // The value comes from the normalizer, not the control, but control must still be set,
            // or -1 is returned.
            retVal = exoPauseNormalizer.getCurrentPosition();
        } else {
            logIgnoring("getCurrentPosition");
        }
        logCalled("getCurrentPosition", retVal, LogLevel.DEBUG);
        return retVal;
    }

    public void seekTo(int position) {
        logCalled("seekTo " + position);
        // On live streams only a seek to 0 passes: seekTo(5000) while live is dropped with a
        // warning, and seekTo(0) proceeds. isLive is false without a control or demoPlayer, so no
        // seek is blocked then.
        if(isLive() && position != 0) {
            logIgnoring("seekTo is called on live with non zero position. Ignoring.");
        } else {
            logCalled("seekTo " + position);
            // The normalizer is notified before the null check on control, so it records the seek
            // even when the seek itself is then ignored.
            exoPauseNormalizer.seek();
            if (control != null) {
                seek.seekTo(position);
            } else {
                logIgnoring("seekTo");
            }
        }
    }

    public boolean isPlaying() {
        boolean retval = false;
        if (control != null) {
            // After setEnded(true) this stays false, even if the control still reports that it is
            // playing.
            if (!ended) {
                retval = control.isPlaying();
            }
        } else {
            logIgnoring("isPlaying");
        }
        logCalled("isPlaying", retval, LogLevel.DEBUG);
        return retval;
    }

    public int getBufferPercentage() {
        int retVal = -1;
        if (control != null) {
            retVal = control.getBufferPercentage();
        } else {
            logIgnoring("getBufferPercentage");
        }
        logCalled("getBufferPercentage", retVal, LogLevel.INFO);
        return retVal;
    }

    @TargetApi(value = Build.VERSION_CODES.ECLAIR)
    public boolean canPause() {
        boolean retval = false;
        if (control != null) {
            retval = control.canPause();
        } else {
            logIgnoring("canPause");
        }
        logCalled("canPause", retval, LogLevel.INFO);
        return retval;
    }

    @TargetApi(value = Build.VERSION_CODES.ECLAIR)
    public boolean canSeekBackward() {
        boolean retval = false;
        if (control != null) {
            retval = control.canSeekBackward();
        } else {
            logIgnoring("canSeekBackward");
        }
        logCalled("canSeekBackward", retval, LogLevel.INFO);
        return retval;
    }
    @TargetApi(value = Build.VERSION_CODES.ECLAIR)
    public boolean canSeekForward() {
        boolean retval = false;
        if (control != null) {
            retval = control.canSeekForward();
        } else {
            logIgnoring("canSeekForward");
        }
        logCalled("canSeekForward", retval, LogLevel.INFO);
        return retval;
    }

    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int getAudioSessionId() {
        int retVal = -1;
        if (control != null) {
            retVal = control.getAudioSessionId();
        } else {
            logIgnoring("getAudioSessionId");
        }
        logCalled("getAudioSessionId", retVal, LogLevel.INFO);
        return retVal;
    }

    public void initSeek(int offset) {
        seek.initSeek(offset);
    }

    public void load() {
        exoPauseNormalizer.load();
    }

    private enum LogLevel {
        INFO,
        DEBUG
    }

    public void destroy() {
        // Releases only the seek monitor; the control and demoPlayer references stay set.
        seek.destroy();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    @Override
    public boolean isLive() {
        // Live only when both control and demoPlayer are set and the DemoPlayer reports a live
        // stream.
        return control != null && demoPlayer != null ? demoPlayer.isLive() : false;
    }

    @Override
    public int getLiveCurrentPosition() {
        // Requires setDemoPlayer to have been called first. The long position is narrowed to int
        // and does not go through the normalizer.
        return (int)demoPlayer.getCurrentPosition();
    }

    private void logCalled(String method) {
        logCalled(method, null, LogLevel.INFO);
    }

    private void logCalled(String method, final Object retVal, LogLevel level) {
        // A null retVal gives "start called"; a boxed result gives, for example, "getDuration
        // called and returning 120000". The tag is the class's simple name.
        String logStr = retVal != null ? method + " called and returning " + retVal.toString() : method + " called";
        switch (level) {
            case INFO:
                Debug.get().info(logStr, getClass().getSimpleName());
                break;
            case DEBUG:
                Debug.get().debug(logStr, getClass().getSimpleName());
                break;
            default:
        }
    }

    private void logIgnoring(String method) {
        // Logged at warn level for calls made before a control is set, and for live seeks that are
        // dropped.
        Debug.get().warn(method + " called but ignoring", getClass().getSimpleName());
    }
}
