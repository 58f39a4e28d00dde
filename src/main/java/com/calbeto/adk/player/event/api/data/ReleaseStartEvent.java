/*
 * Carries the playlist of the release that begins playing. The one static TYPE is returned both by
 * getType and by each instance's getAssociatedType, so the two always match.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * The player starts playing a release.
 */
public class ReleaseStartEvent extends PlayerEvent {

    private static final Type<ReleaseStartEvent> TYPE = new Type<ReleaseStartEvent>("ReleaseStartEvent");

    private final Playlist playlist;

    public ReleaseStartEvent(Playlist playlist) {
        this.playlist = playlist;
    }

    public static Type<ReleaseStartEvent> getType() {
        return TYPE;
    }

    @Override
    public Type<ReleaseStartEvent> getAssociatedType() {
        return TYPE;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
