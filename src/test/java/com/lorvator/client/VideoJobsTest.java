package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.modularpage.ModularPageFragment;
import com.lorvator.client.videostream.VideoStreamFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class VideoJobsTest extends AppHostTest {

    @Test
    public void videoListsShowTheVideosAndAModularPageItsChildRows() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        VideoStreamFragment videos = (VideoStreamFragment) AppHost.openFromDrawer(main, "Videos");
        ListView list = videos.getView().findViewById(android.R.id.list);
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(list, "Opening night") >= 0
                && AppHost.rowWithText(list, "Backstage, the full set") >= 0));

        ModularPageFragment showcase = (ModularPageFragment) AppHost.openFromDrawer(main, "Showcase");
        RecyclerView rows = showcase.getView().findViewById(R.id.modular_container_rv);
        assertTrue(AppHost.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5));
    }
}
