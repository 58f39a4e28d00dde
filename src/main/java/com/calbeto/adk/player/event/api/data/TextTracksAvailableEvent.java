/*
 * Carries the content's text tracks as the array passed in. The getter returns that same array,
 * not a copy, so any change to it is seen by everyone holding the event. getType and
 * getAssociatedType share one TYPE.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.smil.api.shared.data.TextTrack;

/**
 * The text tracks of the content are known.
 */
public class TextTracksAvailableEvent extends PlayerEvent {

    private static final Type<TextTracksAvailableEvent> TYPE = new Type<TextTracksAvailableEvent>("TextTracksAvailableEvent");

    private final TextTrack[] textTracks;

    public TextTracksAvailableEvent(TextTrack[] textTracks) {
        this.textTracks = textTracks;
    }

    public static Type<TextTracksAvailableEvent> getType() {
        return TYPE;
    }

    @Override
    public Type<TextTracksAvailableEvent> getAssociatedType() {
        return TYPE;
    }

    public TextTrack[] getTextTracks() {
        return textTracks;
    }
}
