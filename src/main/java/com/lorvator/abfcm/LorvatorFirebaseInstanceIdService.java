/*
 * Sends the device's Firebase registration token to the server each time Firebase reports a
 * refresh, together with the application's outer client code. The outcome is only logged, and an
 * IOException is printed and swallowed, so this method makes no second attempt.
 */
package com.lorvator.abfcm;

import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.service.ServerUtilities;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

public class LorvatorFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = LorvatorFirebaseInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.v(TAG, "jj onTokenRefresh ");

        String regToken = FirebaseInstanceId.getInstance().getToken();

        try {

            // Blocking network call, so it relies on the callback running off the main thread.
            boolean isSuccess = ServerUtilities
                .registerGcmTokenOnServer(regToken, LorvatorApplication.getInstance().getOuterClientCode());


            Log.v(TAG, " jj onTokenRefresh isSuccess " + isSuccess);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
