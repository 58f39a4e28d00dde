/*
 * Player event that carries the seek info of a finished seek; getType() is the key to register
 * under and getAssociatedType() is what dispatch routes by.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;

/**
 * A seek is done.
 */
public class MediaSeekCompleteEvent extends PlayerEvent {

    /**
     * The one key for this event class; dispatch matches it by identity, not by name.
     */
    private static final Type<MediaSeekCompleteEvent> TYPE = new Type<MediaSeekCompleteEvent>("MediaSeekCompleteEvent");

    private final CustomerMediaControllerRequest.SeekInfo seekInfo;

    public MediaSeekCompleteEvent(CustomerMediaControllerRequest.SeekInfo seekInfo) {
        this.seekInfo = seekInfo;
    }

    public static Type<MediaSeekCompleteEvent> getType() {
        return TYPE;
    }

    /**
     * Must return TYPE, or listeners registered under getType() would never get this event.
     */
    @Override
    public Type<MediaSeekCompleteEvent> getAssociatedType() {
        return TYPE;
    }

    public CustomerMediaControllerRequest.SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
