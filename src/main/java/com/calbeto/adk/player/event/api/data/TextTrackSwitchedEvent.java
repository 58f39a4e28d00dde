/*
 * Carries the text track playback left and the one it moved to, stored as passed in and returned
 * as they are. A single static TYPE serves the whole class: getType and getAssociatedType return
 * the same object, so the class key matches every instance's key.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.smil.api.shared.data.TextTrack;

/**
 * The content switched from one text track to another.
 */
public class TextTrackSwitchedEvent extends PlayerEvent {

    private static final Type<TextTrackSwitchedEvent> TYPE = new Type<TextTrackSwitchedEvent>("TextTrackSwitchedEvent");

    private final TextTrack oldTextTrack;
    private final TextTrack newTextTrack;

    public TextTrackSwitchedEvent(TextTrack oldTextTrack, TextTrack newTextTrack) {
        this.oldTextTrack = oldTextTrack;
        this.newTextTrack = newTextTrack;
    }

    public static Type<TextTrackSwitchedEvent> getType() {
        return TYPE;
    }

    @Override
    public Type<TextTrackSwitchedEvent> getAssociatedType() {
        return TYPE;
    }

    public TextTrack getOldTextTrack() {
        return oldTextTrack;
    }

    public TextTrack getNewTextTrack() {
        return newTextTrack;
    }
}
