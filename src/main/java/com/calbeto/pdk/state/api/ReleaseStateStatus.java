package com.calbeto.pdk.state.api;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * The playlist of the release now held.
 */
public class ReleaseStateStatus {

    private final Playlist playlist;

    public ReleaseStateStatus(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
