/*
 * Stand-in for Google Cloud Messaging's GcmListenerService (play-services-gcm), which no registry
 * serves: a Service that hands the bundle of a received message, delivered as the intent's
 * extras with the sender in "from", to onMessageReceived.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
