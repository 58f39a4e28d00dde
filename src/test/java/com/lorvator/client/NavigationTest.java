/*
 * Walks one session through the app's navigation. It covers the Live entry with its overlay dialog
 * and tabs, a channel row opening a stream and back again, and an external menu row handing a URL
 * to the system browser. It ends with the red-dot button on the nav bar opening messaging. The tap
 * helper picks a bar entry by its text.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvator.client.functional.networking.messaging.StreamMessagingListFragment;
import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.view.NavigationBarView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NavigationTest extends AppHostTest {

    @Test
    public void tabsMenuRowsTheOverlayTheRedDotAndExternalPagesLeadWhereTheCampaignSays() throws Exception {
        ActivityController<MainActivity> main = host.launch();

        Fragment live = AppHost.openFromDrawer(main, "Live");
        assertEquals(StreamListFragment.class, live.getClass());
        // Opening Live shows an overlay dialog, which is dismissed so the tab bar can be used.
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        overlay.dismiss();
        tap(live.getView().findViewById(R.id.primaryTabbar), "Live photos");
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof StreamGalleryFragment));
        tap(AppHost.shown(main).getView().findViewById(R.id.primaryTabbar), "Live news");
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof StreamListFragment));
        // The latest dialog is still the first one, so switching tabs and coming back to Live news
        // did not show the overlay again.
        assertEquals(overlay, ShadowDialog.getLatestDialog());

        Fragment channels = AppHost.openFromDrawer(main, "Channels");
        ListView rows = channels.getView().findViewById(R.id.menulist_listview);
        AppHost.tapRow(rows, "Stage news");
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof StreamListFragment));
        main.get().onBackPressed();
        // Back returns to the same channels fragment instance, whose list is used again below.
        AppHost.runUntil(() -> AppHost.shown(main) == channels);
        AppHost.tapRow(channels.getView().findViewById(R.id.menulist_listview), "Tickets");
        // An external row starts an ACTION_VIEW intent with the page's URL instead of opening a
        // fragment.
        Intent browser = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://tickets.lorvator.example/", browser.getDataString());

        NavigationBarView navbar = AppHost.shown(main).getView().findViewById(R.id.primaryNavbar);
        navbar.messageDotButton.get().performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof StreamMessagingListFragment));
    }

    /**
     * Looks only at the bar's direct children and clicks the first one that shows the text. When
     * none matches it throws AssertionError naming the text, failing the test.
     */
    private static void tap(ViewGroup bar, String text) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (AppHost.hasText(child, text)) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
