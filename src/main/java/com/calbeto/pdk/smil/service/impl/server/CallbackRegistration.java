package com.calbeto.pdk.smil.service.impl.server;

/**
 * A release request in progress, which can be cancelled.
 */
public interface CallbackRegistration {
    void cancel();
}
