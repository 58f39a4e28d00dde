package com.calbeto.pdk.ads.api;

import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;

/**
 * The media controls of one ad plug-in.
 */
public interface HasAdMediaPlayerControl extends HasMediaPlayerControl {
    String getId();
}
