package com.calbeto.pdk.player.control.api;

/**
 * Gives the live controls of a player.
 */
public interface HasLiveMediaPlayerControl {
    LiveMediaPlayerControl asLiveMediaPlayerControl();
}
