package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.brasavan.android.restapp.SoiApplicationEnv;
import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.host.HostApplication;
import com.lorvator.service.model.ArticlePackageDao;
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
        System.clearProperty("lorvator.env.enable_simulator");
    }

    /** A simulator build: its settings have the simulator on from the start. */
    public static class SimulatorBuild extends HostApplication {
        @Override
        public void onCreate() {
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
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(simulator.getListView(), "Lorvator Live") >= 0));
        simulator.getView().performLongClick();
        AppHost.runUntil(() -> fragments.findFragmentByTag("SelectHosts") != null);
        AlertDialog hosts = (AlertDialog) ((SimulatorFragment.SelectHostDialogFragment) fragments.findFragmentByTag("SelectHosts")).getDialog();
        ListView hostList = hosts.getListView();
        hostList.performItemClick(hostList.getAdapter().getView(1, null, hostList), 1, 1);
        assertEquals("127.0.0.1", SoiApplicationEnv.getInstance().getHostName());

        type(simulator, "nowhere");
        assertTrue(AppHost.runUntil(() -> fragments.findFragmentByTag(SimulatorFragment.DIALOG_TAG) instanceof SimulatorFragment.AlertDialogFragment));
        AppHost.runUntil(() -> Shadows.shadowOf(bootstrap.get()).getNextStartedActivity() != null);

        ActivityController<BootstrapActivity> again = Robolectric.buildActivity(BootstrapActivity.class).setup();
        type((SimulatorFragment) again.get().getSupportFragmentManager().findFragmentById(R.id.bootstrap_frame), "winter");
        assertTrue(AppHost.runUntil(() -> Shadows.shadowOf(again.get()).getNextStartedActivity() != null));
        assertEquals("wintercc", LorvatorApplication.getInstance().getUserPreferenceString("couponCode", null));
        assertEquals("Lorvator Winter", LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getName());
        assertEquals(1, LorvatorApplication.getSession().getArticlePackageDao().queryBuilder()
                .where(ArticlePackageDao.Properties.RemotePrimaryKey.eq("w1")).count());
    }

    @Test
    public void theRightDrawerSyncsAChildCampaign() throws Exception {
        ListView children = host.launch().get().findViewById(R.id.right_drawer);
        int row = AppHost.rowWithText(children, "Lorvator Winter");
        children.performItemClick(children.getAdapter().getView(row, null, children), row, children.getItemIdAtPosition(row));
        assertTrue(AppHost.runUntil(() -> LorvatorApplication.getSession().getCampaignPackageDao().queryBuilder()
                .where(CampaignPackageDao.Properties.ClientCode.eq("wintercc")).count() == 1));
    }

    private static void type(SimulatorFragment simulator, String code) {
        ((EditText) simulator.getView().findViewById(R.id.textAppCode)).setText(code);
        simulator.getView().findViewById(R.id.buttonGo).performClick();
    }
}
