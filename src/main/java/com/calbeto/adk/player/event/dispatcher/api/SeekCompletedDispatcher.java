package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.Lifecycle;

/**
 * Fires the customer events of a seek.
 */
public interface SeekCompletedDispatcher {

    Lifecycle getLifecycle();
}
