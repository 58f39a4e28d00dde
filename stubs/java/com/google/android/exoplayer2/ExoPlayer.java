/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player engine that no registry
 * serves: it decodes and draws nothing, but moves through its states and advances its position
 * with time, so that the player code runs.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);
    }

    void addListener(EventListener listener);

    void prepare(MediaSource mediaSource);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    /** Whether the media is live, its window still growing. */
    boolean isCurrentWindowDynamic();

    /** The format of the video being played, or null. */
    Format getVideoFormat();

    /** How many tracks the renderer of this type offers. */
    int getTrackCount(int rendererType);

    void release();
}
