/*
 * Exposes the handlers that receive a status on each tick while media plays.
 */
package com.calbeto.pdk.player.api;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * Ticks while media plays.
 */
public interface MediaPlayingTimer {
    HasValueChangeHandlers<MediaPlayingTimerStatus> getStatusChangeHandler();
}
