/*
 * Starts a playlist request for a release URL, returning a registration that can cancel it, and
 * exposes the service's Lifecycle.
 */
package com.calbeto.pdk.smil.service.api.shared;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.pdk.smil.service.impl.server.Callback;
import com.calbeto.pdk.smil.service.impl.server.CallbackRegistration;
import java.net.URL;

/**
 * Gets the playlist of a release URL.
 */
public interface SMILService {

    CallbackRegistration get(URL releaseURI, Callback callback);

    Lifecycle getLifecycle();
}
