package com.calbeto.pdk.eventbus.api;

import com.calbeto.adk.player.event.api.data.PlayerEvent;

/**
 * Hands player events to their listeners.
 */
public interface CanFireEvents {
    void fireEvent(PlayerEvent event);
}
