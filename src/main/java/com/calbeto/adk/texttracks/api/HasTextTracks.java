package com.calbeto.adk.texttracks.api;

import com.calbeto.pdk.smil.api.shared.data.TextTrack;

/**
 * The text tracks of what plays.
 */
public interface HasTextTracks {

    TextTrack[] getTextTracks();

    void setTextTrackByIndex(int index);
}
