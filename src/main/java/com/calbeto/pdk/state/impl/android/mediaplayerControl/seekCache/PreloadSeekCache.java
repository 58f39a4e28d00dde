package com.calbeto.pdk.state.impl.android.mediaplayerControl.seekCache;

/**
 * Keeps a seek asked for before the content player is ready, for when it is.
 */
public class PreloadSeekCache {

    private int seekLocation = -1;

    public void setSeekLocation(int seekLocation) {
        this.seekLocation = seekLocation;
    }
}
