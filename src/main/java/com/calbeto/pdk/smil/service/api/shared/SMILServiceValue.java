package com.calbeto.pdk.smil.service.api.shared;

import com.calbeto.pdk.smil.api.shared.data.Playlist;
import java.net.URL;

/**
 * The playlist a release URL gave.
 */
public class SMILServiceValue {

    private final Playlist playlist;
    private final URL releaseURL;

    public SMILServiceValue(Playlist playlist, URL releaseURL) {
        this.playlist = playlist;
        this.releaseURL = releaseURL;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public URL getReleaseURL() {
        return releaseURL;
    }
}
