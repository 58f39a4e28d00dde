/*
 * Player event that carries the clip starting to play; the player fires it after loading the
 * clip's engine.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.smil.api.shared.data.Clip;

/**
 * A clip of the release starts playing.
 */
public class MediaStartEvent extends PlayerEvent {

    /**
     * The key listeners register under to receive clip starts.
     */
    private static final Type<MediaStartEvent> TYPE = new Type<MediaStartEvent>("MediaStartEvent");

    private final Clip clip;

    public MediaStartEvent(Clip clip) {
        this.clip = clip;
    }

    public static Type<MediaStartEvent> getType() {
        return TYPE;
    }

    @Override
    public Type<MediaStartEvent> getAssociatedType() {
        return TYPE;
    }

    public Clip getClip() {
        return clip;
    }
}
