/*
 * Carries the rendition playback left and the one it moved to, stored as passed in and returned as
 * they are. A single static TYPE serves the whole class: getType and getAssociatedType return the
 * same object, so the class key matches every instance's key.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.smil.api.shared.data.Rendition;

/**
 * The content switched from one rendition to another.
 */
public class RenditionSwitchedEvent extends PlayerEvent {

    private static final Type<RenditionSwitchedEvent> TYPE = new Type<RenditionSwitchedEvent>("RenditionSwitchedEvent");

    private final Rendition oldRendition;
    private final Rendition newRendition;

    public RenditionSwitchedEvent(Rendition oldRendition, Rendition newRendition) {
        this.oldRendition = oldRendition;
        this.newRendition = newRendition;
    }

    public static Type<RenditionSwitchedEvent> getType() {
        return TYPE;
    }

    @Override
    public Type<RenditionSwitchedEvent> getAssociatedType() {
        return TYPE;
    }

    public Rendition getOldRendition() {
        return oldRendition;
    }

    public Rendition getNewRendition() {
        return newRendition;
    }
}
