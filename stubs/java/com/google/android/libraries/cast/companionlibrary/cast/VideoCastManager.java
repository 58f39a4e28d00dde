/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;

public class VideoCastManager {

    private static VideoCastManager instance;

    private VideoCastManager() {
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (instance == null) {
            instance = new VideoCastManager();
        }
        return instance;
    }

    public static VideoCastManager getInstance() {
        return instance;
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
    }

    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }

    public void checkConnectivity() {
    }

    public void startVideoCastControllerActivity(Activity activity, Bundle mediaInfo, int position, boolean shouldStart) {
    }
}
