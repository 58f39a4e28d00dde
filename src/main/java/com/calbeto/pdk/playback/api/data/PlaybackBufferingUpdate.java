package com.calbeto.pdk.playback.api.data;

/**
 * Whether the player is buffering the content.
 */
public class PlaybackBufferingUpdate {

    private final boolean buffering;

    public PlaybackBufferingUpdate(boolean buffering) {
        this.buffering = buffering;
    }

    public boolean isBuffering() {
        return buffering;
    }
}
