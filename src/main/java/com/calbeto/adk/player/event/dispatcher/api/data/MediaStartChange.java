/*
 * Holds the clip that started; MediaStartEventDispatcher's source hands such values to its
 * handlers.
 */
package com.calbeto.adk.player.event.dispatcher.api.data;

import com.calbeto.pdk.smil.api.shared.data.Clip;

/**
 * A clip started playing.
 */
public class MediaStartChange {

    private final Clip clip;

    public MediaStartChange(Clip clip) {
        this.clip = clip;
    }

    public Clip getClip() {
        return clip;
    }
}
