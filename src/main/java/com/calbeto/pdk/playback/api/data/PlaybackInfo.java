package com.calbeto.pdk.playback.api.data;

/**
 * The content started or paused, and how long it is, in milliseconds.
 */
public class PlaybackInfo {

    public enum PlaybackState {
        PLAYING, PAUSING
    }

    private final int duration;
    private final PlaybackState playbackState;

    public PlaybackInfo(int duration, PlaybackState playbackState) {
        this.duration = duration;
        this.playbackState = playbackState;
    }

    public int getDuration() {
        return duration;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }
}
