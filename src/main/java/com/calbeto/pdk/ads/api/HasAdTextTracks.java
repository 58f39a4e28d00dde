package com.calbeto.pdk.ads.api;

import com.calbeto.adk.texttracks.api.HasTextTracks;

/**
 * The text tracks of one ad plug-in.
 */
public interface HasAdTextTracks extends HasTextTracks {
    String getId();
}
