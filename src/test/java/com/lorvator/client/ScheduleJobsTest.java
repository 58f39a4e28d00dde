package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ScheduleJobsTest extends AppHostTest {

    @Test
    public void theScheduleListsTheEventsOfTheChosenDayAndStage() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ScheduleListFragment schedule = (ScheduleListFragment) AppHost.openFromDrawer(main, "Schedule");
        ListView events = schedule.getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(events, "Ada and the Engines") >= 0));
        assertEquals(-1, AppHost.rowWithText(events, "Babbage Quartet"));

        View page = schedule.getView();
        ((View) page.findViewById(R.id.daybar)).findViewById(R.id.buttonRight).performClick();
        page.findViewById(R.id.stagebar).findViewById(R.id.buttonRight).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(events, "Babbage Quartet") >= 0
                && AppHost.rowWithText(events, "Ada and the Engines") < 0));
    }
}
