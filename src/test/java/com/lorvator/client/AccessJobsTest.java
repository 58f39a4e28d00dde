/*
 * Drives the access steps that guard a channel page: an access code, a profile form, a login, and
 * a page shown first. Each is reached by tapping its page's row in the Channels list. openGated
 * builds the ActionsAccessActivity from the intent MainActivity started for a result. Robolectric
 * does not start that activity itself, so results are handed back with receiveResult. The
 * backend's recorded requests show which calls the app made. The last test parses a step list
 * directly.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvator.client.functional.networking.actions.AccessAction;
import com.lorvator.client.functional.networking.actions.AccessActionFactory;
import com.lorvator.client.functional.networking.actions.ActionsAccessActivity;
import com.lorvator.client.functional.networking.actions.LoginAccessAction;
import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

public class AccessJobsTest extends AppHostTest {

    @Test
    public void anAccessCodeIsCheckedAndTheBackendsRefusalKeepsThePageClosed() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ActivityController<ActionsAccessActivity> access = openGated(main, "Backstage pass");
        assertTrue(AppHost.runUntil(() -> access.get().findViewById(R.id.activate_btn) != null
                && access.get().findViewById(R.id.activate_btn).isShown()));
        ((EditText) access.get().findViewById(R.id.text_access_code)).setText("LETMEIN");
        access.get().findViewById(R.id.activate_btn).performClick();
        // Waits for the code's POST to reach the backend before the outcome is judged.
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.startsWith("POST /api/policyentitlement"))));
        // Gives the activity time to finish; the wait's result is ignored, and the next line
        // checks that it did not finish.
        AppHost.runUntil(() -> access.get().isFinishing());
        assertFalse(access.get().isFinishing());
        assertTrue(access.get().findViewById(R.id.activate_btn).isShown());
        // The gated page must not be shown behind the access screen.
        assertFalse(AppHost.shown(main) instanceof CustomPageWebviewFragment);
    }

    @Test
    public void aSentProfileFormCompletesTheStepAndThePageThenOpens() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        // Logs in first so that the profile step has a user whose profile it can load.
        AppHost.logIn();
        ActivityController<ActionsAccessActivity> access = openGated(main, "Members");
        assertTrue(AppHost.runUntil(() -> access.get().findViewById(R.id.update_profile_button) != null
                && host.backend.getRequests().stream().anyMatch(r -> r.startsWith("GET /api/userprofile"))));
        // Waits, without asserting, for the text Ada to appear in the form before it is sent.
        AppHost.runUntil(() -> AppHost.hasText(access.get().getWindow().getDecorView(), "Ada"));
        access.get().findViewById(R.id.update_profile_button).performClick();
        assertTrue(AppHost.runUntil(() -> access.get().isFinishing()));
        assertTrue(host.backend.getRequests().stream().anyMatch(r -> r.startsWith("POST /api/userprofile")));
        // Hands the access activity's result to MainActivity as if it had returned, which is what
        // leads to the page opening.
        Shadows.shadowOf(main.get()).receiveResult(access.get().getIntent(), Shadows.shadowOf(access.get()).getResultCode(),
                Shadows.shadowOf(access.get()).getResultIntent());
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof CustomPageWebviewFragment));
    }

    @Test
    public void aLoginStepOpensTheLoginScreenAndOnceLoggedInThePageOpens() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ActivityController<ActionsAccessActivity> access = openGated(main, "Crew");
        // The login step is started for a result by the access activity, not by MainActivity.
        Intent loginIntent = Shadows.shadowOf(access.get()).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        AppHost.signInWithFacebook();
        assertTrue(AppHost.runUntil(() -> login.get().isFinishing()));
        // Returning the login result to the access activity lets it finish its remaining steps.
        Shadows.shadowOf(access.get()).receiveResult(loginIntent, Shadows.shadowOf(login.get()).getResultCode(),
                Shadows.shadowOf(login.get()).getResultIntent());
        assertTrue(AppHost.runUntil(() -> access.get().isFinishing()));

        // With the steps done, the same row now opens the page with no access screen.
        assertOpensNow(main, "Crew");
    }

    @Test
    public void aPageStepShowsItsPageFirstAndClosingItEndsTheSteps() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ActivityController<ActionsAccessActivity> access = openGated(main, "Tour");
        assertTrue(AppHost.runUntil(() -> access.get().getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof CustomPageWebviewFragment));
        // Sends the close-button broadcast that the page's script bridge would send.
        LocalBroadcastManager.getInstance(access.get()).sendBroadcast(new Intent(Constants.JS_BRIDGE_CALLBACK_CLOSE_BTN));
        assertTrue(AppHost.runUntil(() -> access.get().isFinishing()));
        // Closing the page ends the steps with RESULT_OK.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(access.get()).getResultCode());
    }

    @Test
    public void aMalformedStepLeavesTheStepsAfterItInForce() throws Exception {
        // The first item is the malformed one. The assertion only checks that the login item after
        // it still yields a LoginAccessAction.
        Set<AccessAction> steps = AccessActionFactory.parseActions(new JSONArray(
                "[{\"action\":\"page\",\"availablePageId\":\"about\"},{\"action\":\"login\"}]"));
        assertTrue(steps.stream().anyMatch(step -> step instanceof LoginAccessAction));
    }

    /** Taps the channel row of a page whose steps are done: the page itself opens. */
    private static void assertOpensNow(ActivityController<MainActivity> main, String title) throws InterruptedException {
        // The list belongs to the fragment MainActivity shows, which after openGated is the
        // Channels list.
        ListView rows = AppHost.shown(main).getView().findViewById(R.id.menulist_listview);
        AppHost.tapRow(rows, title);
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof CustomPageWebviewFragment));
    }

    /** Taps the channel row of a gated page and starts the access screen MainActivity asks for. */
    private static ActivityController<ActionsAccessActivity> openGated(ActivityController<MainActivity> main, String title)
            throws InterruptedException {
        ListView rows = AppHost.openFromDrawer(main, "Channels").getView().findViewById(R.id.menulist_listview);
        AppHost.tapRow(rows, title);
        // peekNextStartedActivityForResult reads the intent without removing it from the started
        // list.
        Intent intent = Shadows.shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActionsAccessActivity.class, intent).setup();
    }
}
