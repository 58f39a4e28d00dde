package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.adk.player.event.dispatcher.api.data.PauseStateChange;

/**
 * Tells when the content pauses and when it plays again.
 */
public interface PauseHandler {
    HasValueChangeHandlers<PauseStateChange> getStateChangeHandlers();

    Lifecycle getLifecycle();
}
