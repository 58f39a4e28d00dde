package com.calbeto.pdk.ads.api;

import java.util.List;

/**
 * The media controls of every ad plug-in.
 */
public interface HasAdMediaPlayerControls {
    List<HasAdMediaPlayerControl> getMediaPlayerControls();
}
