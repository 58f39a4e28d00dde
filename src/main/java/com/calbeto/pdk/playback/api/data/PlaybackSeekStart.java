package com.calbeto.pdk.playback.api.data;

/**
 * A seek starts from the position, in milliseconds.
 */
public class PlaybackSeekStart {

    private final int position;

    public PlaybackSeekStart(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
