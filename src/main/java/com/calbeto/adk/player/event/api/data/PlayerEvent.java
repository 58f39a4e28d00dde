package com.calbeto.adk.player.event.api.data;

/**
 * An event of the player, of a type that listeners register for.
 */
public abstract class PlayerEvent {

    /**
     * The type of an event class, the key listeners are registered under.
     */
    public static final class Type<T extends PlayerEvent> {
        private final String name;

        public Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public abstract Type<?> getAssociatedType();
}
