/*
 * Player event that carries the audio track before and after a switch; listeners register under
 * getType() and the dispatcher routes by getAssociatedType().
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.smil.api.shared.data.AudioTrack;

/**
 * The content switched from one audio track to another.
 */
public class AudioTrackSwitchedEvent extends PlayerEvent {

    /**
     * The one key for this event class; dispatch matches it by identity.
     */
    private static final Type<AudioTrackSwitchedEvent> TYPE = new Type<AudioTrackSwitchedEvent>("AudioTrackSwitchedEvent");

    private final AudioTrack oldAudioTrack;
    private final AudioTrack newAudioTrack;

    public AudioTrackSwitchedEvent(AudioTrack oldAudioTrack, AudioTrack newAudioTrack) {
        this.oldAudioTrack = oldAudioTrack;
        this.newAudioTrack = newAudioTrack;
    }

    /**
     * Used when registering a listener for this event.
     */
    public static Type<AudioTrackSwitchedEvent> getType() {
        return TYPE;
    }

    /**
     * Returns the same key as getType(), which is how the dispatcher finds this event's listeners.
     */
    @Override
    public Type<AudioTrackSwitchedEvent> getAssociatedType() {
        return TYPE;
    }

    public AudioTrack getOldAudioTrack() {
        return oldAudioTrack;
    }

    public AudioTrack getNewAudioTrack() {
        return newAudioTrack;
    }
}
