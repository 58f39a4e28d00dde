/*
 * Player event that carries the seek info of a seek that moved the content; register under
 * getType(), and dispatch routes by getAssociatedType().
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;

/**
 * The content was moved by a seek.
 */
public class MediaSeekEvent extends PlayerEvent {

    /**
     * The one key for this event class, matched by identity in the dispatcher's map.
     */
    private static final Type<MediaSeekEvent> TYPE = new Type<MediaSeekEvent>("MediaSeekEvent");

    private final CustomerMediaControllerRequest.SeekInfo seekInfo;

    public MediaSeekEvent(CustomerMediaControllerRequest.SeekInfo seekInfo) {
        this.seekInfo = seekInfo;
    }

    public static Type<MediaSeekEvent> getType() {
        return TYPE;
    }

    /**
     * Returns the same key as getType(), so dispatch reaches listeners registered for it.
     */
    @Override
    public Type<MediaSeekEvent> getAssociatedType() {
        return TYPE;
    }

    public CustomerMediaControllerRequest.SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
