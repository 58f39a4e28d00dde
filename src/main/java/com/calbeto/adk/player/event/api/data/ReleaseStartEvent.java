package com.calbeto.adk.player.event.api.data;

/**
 * The player starts playing a release.
 */
public class ReleaseStartEvent extends PlayerEvent {

    private static final Type<ReleaseStartEvent> TYPE = new Type<ReleaseStartEvent>("ReleaseStartEvent");

    public static Type<ReleaseStartEvent> getType() {
        return TYPE;
    }

    @Override
    public Type<ReleaseStartEvent> getAssociatedType() {
        return TYPE;
    }
}
