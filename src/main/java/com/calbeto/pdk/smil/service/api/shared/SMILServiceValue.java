/*
 * Carries a release request's playlist, the value handed to Callback's success and cancel methods;
 * getPlaylist is its only accessor.
 */
package com.calbeto.pdk.smil.service.api.shared;

import com.calbeto.pdk.smil.api.shared.data.Playlist;
import java.net.URL;

/**
 * The playlist a release URL gave.
 */
public class SMILServiceValue {

    private final Playlist playlist;

    public SMILServiceValue(Playlist playlist, URL releaseURL) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
