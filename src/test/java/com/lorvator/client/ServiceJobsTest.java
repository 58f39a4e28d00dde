package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvator.client.functional.networking.messaging.StreamMessagingListFragment;
import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.service.gcm.AirGcmListenerService;
import com.lorvator.client.view.settings.SettingsPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServiceJobsTest extends AppHostTest {

    @Test
    public void aPushMessagePostsANotificationWhoseTapOpensTheInbox() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        Bundle message = new Bundle();
        message.putString("message", "Doors open now");
        Robolectric.setupService(AirGcmListenerService.class).onMessageReceived("lorvator", message);

        NotificationManager notifications = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Intent[] tap = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertTrue(open.getBooleanExtra("com.lorvator.client.source.gcm", false));
        main.newIntent(open);
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof StreamMessagingListFragment));
    }

    @Test
    public void pageViewsReachTheMetricsEndpointAndTheSettingsPageOpens() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        assertTrue(AppHost.openFromDrawer(main, "Settings") instanceof SettingsPageFragment);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(AppHost.runUntil(() -> host.backend.getMetrics().stream()
                .anyMatch(m -> "pageView".equals(m.get("metricName")) && "stream".equals(m.get("availablePageId")))));
    }
}
