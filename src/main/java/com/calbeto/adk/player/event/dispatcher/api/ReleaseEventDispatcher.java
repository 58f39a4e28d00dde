package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.Lifecycle;

/**
 * Fires the customer events of a release starting and ending.
 */
public interface ReleaseEventDispatcher {

    Lifecycle getLifecycle();
}
