package com.calbeto.pdk.ads.impl.core;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * The ad clips of a playlist that an ad plug-in has prepared.
 */
public class PlaylistAdUtil {

    private final Playlist playlist;

    public PlaylistAdUtil(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
