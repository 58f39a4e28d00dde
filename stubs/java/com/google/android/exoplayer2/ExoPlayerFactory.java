/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player engine that no registry
 * serves: it decodes and draws nothing, but moves through its states and advances its position
 * with time, so that the player code runs.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.source.MediaSource;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayerFactory {

    /** Every media plays for this long, in milliseconds. */
    public static final long MEDIA_DURATION_MS = 30000;

    private static final long BUFFERING_MS = 200;

    private ExoPlayerFactory() {
    }

    public static ExoPlayer newInstance() {
        return new Engine();
    }

    /**
     * Idle until prepared, then buffering for a moment, then ready; while ready and asked to
     * play, the position follows the clock until the media's end.
     */
    private static final class Engine implements ExoPlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private long position;
        private long playingSince = -1;

        private final Runnable ready = new Runnable() {
            @Override
            public void run() {
                setState(STATE_READY);
                updateClock();
            }
        };

        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                position = getCurrentPosition();
                playingSince = -1;
                setState(STATE_ENDED);
            }
        };

        @Override
        public void addListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void prepare(MediaSource mediaSource) {
            position = 0;
            setState(STATE_BUFFERING);
            handler.postDelayed(ready, BUFFERING_MS);
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            position = getCurrentPosition();
            this.playWhenReady = playWhenReady;
            updateClock();
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public void seekTo(long positionMs) {
            position = Math.max(0, Math.min(MEDIA_DURATION_MS, positionMs));
            if (state == STATE_ENDED && position < MEDIA_DURATION_MS) {
                setState(STATE_READY);
            }
            updateClock();
        }

        @Override
        public long getCurrentPosition() {
            long now = playingSince < 0 ? position : position + SystemClock.uptimeMillis() - playingSince;
            return Math.min(now, MEDIA_DURATION_MS);
        }

        @Override
        public long getDuration() {
            return state == STATE_IDLE ? -1 : MEDIA_DURATION_MS;
        }

        @Override
        public int getBufferedPercentage() {
            return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
        }

        /** Every media has its fixed duration: none is live. */
        @Override
        public boolean isCurrentWindowDynamic() {
            return false;
        }

        /** Nothing is decoded, so no format is known. */
        @Override
        public Format getVideoFormat() {
            return null;
        }

        /** Nothing is decoded, so no renderer offers a track. */
        @Override
        public int getTrackCount(int rendererType) {
            return 0;
        }

        @Override
        public void release() {
            handler.removeCallbacksAndMessages(null);
            listeners.clear();
            state = STATE_IDLE;
        }

        private void setState(int newState) {
            state = newState;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }

        private void updateClock() {
            handler.removeCallbacks(end);
            if (playWhenReady && state == STATE_READY) {
                playingSince = SystemClock.uptimeMillis();
                handler.postDelayed(end, MEDIA_DURATION_MS - position);
            } else {
                playingSince = -1;
            }
        }
    }
}
