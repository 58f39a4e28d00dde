package com.calbeto.adk.player.event.api.data;

/**
 * The player has ended a release: it played through, or it was replaced or stopped.
 */
public class ReleaseEndEvent extends PlayerEvent {

    private static final Type<ReleaseEndEvent> TYPE = new Type<ReleaseEndEvent>("ReleaseEndEvent");

    public static Type<ReleaseEndEvent> getType() {
        return TYPE;
    }

    @Override
    public Type<ReleaseEndEvent> getAssociatedType() {
        return TYPE;
    }
}
