package com.lorvator.client.service.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasavan.android.restapp.SoiDataSyncManager;
import com.lorvator.client.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CampaignPackageSyncTest {

    /**
     * Holds one entry per hook call, in order; the waits below check its size to tell when each
     * sync has ended.
     */
    private final List<String> hooks = new ArrayList<>();

    private CampaignPackageSync sync() {
        CampaignPackageSync sync = new CampaignPackageSync() {
            @Override
            public void onCompleteHook() {
                hooks.add("complete");
            }

            @Override
            public void onErrorHook() {
                hooks.add("error");
            }
        };
        sync.setClientCode("lorvatorcc");
        return sync;
    }

    @Test
    public void aSyncCompletesAgainstTheBackendAndFailsWithoutIt() throws Exception {
        AppHost host = new AppHost();
        SoiDataSyncManager.getInstance().enqueueDownload(sync());
        assertTrue(AppHost.runUntil(() -> hooks.size() == 1));
        assertEquals("complete", hooks.get(0));

        host.backend.stop();
        SoiDataSyncManager.getInstance().enqueueDownload(sync());
        assertTrue(AppHost.runUntil(() -> hooks.size() == 2));
        assertEquals("error", hooks.get(1));
        host.stop();
    }
}
