package com.calbeto.pdk.playback.api.data;

/**
 * A seek is done; fromNative when the media framework, not the customer, moved the content.
 */
public class PlaybackSeekComplete {

    private final boolean fromNative;

    public PlaybackSeekComplete(boolean fromNative) {
        this.fromNative = fromNative;
    }

    public boolean isFromNative() {
        return fromNative;
    }
}
