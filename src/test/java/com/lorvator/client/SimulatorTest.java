/*
 * Exercises the simulator screen that BootstrapActivity shows, where a campaign is chosen by typed
 * code or by preset and the backend host is picked. It also checks that the right drawer syncs a
 * child campaign. SimulatorBuild switches the simulator on through a system property before the
 * application's onCreate runs, and the @After method clears that property so other tests start
 * without it. Tests poll with AppHost.runUntil, read the chosen campaign back through
 * LorvatorApplication, and build each next activity by hand from the intent Robolectric recorded.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.brasavan.android.restapp.SoiApplicationEnv;
import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.host.HostApplication;
import com.lorvator.service.model.CampaignPackageDao;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class SimulatorTest extends AppHostTest {

    @After
    public void leaveTheSimulator() {
        // Clearing the property in @After keeps it from leaking into tests that run with the
        // default application.
        System.clearProperty("lorvator.env.enable_simulator");
    }

    /** A simulator build: its settings have the simulator on from the start. */
    public static class SimulatorBuild extends HostApplication {
        @Override
        public void onCreate() {
            // The property must be set before super.onCreate so the settings already see the
            // simulator as on.
            System.setProperty("lorvator.env.enable_simulator", "true");
            super.onCreate();
        }
    }

    @Test
    @Config(application = SimulatorBuild.class)
    public void aTypedCodeSwitchesToItsCampaignAnUnknownOneIsRefusedAndTheHostPickerSwitchesTheHost() throws Exception {
        ActivityController<BootstrapActivity> bootstrap = Robolectric.buildActivity(BootstrapActivity.class).setup();
        FragmentManager fragments = bootstrap.get().getSupportFragmentManager();
        SimulatorFragment simulator = (SimulatorFragment) fragments.findFragmentById(R.id.bootstrap_frame);
        // The presets list fills asynchronously, so the test waits for the default preset's row
        // first.
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(simulator.getListView(), "Lorvator Live") >= 0));
        // A long click on the fragment's view opens the host picker, added under the SelectHosts
        // tag.
        simulator.getView().performLongClick();
        AppHost.runUntil(() -> fragments.findFragmentByTag("SelectHosts") != null);
        AlertDialog hosts = (AlertDialog) ((SimulatorFragment.SelectHostDialogFragment) fragments.findFragmentByTag("SelectHosts")).getDialog();
        ListView hostList = hosts.getListView();
        // Choosing row 1 must switch the environment's host name to the local address where the
        // test backend listens.
        hostList.performItemClick(hostList.getAdapter().getView(1, null, hostList), 1, 1);
        assertEquals("127.0.0.1", SoiApplicationEnv.getInstance().getHostName());

        // An unknown code must bring up the simulator's alert dialog under DIALOG_TAG.
        type(simulator, "nowhere");
        assertTrue(AppHost.runUntil(() -> fragments.findFragmentByTag(SimulatorFragment.DIALOG_TAG) instanceof SimulatorFragment.AlertDialogFragment));
        AppHost.runUntil(() -> Shadows.shadowOf(bootstrap.get()).getNextStartedActivity() != null);

        // A fresh BootstrapActivity accepts a known code. The activity it starts is kept so
        // MainActivity can be built from that same intent.
        ActivityController<BootstrapActivity> again = Robolectric.buildActivity(BootstrapActivity.class).setup();
        type((SimulatorFragment) again.get().getSupportFragmentManager().findFragmentById(R.id.bootstrap_frame), "winter");
        Intent[] next = new Intent[1];
        assertTrue(AppHost.runUntil(() -> (next[0] = Shadows.shadowOf(again.get()).getNextStartedActivity()) != null));
        // Typing winter must store wintercc as the couponCode preference and make the winter
        // campaign the active outer campaign.
        assertEquals("wintercc", LorvatorApplication.getInstance().getUserPreferenceString("couponCode", null));
        assertEquals("Lorvator Winter", LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.startsWith("GET /api/search-items"))));
        // A one-element array lets the anonymous receiver count the media-update broadcasts.
        int[] updates = {0};
        LocalBroadcastManager.getInstance(main.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA"));
        // the page opened again asks for its stream, and that answer is the last one the app takes
        ListFragment page = (ListFragment) AppHost.openFromDrawer(main, "Winter news");
        // Two videostream requests for wintercc and at least one media update must have happened
        // before the page's rows are checked.
        assertTrue(AppHost.runUntil(() -> updates[0] > 0
                && host.backend.getRequests().stream().filter(r -> r.startsWith("GET /api/videostream {clientCode=wintercc")).count() == 2));
        assertTrue(AppHost.rowWithText(page.getListView(), "Winter tickets are on sale") >= 0);
    }

    @Test
    @Config(application = SimulatorBuild.class)
    public void eachPresetLoadsItsCampaign() throws Exception {
        // The winter preset runs first and the default second, so the second pass has to switch
        // the campaign back.
        for (String preset : new String[] {"Lorvator Winter", "Lorvator Live"}) {
            ActivityController<BootstrapActivity> bootstrap = Robolectric.buildActivity(BootstrapActivity.class).setup();
            ListView presets = ((SimulatorFragment) bootstrap.get().getSupportFragmentManager().findFragmentById(R.id.bootstrap_frame)).getListView();
            AppHost.tapRow(presets, preset);
            // the campaign is active and the launcher goes on from the simulator to its first step
            assertTrue(AppHost.runUntil(() -> LorvatorApplication.getInstance().getUserPreferenceString("couponCode", null) != null
                    && preset.equals(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getName())
                    && (!(bootstrap.get().getSupportFragmentManager().findFragmentById(R.id.bootstrap_frame) instanceof SimulatorFragment)
                    || Shadows.shadowOf(bootstrap.get()).peekNextStartedActivity() != null)));
        }
    }

    @Test
    public void theRightDrawerSyncsAChildCampaign() throws Exception {
        // The right drawer lists child campaigns. Clicking the winter row passes the row's own id,
        // as a real tap would.
        ListView children = host.launch().get().findViewById(R.id.right_drawer);
        int row = AppHost.rowWithText(children, "Lorvator Winter");
        children.performItemClick(children.getAdapter().getView(row, null, children), row, children.getItemIdAtPosition(row));
        // Exactly one stored CampaignPackage row must carry the wintercc client code, so the sync
        // adds no duplicate.
        assertTrue(AppHost.runUntil(() -> LorvatorApplication.getSession().getCampaignPackageDao().queryBuilder()
                .where(CampaignPackageDao.Properties.ClientCode.eq("wintercc")).count() == 1));
    }

    /**
     * Fills the app-code field and presses Go, as a user would.
     */
    private static void type(SimulatorFragment simulator, String code) {
        ((EditText) simulator.getView().findViewById(R.id.textAppCode)).setText(code);
        simulator.getView().findViewById(R.id.buttonGo).performClick();
    }
}
