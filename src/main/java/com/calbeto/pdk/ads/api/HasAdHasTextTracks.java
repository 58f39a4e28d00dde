package com.calbeto.pdk.ads.api;

import java.util.List;

/**
 * The text tracks of every ad plug-in.
 */
public interface HasAdHasTextTracks {
    List<HasAdTextTracks> getTextTracks();
}
