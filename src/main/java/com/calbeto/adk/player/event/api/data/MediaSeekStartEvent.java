/*
 * Player event that carries the seek info of a seek being started; register under getType(), and
 * dispatch routes by getAssociatedType().
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;

/**
 * A seek starts.
 */
public class MediaSeekStartEvent extends PlayerEvent {

    /**
     * The one key for this event class, matched by identity in the dispatcher's map.
     */
    private static final Type<MediaSeekStartEvent> TYPE = new Type<MediaSeekStartEvent>("MediaSeekStartEvent");

    private final CustomerMediaControllerRequest.SeekInfo seekInfo;

    public MediaSeekStartEvent(CustomerMediaControllerRequest.SeekInfo seekInfo) {
        this.seekInfo = seekInfo;
    }

    public static Type<MediaSeekStartEvent> getType() {
        return TYPE;
    }

    /**
     * Returns the same key as getType(), so dispatch reaches listeners registered for it.
     */
    @Override
    public Type<MediaSeekStartEvent> getAssociatedType() {
        return TYPE;
    }

    public CustomerMediaControllerRequest.SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
