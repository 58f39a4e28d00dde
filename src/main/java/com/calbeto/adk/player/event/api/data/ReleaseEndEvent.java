package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * The player has ended a release: it played through, or it was replaced or stopped.
 */
public class ReleaseEndEvent extends PlayerEvent {

    private static final Type<ReleaseEndEvent> TYPE = new Type<ReleaseEndEvent>("ReleaseEndEvent");

    private final Playlist playlist;

    public ReleaseEndEvent(Playlist playlist) {
        this.playlist = playlist;
    }

    public static Type<ReleaseEndEvent> getType() {
        return TYPE;
    }

    @Override
    public Type<ReleaseEndEvent> getAssociatedType() {
        return TYPE;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
