package com.calbeto.pdk.state.api;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * The release the player holds.
 */
public interface ReleaseState {
    HasValueChangeHandlers<ReleaseStateStatus> getReleaseStateStatusHandler();
}
