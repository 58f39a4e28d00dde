package com.calbeto.pdk.ads.api;

import com.calbeto.adk.audiotracks.api.HasAudioTracks;

/**
 * The audio tracks of one ad plug-in.
 */
public interface HasAdAudioTracks extends HasAudioTracks {
    String getId();
}
