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

    @Test
    public void aBookmarkedEventIsFollowedAndListedInMyScheduleUntilRemoved() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        ListView events = ((ListFragment) AppHost.openFromDrawer(main, "Schedule")).getListView();
        AppHost.runUntil(() -> AppHost.rowWithText(events, "Ada and the Engines") >= 0);
        shownRow(events, "Ada and the Engines").findViewById(R.id.buttonBookmark).performClick();
        assertTrue(AppHost.runUntil(() -> host.backend.getEventFollows().values().stream().anyMatch(followed -> followed.contains("e1"))));

        ListView mine = ((ListFragment) AppHost.openFromDrawer(main, "My schedule")).getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(mine, "Ada and the Engines") >= 0));
        shownRow(mine, "Ada and the Engines").findViewById(R.id.buttonBookmark).performClick();
        assertTrue(AppHost.runUntil(() -> host.backend.getEventFollows().values().stream().noneMatch(followed -> followed.contains("e1"))));
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(mine, "Ada and the Engines") < 0));
    }

    @Test
    public void theArtistsPageListsTheArtistsAToZWithTheSectionIndex() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ListView artists = ((ListFragment) AppHost.openFromDrawer(main, "Artists")).getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(artists, "Ada and the Engines") >= 0));
        assertTrue(AppHost.rowWithText(artists, "Ada and the Engines") < AppHost.rowWithText(artists, "Babbage Quartet"));
        int ada = AppHost.rowWithText(artists, "Ada and the Engines");
        int babbage = AppHost.rowWithText(artists, "Babbage Quartet");
        assertTrue(AppHost.hasText(artists.getAdapter().getView(ada, null, artists), "A"));
        assertTrue(AppHost.hasText(artists.getAdapter().getView(babbage, null, artists), "B"));
    }

    /** Lays the list out as the screen would and returns its row that shows the text. */
    static View shownRow(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
