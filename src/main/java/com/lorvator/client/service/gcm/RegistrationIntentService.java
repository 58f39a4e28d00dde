/*
 * Runs on the IntentService worker thread. It fetches the current Firebase instance-ID token and,
 * when there is one, sends it with the application's outer client code to the backend through
 * ServerUtilities. A missing token ends the work quietly, and a failed send is only logged as a
 * warning.
 */
package com.lorvator.client.service.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.service.ServerUtilities;

import java.io.IOException;

/**
 * Gets this device's push token and registers it with the backend, off the main thread.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.v(TAG, TAG + " jj push token " + token);
        // A null token means none is available yet, so nothing is sent; a later start of this
        // service can try again.
        if (token == null) {
            return;
        }
        try {
            // The IOException is caught and logged but not retried, so the intent ends either way
            // and the token stays unregistered until this service runs again.
            ServerUtilities.registerGcmTokenOnServer(token, LorvatorApplication.getInstance().getOuterClientCode());
        } catch (IOException e) {
            Log.w(TAG, TAG + " token not registered " + e);
        }
    }
}
