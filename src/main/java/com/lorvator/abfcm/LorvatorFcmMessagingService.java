package com.lorvator.abfcm;

import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.service.ServerUtilities;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

public class LorvatorFcmMessagingService extends FirebaseMessagingService {

    private static final String TAG = LorvatorFcmMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        //Displaying data in log
        //It is optional
        Log.v(TAG, TAG + " jj onMessageReceived " + remoteMessage);

        // The data map holds the payload's key-value pairs; it is empty when only a notification
        // was sent.
        Map<String, String> data = remoteMessage.getData();
        String from = remoteMessage.getFrom();
        // Null when the message carries no notification payload.
        RemoteMessage.Notification  notification = remoteMessage.getNotification();

    }

    /**
     * The SDK hands a new token here, no longer to LorvatorFirebaseInstanceIdService, and it is
     * registered as onTokenRefresh registers one.
     */
    @Override
    public void onNewToken(String token) {
        Log.v(TAG, TAG + " jj onNewToken ");
        try {
            ServerUtilities.registerGcmTokenOnServer(token, LorvatorApplication.getInstance().getOuterClientCode());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
