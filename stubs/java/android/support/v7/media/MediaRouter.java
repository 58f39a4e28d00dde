/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static final MediaRouter INSTANCE = new MediaRouter();

    private MediaRouter() {
    }

    public static MediaRouter getInstance(Context context) {
        return INSTANCE;
    }

    /** No route is ever found, so the callback is never called. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
    }

    public void removeCallback(Callback callback) {
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        public String getName() {
            return null;
        }

        public Bundle getExtras() {
            return null;
        }
    }
}
