package com.calbeto.pdk.state.api;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * The playing state of the player.
 */
public interface PlayerState {
    HasValueChangeHandlers<PlayerStateStatus> getPlayerStateStatusHandler();
}
