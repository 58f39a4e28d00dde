package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.adk.player.event.dispatcher.api.data.SeekStateChange;

/**
 * Tells when a seek starts and when it is done.
 */
public interface SeekHandler {
    HasValueChangeHandlers<SeekStateChange> getStateChangeHandlers();
}
