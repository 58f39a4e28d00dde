package com.calbeto.pdk.smil.service.impl.server;

import com.calbeto.pdk.smil.service.api.shared.SMILServiceValue;

/**
 * Gets what a release request ended with.
 */
public interface Callback {

    void onSuccess(SMILServiceValue value);

    void onFailure(Throwable throwable);

    void onCancelled(SMILServiceValue value);
}
