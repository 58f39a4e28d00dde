/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.Locale;

public class CastConfiguration {

    public static final int NEXT_PREV_VISIBILITY_POLICY_ALWAYS = 3;
    public static final int NOTIFICATION_ACTION_PLAY_PAUSE = 1;
    public static final int NOTIFICATION_ACTION_DISCONNECT = 5;
    public static final int NOTIFICATION_ACTION_REWIND = 3;

    private CastConfiguration() {
    }

    public static class Builder {
        public Builder(String applicationId) {
        }

        public Builder enableAutoReconnect() {
            return this;
        }

        public Builder enableCaptionManagement() {
            return this;
        }

        public Builder enableDebug() {
            return this;
        }

        public Builder enableLockScreen() {
            return this;
        }

        public Builder enableNotification() {
            return this;
        }

        public Builder enableWifiReconnection() {
            return this;
        }

        public Builder setCastControllerImmersive(boolean immersive) {
            return this;
        }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            return this;
        }

        public Builder addNotificationAction(int action, boolean showInCompact) {
            return this;
        }

        public Builder setForwardStep(int seconds) {
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration();
        }
    }
}
