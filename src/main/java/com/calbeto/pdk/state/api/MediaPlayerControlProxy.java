package com.calbeto.pdk.state.api;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.pdk.state.impl.android.mediaplayerControl.PlayerType;

/**
 * The media controls the customer uses, handed to the content, an ad or the standby player.
 */
public interface MediaPlayerControlProxy {

    HasValueChangeHandlers<CustomerMediaControllerRequest> getCustomerMediaControllerRequestHandler();

    void switchPlayerType(PlayerType playerType);

    void setAdMediaControllerId(String id);
}
