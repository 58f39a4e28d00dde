package com.calbeto.pdk.playback.api.data;

/**
 * The playback failed: the kind of failure, and its extra code.
 */
public class PlaybackError {

    private final int what;
    private final int extra;

    public PlaybackError(int what, int extra) {
        this.what = what;
        this.extra = extra;
    }

    public int getWhat() {
        return what;
    }

    public int getExtra() {
        return extra;
    }
}
