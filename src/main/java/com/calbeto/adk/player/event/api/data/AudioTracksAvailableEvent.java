/*
 * Player event that carries the content's audio tracks; listeners register under getType(), and
 * dispatch routes by getAssociatedType().
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.smil.api.shared.data.AudioTrack;

/**
 * The audio tracks of the content are known.
 */
public class AudioTracksAvailableEvent extends PlayerEvent {

    /**
     * The one key for this event class, matched by identity when listeners are looked up.
     */
    private static final Type<AudioTracksAvailableEvent> TYPE = new Type<AudioTracksAvailableEvent>("AudioTracksAvailableEvent");

    private final AudioTrack[] audioTracks;

    public AudioTracksAvailableEvent(AudioTrack[] audioTracks) {
        // Keeps the array passed in; later changes to that array show through getAudioTracks.
        this.audioTracks = audioTracks;
    }

    public static Type<AudioTracksAvailableEvent> getType() {
        return TYPE;
    }

    @Override
    public Type<AudioTracksAvailableEvent> getAssociatedType() {
        return TYPE;
    }

    public AudioTrack[] getAudioTracks() {
        return audioTracks;
    }
}
