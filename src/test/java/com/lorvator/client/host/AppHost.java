package com.lorvator.client.host;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.lorvator.client.BootstrapActivity;
import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.MainActivity;
import com.lorvator.client.R;
import com.lorvator.client.SessionLoginFragment;
import com.lorvator.standin.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: the backend stand-in on loopback, the app pointed at it, the
 * providers a device starts with the app, and the launcher's hand-over to MainActivity.
 */
public class AppHost {

    public final BackendStandIn backend;

    public AppHost() throws Exception {
        this(0);
    }

    /**
     * With port 0 the stand-in takes a free port; any other port is the one the app's shipped
     * settings name.
     */
    public AppHost(int port) throws Exception {
        backend = new BackendStandIn(port, "stubs/server/backend.json");
        backend.start();
        try {
            backend.startLegacyHost(80);
        } catch (java.io.IOException e) {
            System.out.println("stand-in: the legacy stream host's port 80 is not free here: " + e);
        }
        System.setProperty("lorvator.env.port", String.valueOf(backend.getPort()));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lorvator.client.firebaseinitprovider");
        Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
    }

    public void stop() {
        backend.stop();
        System.clearProperty("lorvator.env.port");
    }

    /**
     * Runs the main looper, with the sync thread's work landing on it, until the condition
     * holds or ten seconds pass; returns whether it held.
     */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public ActivityController<MainActivity> launch() throws InterruptedException {
        return launch(null);
    }

    /**
     * Launches BootstrapActivity with the intent, as an app link opens it, passes its steps as a
     * user does (touching a page step, closing the login step) and returns the MainActivity it
     * hands over to, set up. The steps passed are in {@link #stepsShown}.
     */
    public ActivityController<MainActivity> launch(Intent intent) throws InterruptedException {
        final ActivityController<BootstrapActivity> bootstrap = Robolectric.buildActivity(BootstrapActivity.class, intent).setup();
        final Intent[] next = new Intent[1];
        stepsShown.clear();
        runUntil(() -> {
            if ((next[0] = Shadows.shadowOf(bootstrap.get()).getNextStartedActivity()) != null) {
                return true;
            }
            Fragment step = bootstrap.get().getSupportFragmentManager().findFragmentById(R.id.bootstrap_frame);
            if (step != null && step.getView() != null && !stepsShown.contains(step)) {
                stepsShown.add(step);
                if (step instanceof SessionLoginFragment) {
                    step.getView().findViewById(R.id.buttonClose).performClick();
                } else {
                    MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
                    step.getView().findViewById(R.id.custom_page_webview).dispatchTouchEvent(touch);
                }
            }
            return false;
        });
        if (next[0] == null) {
            throw new AssertionError("BootstrapActivity started nothing");
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    public final List<Fragment> stepsShown = new ArrayList<>();

    /**
     * Facebook's sign-in, which can't be had here, answers as the SDK would: its current access
     * token and profile, for the user the stand-in's data names 501.
     */
    public static void signInWithFacebook() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-501", FacebookSdk.getApplicationId(), "501",
                null, null, AccessTokenSource.TEST_USER, null, null, null));
        Profile.setCurrentProfile(new Profile("501", "Ada", null, "Lovelace", "Ada Lovelace", null));
    }

    /** Signs in and has the app take the profile, as its login screen's tracker does. */
    public static void logIn() throws InterruptedException {
        signInWithFacebook();
        LorvatorApplication.getInstance().getUserManager().updateFacebookUser(Profile.getCurrentProfile());
        if (!runUntil(() -> LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted())) {
            throw new AssertionError("the user was not logged in");
        }
    }

    /** The page MainActivity shows. */
    public static Fragment shown(ActivityController<MainActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Taps the left drawer's row with this title, once the drawer lists it, and returns the page
     * MainActivity then shows.
     */
    public static Fragment openFromDrawer(ActivityController<MainActivity> main, String title) throws InterruptedException {
        ListView menu = main.get().findViewById(R.id.left_drawer).findViewById(R.id.menulist_listview);
        int[] row = {-1};
        runUntil(() -> (row[0] = rowWithText(menu, title)) >= 0);
        Fragment before = shown(main);
        menu.performItemClick(menu.getAdapter().getView(row[0], null, menu), row[0], menu.getItemIdAtPosition(row[0]));
        runUntil(() -> shown(main) != before && shown(main).getView() != null);
        return shown(main);
    }

    /** Taps the list's row that shows this text, once the list shows it. */
    public static void tapRow(ListView rows, String text) throws InterruptedException {
        int[] row = {-1};
        if (!runUntil(() -> (row[0] = rowWithText(rows, text)) >= 0)) {
            throw new AssertionError("no row shows " + text);
        }
        rows.performItemClick(rows.getAdapter().getView(row[0], null, rows), row[0], rows.getItemIdAtPosition(row[0]));
    }

    /** The position of the list's row that shows this text, or -1. */
    public static int rowWithText(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
