/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl implements VideoCastConsumer {

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectivityRecovered() {
    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {
    }
}
