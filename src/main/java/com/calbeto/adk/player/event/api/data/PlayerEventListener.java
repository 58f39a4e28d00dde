/*
 * Callback for one event type, registered on the player's event dispatcher.
 */
package com.calbeto.adk.player.event.api.data;

public interface PlayerEventListener<T extends PlayerEvent> {

    void onPlayerEvent(T event);
}
