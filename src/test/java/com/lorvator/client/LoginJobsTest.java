/*
 * Covers the login gate. A like tapped while signed out starts LoginActivity, and a Facebook
 * answer stores the user and closes login with RESULT_OK. Logging out from Settings makes the next
 * like ask for login again, and a system property turns login off so the like is refused with a
 * toast. The like helper is the shared probe: it returns the activity the tap started, or null
 * when none was started.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends AppHostTest {

    @After
    public void leaveTheSettings() {
        // Runs after each test so the disabled-login property set by one test does not carry into
        // later tests in the same JVM.
        System.clearProperty("lorvator.env.disable_login");
    }

    @Test
    public void aGatedActionOpensLoginWhichTakesFacebooksAnswerStoresTheUserAndClosesWithItsResult() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        // Login is built from the intent the like started, so it gets the same extras the app gave
        // it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, like(main)).setup();
        AppHost.signInWithFacebook();
        assertTrue(AppHost.runUntil(() -> login.get().isFinishing()));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login.get()).getResultCode());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
        // The user token and role are kept in the default shared preferences.
        assertEquals("user-501", prefs.getString("userToken", null));
        assertEquals("standard", prefs.getString("role", null));

        // A second like starts nothing, because the stored user now passes the gate. The next wait
        // shows the like reached the backend instead.
        assertEquals(null, like(main));
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.contains("type=like"))));
    }

    @Test
    public void loggingOutClearsTheUserAndTheNextGatedActionAsksForLoginAgain() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        // The login's user requests still on their way answer before the user logs out.
        Thread.sleep(500);
        AppHost.runUntil(() -> true);
        ViewGroup settings = (ViewGroup) AppHost.openFromDrawer(main, "Settings").getView();
        assertTrue(AppHost.hasText(settings, "User: Signed in") && AppHost.hasText(settings, "Log out"));
        // The log-out entry is taken as the last child of the settings view and clicked by
        // position.
        settings.getChildAt(settings.getChildCount() - 1).performClick();
        // Logging out starts LoginActivity, which is built here from that intent so it runs its
        // part of the log-out.
        Robolectric.buildActivity(LoginActivity.class, Shadows.shadowOf(main.get()).getNextStartedActivity()).setup();
        LoginManager.getInstance().logOut();
        // Waits until the app's user no longer permits social interaction.
        assertTrue(AppHost.runUntil(() -> !LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()));
        AppHost.openFromDrawer(main, "News");
        assertEquals(LoginActivity.class.getName(), like(main).getComponent().getClassName());
    }

    @Test
    public void withLoginDisabledAGatedActionIsRefused() throws Exception {
        // Set before launch so the app already sees login as disabled when it starts.
        System.setProperty("lorvator.env.disable_login", "true");
        ActivityController<MainActivity> main = host.launch();
        assertEquals(null, like(main));
        assertEquals("Login disabled. Not logged in", ShadowToast.getTextOfLatestToast());
    }

    /** Taps like on the first article of the stream; returns the activity that this started. */
    private static Intent like(ActivityController<MainActivity> main) throws InterruptedException {
        // Waits for the first article's row to appear before building it, so the tap never lands
        // on an empty list.
        ListView news = ((ListFragment) AppHost.shown(main)).getListView();
        AppHost.runUntil(() -> AppHost.rowWithText(news, "Doors open at six") >= 0);
        View row = news.getAdapter().getView(AppHost.rowWithText(news, "Doors open at six"), null, news);
        row.findViewById(R.id.buttonLike).performClick();
        // Robolectric returns null here when the click started no activity.
        return Shadows.shadowOf(main.get()).getNextStartedActivity();
    }
}
