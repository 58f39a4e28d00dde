package com.calbeto.pdk.warming.view.api.shared;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * Tells when the play overlay button is tapped.
 */
public interface HasOverlayButtonValueChangeHandler {
    HasValueChangeHandlers<OverlayButtonValue> getOverlayButtonValueChangeHandler();
}
