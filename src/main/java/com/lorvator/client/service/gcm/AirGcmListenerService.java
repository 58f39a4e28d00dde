/*
 * Receives push messages and turns each one into a status-bar notification that opens
 * MainActivity. onMessageReceived reads the "message" and "deepLink" keys and passes them, with
 * the whole payload, to putNotificationToStatusBar. That method builds the tap intent, a back
 * stack and the notification itself. buildWithSound then either plays a sound file named in the
 * payload from the app's assets or sets the default notification sound. All notifications share
 * one id, so a new message replaces the one already shown.
 */
package com.lorvator.client.service.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.BootstrapActivity;
import com.lorvator.client.MainActivity;
import com.lorvator.client.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;

public class AirGcmListenerService extends GcmListenerService {

    private static final String TAG = "AirGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Either key may be absent, giving null. A null message or deep link is passed on as it
        // is.
        String message = data.getString("message");
        String deepLink = data.getString("deepLink");
        Log.v(TAG, "jjj onMessageReceived " + message);
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "deepLink: " + deepLink);

        // Topic and direct messages are handled the same way; both branches fall through to the
        // notification.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }
        putNotificationToStatusBar(this, message, deepLink, data);
    }

    public int getNotificationIcon() {
        // From Lollipop onward a dedicated notification drawable is used; earlier versions fall
        // back to the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification : R.drawable.ic_launcher;
    }

    public String getSenderId(){
        return LorvatorApplication.getInstance().getString(R.string.gcm_sender_id);
    }

    public String getAppName(){
        return LorvatorApplication.getInstance().getString(R.string.app_name);
    }

    private void putNotificationToStatusBar(Context context, String message, String deepLink, Bundle allData) {
        int icon = getNotificationIcon();
        long when = System.currentTimeMillis();

        Intent notificationIntent;
        notificationIntent = new Intent(context, MainActivity.class);
        // The gcm flag, deep link and message travel as extras so MainActivity can tell it was
        // opened from a notification.
        notificationIntent.putExtra("com.lorvator.client.source.gcm", true);
        notificationIntent.putExtra("deepLink", deepLink);
        notificationIntent.putExtra("message", message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(LorvatorApplication.getInstance());
        // Places BootstrapActivity's parent chain under MainActivity, so Back from the opened
        // screen follows that synthesized stack.
        taskStackBuilder.addParentStack(BootstrapActivity.class);
        taskStackBuilder.addNextIntent(notificationIntent);

        // Request code 0 is reused for every message. FLAG_UPDATE_CURRENT replaces the extras of
        // any pending intent still held, and FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        CharSequence contentTitle = getAppName();

        android.support.v7.app.NotificationCompat.Builder notifyBuilder = new android.support.v7.app.NotificationCompat.Builder(context);
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setTicker(contentTitle);
        notifyBuilder.setContentTitle(contentTitle);
        notifyBuilder.setContentText(message);
        notifyBuilder.setSmallIcon(icon);
        notifyBuilder.setStyle(new android.support.v4.app.NotificationCompat.InboxStyle());
        notifyBuilder.setPriority(android.support.v4.app.NotificationCompat.PRIORITY_DEFAULT);
        notifyBuilder.setCategory(android.support.v4.app.NotificationCompat.CATEGORY_PROMO);
        notifyBuilder.setContentIntent(pendingIntent);
        notifyBuilder.setOngoing(false);
        notifyBuilder.setNumber(1);
        notifyBuilder.setVisibility(android.support.v4.app.NotificationCompat.VISIBILITY_PUBLIC);

        // Runs before build, so a default sound set here becomes part of the built notification.
        buildWithSound(notifyBuilder, allData);

        notifyBuilder.setColor(context.getResources().getColor(R.color.DeepSkyBlue));

        // The LED color is given as a hex string; the light stays on for 1597 ms and off for 2682
        // ms per cycle.
        notifyBuilder.setLights(Color.parseColor("#61dafd"), 1597, 2682);

        Notification n = notifyBuilder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 means notify replaces the previous notification from this service rather than
        // stacking a new one.
        int notification_id = (int) 0;
        notificationManager.notify(notification_id, n);
    }

    /**
     * With a null payload no sound is set at all. With a non-empty "sound" path, the asset is
     * played at once through its own MediaPlayer and the builder gets no sound. Otherwise the
     * default notification tone is set.
     */
    private void buildWithSound(android.support.v7.app.NotificationCompat.Builder notifyBuilder, Bundle allData) {
        if (allData != null) {
            String soundFileRelativePath = allData.getString("sound", null);
            if (!TextUtils.isEmpty(soundFileRelativePath)){
                // the payload sound is played from the assets directly, not set on the builder
                Log.v(TAG, "AirGcmListenerService jj sound " + soundFileRelativePath);
                MediaPlayer player = new MediaPlayer();
                AssetFileDescriptor file = null;
                try {
                    file = getAssets().openFd(soundFileRelativePath);
                    player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    player.prepare();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Each message's player frees itself once playback finishes.
                            mp.release();
                        }
                    });
                    player.start();
                } catch (IOException e) {
                    Log.e(TAG, "AirGcmListenerService buildWithSound sound has not been played for notification e " + e + " message " + e.getMessage());
                    // On a missing or unreadable asset the player is released here, and the
                    // notification still posts without sound.
                    player.release();
                } finally {
                    // The asset descriptor is closed on every path; MediaPlayer allows this once
                    // setDataSource has returned.
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } else {
                notifyBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
    }
}
