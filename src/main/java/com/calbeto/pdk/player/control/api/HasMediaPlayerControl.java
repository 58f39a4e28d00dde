package com.calbeto.pdk.player.control.api;

import android.widget.MediaController;

/**
 * Gives the media controls of a player.
 */
public interface HasMediaPlayerControl {
    MediaController.MediaPlayerControl asMediaPlayerControl();
}
