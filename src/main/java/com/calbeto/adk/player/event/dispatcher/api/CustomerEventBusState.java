package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;

/**
 * The states a release and its clips go through, as the customer sees them.
 */
public interface CustomerEventBusState {
    HasValueChangeHandlers<CustomerEventBusStateChange> getStateChangeHandlers();
}
