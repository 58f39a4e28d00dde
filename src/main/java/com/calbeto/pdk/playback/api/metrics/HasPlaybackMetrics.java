package com.calbeto.pdk.playback.api.metrics;

/**
 * Gives where the playback is.
 */
public interface HasPlaybackMetrics {
    PlaybackMetrics getPlaybackMetrics();
}
