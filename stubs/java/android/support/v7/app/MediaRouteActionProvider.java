/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    /** Without a device the cast button stays hidden. */
    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return false;
    }
}
