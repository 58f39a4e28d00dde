package com.calbeto.pdk.ads.api;

import java.util.List;

/**
 * The audio tracks of every ad plug-in.
 */
public interface HasAdHasAudioTracks {
    List<HasAdAudioTracks> getAudioTracks();
}
