/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public interface VideoCastConsumer {

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onDisconnected();

    void onFailed(int resourceId, int statusCode);

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onCastAvailabilityChanged(boolean castPresent);
}
