package com.calbeto.pdk.player.control.api;

/**
 * Whether the content is live, and where a live playback is.
 */
public interface LiveMediaPlayerControl {

    boolean isLive();

    int getLiveCurrentPosition();
}
