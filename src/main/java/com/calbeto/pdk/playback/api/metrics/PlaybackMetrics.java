/*
 * Reports where playback is: its position, whether it is playing, and live state.
 */
package com.calbeto.pdk.playback.api.metrics;

/**
 * Where the playback is.
 */
public interface PlaybackMetrics {

    int getCurrentPosition();

    boolean isPlaying();

    boolean isLive();

    int getLiveCurrentPosition();
}
