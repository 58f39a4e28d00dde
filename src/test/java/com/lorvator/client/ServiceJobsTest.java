/*
 * Checks push notifications, page metrics, push-token registration and persisted analytics events
 * under Robolectric against the test backend. Push tests hand messages straight to the listener or
 * messaging service. tapTheNotification then fires the single posted notification and feeds the
 * resulting MainActivity intent back through newIntent, and the test checks which fragment is
 * shown. Token registration plants a token in the instance-id store by reflection before launch,
 * so the registration service started at launch finds it. The analytics test stops the activity
 * and polls the events file the SDK writes to the app's files directory.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvator.abfcm.LorvatorFcmMessagingService;
import com.lorvator.client.functional.networking.messaging.StreamMessagingListFragment;
import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.host.ShadowGoogleApiAvailability;
import com.lorvator.client.service.gcm.AirGcmListenerService;
import com.lorvator.client.service.gcm.RegistrationIntentService;
import com.lorvator.client.view.settings.SettingsPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServiceJobsTest extends AppHostTest {

    @Test
    public void aPushMessagePostsANotificationWhoseTapOpensTheInboxOrTheMessagesDeepLink() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AirGcmListenerService push = Robolectric.setupService(AirGcmListenerService.class);
        Bundle message = new Bundle();
        message.putString("message", "Doors open now");
        // A message without a deep link must open the messaging inbox when tapped.
        push.onMessageReceived("lorvator", message);
        // newIntent hands the tap's intent to the already running activity.
        main.newIntent(tapTheNotification(main));
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof StreamMessagingListFragment));

        // The same bundle now also carries a deep link, so this tap must open the linked article
        // instead.
        message.putString("deepLink", "https://campaign.lorvator.example/1/article/a2");
        // tapTheNotification insists on exactly one posted notification, so this second message
        // must leave only one listed.
        push.onMessageReceived("lorvator", message);
        main.newIntent(tapTheNotification(main));
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof ArticleDetailFragment));

        // Through Firebase, on a locked screen: the SDK takes the platform's intent and posts the notification.
        Shadows.shadowOf((KeyguardManager) main.get().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // The extras make up a notification message whose title the SDK puts on the notification
        // it posts. The assert below finds it by that title.
        Robolectric.setupService(LorvatorFcmMessagingService.class).handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "fcm-1").putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Encore at ten"));
        NotificationManager notifications = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // anyMatch is used because the earlier push notification may still be listed alongside
        // this one.
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Encore at ten".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
    }

    /** Taps the one notification posted, as the status bar does, and returns the intent it opens MainActivity with. */
    private static Intent tapTheNotification(ActivityController<MainActivity> main) throws Exception {
        NotificationManager notifications = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // Sending the content intent starts what it wraps. The shadow activity records each
        // started activity in order.
        posted.get(0).contentIntent.send();
        Intent open;
        // Skips any other started activities queued ahead of MainActivity. If the queue runs dry,
        // getNextStartedActivity gives null and the test fails on getComponent.
        do {
            open = Shadows.shadowOf(main.get()).getNextStartedActivity();
        } while (!open.getComponent().getClassName().equals(MainActivity.class.getName()));
        // The intent must carry this extra set to true for MainActivity to treat the launch as
        // coming from a push notification.
        assertTrue(open.getBooleanExtra("com.lorvator.client.source.gcm", false));
        return open;
    }

    @Test
    public void pageViewsReachTheMetricsEndpointAndTheSettingsPageOpens() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        // Login comes first, then a pause and resume cycle, before the drawer is used.
        main.pause().resume();
        assertTrue(AppHost.openFromDrawer(main, "Settings") instanceof SettingsPageFragment);
        // Runs work posted on the main looper with delays of up to two seconds before the
        // backend's metrics are polled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The stream page, shown at launch, must be reported as a pageView with availablePageId
        // stream.
        assertTrue(AppHost.runUntil(() -> host.backend.getMetrics().stream()
                .anyMatch(m -> "pageView".equals(m.get("metricName")) && "stream".equals(m.get("availablePageId")))));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void theStartAndEachNewPushTokenRegisterTheTokenWithTheBackend() throws Exception {
        // The token must be stored before launch, because launching is what starts the
        // registration service.
        givePushToken("push-token-1");
        ActivityController<MainActivity> main = host.launch();
        Intent started;
        do {
            started = Shadows.shadowOf(main.get()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        // Robolectric records started services without running them. The captured intent is built
        // into the intent service and handled by hand, which sends the first token to the backend.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).handleIntent();
        assertEquals(Arrays.asList("push-token-1"), host.backend.getPushTokens());

        // A NEW_TOKEN intent must register the second token after the first, so the backend keeps
        // both in order.
        Robolectric.setupService(LorvatorFcmMessagingService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-2"));
        assertEquals(Arrays.asList("push-token-1", "push-token-2"), host.backend.getPushTokens());
    }

    @Test
    public void aShownPageIsLoggedAsAFacebookContentViewButNoneUnderCoppa() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        // The property is set only while Settings opens. finally clears it so later tests do not
        // inherit it, and the stream page shown at launch was logged before it was set.
        System.setProperty("lorvator.env.coppaCompliance", "true");
        try {
            AppHost.openFromDrawer(main, "Settings");
        } finally {
            System.clearProperty("lorvator.env.coppaCompliance");
        }
        // Pausing and stopping the activity leads the SDK to write its queued events to the file
        // polled below.
        main.pause().stop();
        File persisted = new File(main.get().getFilesDir(), "AppEventsLogger.persistedevents");
        // The SDK queues events in order, so once the stream's view is persisted a settings view would be too.
        String[] events = {""};
        // The one-element array lets the lambda keep the last text read, so the assert after
        // runUntil checks that same text.
        assertTrue(AppHost.runUntil(() -> (events[0] = read(persisted)).contains("\"fb_content_id\":\"stream\"")));
        assertFalse(events[0].contains("\"fb_content_id\":\"settings\""));
    }

    /** The SDK's persisted events, whose JSON stands in the file as plain text. */
    private static String read(File file) {
        try {
            // ISO-8859-1 maps each byte to one char, so any bytes decode without error and the
            // JSON's ASCII keys still match.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            // A file not yet written reads as empty, so the caller's contains check fails and
            // runUntil keeps polling.
            return "";
        }
    }

    /** Google's service, which hands the device its token: it keeps the token where the SDK reads it. */
    private static void givePushToken(String token) throws Exception {
        FirebaseApp app = FirebaseApp.getInstance();
        // getDefaultSenderId is reached by reflection through the class name, with a null target
        // because the method is static.
        String senderId = (String) Class.forName("com.google.firebase.iid.Metadata")
                .getMethod("getDefaultSenderId", FirebaseApp.class).invoke(null, app);
        // The returned instance is dropped. The call is made so that the static store field read
        // next is filled in.
        FirebaseInstanceId.getInstance();
        Field storeField = FirebaseInstanceId.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(null);
        // saveToken is looked up on the store's runtime class and made accessible so the
        // reflective call is allowed.
        Method save = store.getClass().getMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        save.invoke(store, "", senderId, "*", token, "1");
    }
}
