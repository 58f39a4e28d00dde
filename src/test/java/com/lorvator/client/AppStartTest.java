package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void bootstrapFallsBackToTheBundledCampaignAndStartsMain() throws Exception {
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                "com.lorvator.client.firebaseinitprovider");
        ActivityController<BootstrapActivity> controller = Robolectric.buildActivity(BootstrapActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        android.support.v4.app.Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(shown);
        assertEquals(StreamListFragment.class, shown.getClass());
    }
}
