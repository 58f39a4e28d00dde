package com.calbeto.pdk.error.api;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * Where the player's errors go.
 */
public interface HasPlayerExceptionListener extends HasValueChangeHandlers<PlayerException> {
}
