/*
 * Drives the schedule, My schedule and artists screens through a Robolectric-launched
 * MainActivity, backed by the test backend that AppHostTest exposes as host.backend. A test may
 * first edit that backend's articles or campaign pages. It then launches the activity, opens a
 * page from the drawer and polls with AppHost.runUntil, because the lists fill in asynchronously.
 * Day and stage are changed by clicking the buttonRight inside the daybar and stagebar views.
 * shownRow lays a ListView out at a fixed screen size so that its real child rows, with their
 * bookmark buttons, exist and can be clicked.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.view.DayBarView;

import org.greenrobot.greendao.query.LazyList;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleJobsTest extends AppHostTest {

    @Test
    public void theScheduleListsTheEventsOfTheChosenDayAndStage() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ScheduleListFragment schedule = (ScheduleListFragment) AppHost.openFromDrawer(main, "Schedule");
        ListView events = schedule.getListView();
        // Rows arrive asynchronously, so the test polls. The first day and first stage show e1's
        // act, and the second act is absent from them.
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(events, "Ada and the Engines") >= 0));
        assertEquals(-1, AppHost.rowWithText(events, "Babbage Quartet"));

        View page = schedule.getView();
        ((View) page.findViewById(R.id.daybar)).findViewById(R.id.buttonRight).performClick();
        // Both bars are stepped before the wait. The wait also requires the first act to be gone,
        // which proves the list was replaced rather than added to.
        page.findViewById(R.id.stagebar).findViewById(R.id.buttonRight).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(events, "Babbage Quartet") >= 0
                && AppHost.rowWithText(events, "Ada and the Engines") < 0));
    }

    @Test
    public void aLongDaysListIsClosedWhenTheNextDaysListReplacesIt() throws Exception {
        // Copies e1 twenty times onto the list shown first, so it is longer than the next day's
        // list. That size gap is what the wait at the end relies on.
        Map<String, Object> ada = host.backend.getArticles().stream().filter(event -> "e1".equals(event.get("primary_key"))).findFirst().get();
        for (int i = 1; i <= 20; i++) {
            // The HashMap copy is shallow, so each copy gets its own actions list below instead of
            // sharing e1's.
            Map<String, Object> event = new HashMap<>(ada);
            event.put("primary_key", "encore" + i);
            // Each copy is posted 60 * i seconds before the fixed time. For example, i = 1 gives
            // 1765925340 and i = 20 gives 1765924200, so the copies stay in order on the same
            // stage.
            event.put("meta", Map.of("name", "Main stage", "timePosted", 1765925400 - 60 * i));
            event.put("post", Map.of("text", "Encore " + i));
            event.put("actions", new ArrayList<>());
            host.backend.getArticles().add(event);
        }
        ActivityController<MainActivity> main = host.launch();
        ScheduleListFragment schedule = (ScheduleListFragment) AppHost.openFromDrawer(main, "Schedule");
        ListView events = schedule.getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(events, "Ada and the Engines") >= 0));
        // The fragment's private lazy list is read by reflection. The test needs the exact list
        // object that gets replaced so it can check afterwards that it was closed.
        Field shownList = ScheduleListFragment.class.getDeclaredField("articlePackageLazyList");
        shownList.setAccessible(true);
        LazyList<?> fridays = (LazyList<?>) shownList.get(schedule);
        // A greenDAO LazyList holds an open cursor while it backs the adapter.
        assertFalse(fridays.isClosed());

        schedule.getView().findViewById(R.id.daybar).findViewById(R.id.buttonRight).performClick();
        // Waits for the next list by its size alone, which reads no row of the old list.
        assertTrue(AppHost.runUntil(() -> events.getAdapter().getCount() < fridays.size()));
        // Once the next day's list is shown, the replaced list must have been closed rather than
        // left holding its cursor.
        assertTrue(fridays.isClosed());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDayIsChosenOnAScheduleWithoutStages() throws Exception {
        ((List<Map<String, Object>>) host.backend.getCampaign().get("availablePages"))
                .removeIf(page -> "scheduleStage".equals(page.get("menuLayout")));
        // All campaign pages whose menuLayout is scheduleStage were removed above, so the schedule
        // has no stages, yet the day bar must still step forward.
        ActivityController<MainActivity> main = host.launch();
        DayBarView daybar = AppHost.openFromDrawer(main, "Schedule").getView().findViewById(R.id.daybar);
        daybar.findViewById(R.id.buttonRight).performClick();
        // One click right from the first day lands on the day titled Saturday.
        assertEquals("Saturday", daybar.getTitleView().getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBookmarkedEventIsFollowedAndListedInMyScheduleUntilRemoved() throws Exception {
        // Moves e2's post time 86400 seconds later, so the second act is found only after stepping
        // the day bar. The two bookmarks therefore fall on different days, which is why My
        // schedule keeps its day bar at the end.
        host.backend.getArticles().stream().filter(event -> "e2".equals(event.get("primary_key")))
                .forEach(event -> ((Map<String, Object>) event.get("meta")).put("timePosted", 1765924800 + 86400));
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        ListFragment schedule = (ListFragment) AppHost.openFromDrawer(main, "Schedule");
        ListView events = schedule.getListView();
        AppHost.runUntil(() -> AppHost.rowWithText(events, "Ada and the Engines") >= 0);
        // shownRow is used so that the click reaches a row laid out inside the ListView.
        shownRow(events, "Ada and the Engines").findViewById(R.id.buttonBookmark).performClick();
        // The bookmark has reached the backend once some follow collection contains e1.
        assertTrue(AppHost.runUntil(() -> host.backend.getEventFollows().values().stream().anyMatch(followed -> followed.contains("e1"))));
        schedule.getView().findViewById(R.id.daybar).findViewById(R.id.buttonRight).performClick();
        schedule.getView().findViewById(R.id.stagebar).findViewById(R.id.buttonRight).performClick();
        AppHost.runUntil(() -> AppHost.rowWithText(events, "Babbage Quartet") >= 0);
        shownRow(events, "Babbage Quartet").findViewById(R.id.buttonBookmark).performClick();

        ListFragment mySchedule = (ListFragment) AppHost.openFromDrawer(main, "My schedule");
        ListView mine = mySchedule.getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(mine, "Ada and the Engines") >= 0));
        // Clicking the bookmark again from My schedule must remove e1 from every follow collection
        // and drop its row from the list.
        shownRow(mine, "Ada and the Engines").findViewById(R.id.buttonBookmark).performClick();
        assertTrue(AppHost.runUntil(() -> host.backend.getEventFollows().values().stream().noneMatch(followed -> followed.contains("e1"))));
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(mine, "Ada and the Engines") < 0));
        // The other day's bookmark can still be reached through the date bar.
        assertEquals(View.VISIBLE, mySchedule.getView().findViewById(R.id.daybar).getVisibility());
    }

    @Test
    public void theArtistsPageListsTheArtistsAToZWithTheSectionIndex() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ListView artists = ((ListFragment) AppHost.openFromDrawer(main, "Artists")).getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(artists, "Ada and the Engines") >= 0));
        // A-to-Z order puts the first act's row above the second's.
        assertTrue(AppHost.rowWithText(artists, "Ada and the Engines") < AppHost.rowWithText(artists, "Babbage Quartet"));
        int ada = AppHost.rowWithText(artists, "Ada and the Engines");
        int babbage = AppHost.rowWithText(artists, "Babbage Quartet");
        // Each row carries its own section letter. getView with a null convertView builds a fresh
        // row for that position.
        assertTrue(AppHost.hasText(artists.getAdapter().getView(ada, null, artists), "A"));
        assertTrue(AppHost.hasText(artists.getAdapter().getView(babbage, null, artists), "B"));
    }

    /** Lays the list out as the screen would and returns its row that shows the text. */
    static View shownRow(ListView list, String text) {
        // Exact 1080 by 1920 specs give the ListView a size, so layout creates its child rows.
        // Only rows that fit that height become children, so a row further down would not be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // Reaching here means no laid-out child shows the text, which fails the calling test.
        throw new AssertionError("no row shows " + text);
    }
}
