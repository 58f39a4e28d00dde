/*
 * Replacement for android.support.v7.app.NotificationCompat, which the support library dropped
 * in version 28: its Builder is the support-v4 NotificationCompat.Builder.
 */
package android.support.v7.app;

import android.content.Context;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {

    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
