/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.app.Activity;
import android.view.MenuItem;

public class IntroductoryOverlay {

    private IntroductoryOverlay() {
    }

    public void show() {
    }

    public void remove() {
    }

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    public static class Builder {
        public Builder(Activity activity) {
        }

        public Builder setMenuItem(MenuItem menuItem) {
            return this;
        }

        public Builder setTitleText(int titleResId) {
            return this;
        }

        public Builder setSingleTime() {
            return this;
        }

        public Builder setOnDismissed(OnOverlayDismissedListener listener) {
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay();
        }
    }
}
