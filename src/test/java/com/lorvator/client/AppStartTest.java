/*
 * Starts MainActivity against a local test backend that serves a campaign, and checks what the app
 * shows. This covers the initial page and its articles, menu and theme changes picked up on
 * resume, the bootstrap steps, and app links. It also covers the bundled campaign when the backend
 * is down and the page type each drawer entry opens. Tests change the backend's campaign map in
 * place before a resume or launch so that the app reads new data. AppHost.runUntil waits for
 * asynchronous results, and its boolean is asserted where the condition must hold.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvator.client.host.AppHost;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.client.host.AppHostTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppStartTest extends AppHostTest {

    @Test
    public void campaignFromTheBackendShowsItsInitialPageWithItsArticles() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        // content_frame holds the page MainActivity shows.
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(StreamListFragment.class, shown.getClass());
        final ListView list = ((StreamListFragment) shown).getListView();
        // The test backend's initial stream has two articles; the label of the second one is
        // checked.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        TextView text = list.getAdapter().getView(1, null, list).findViewById(R.id.label);
        assertEquals("Doors open at six", String.valueOf(text.getText()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aChangeOnTheBackendShowsWhenMainResumes() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        final ListView menu = main.get().findViewById(R.id.menulist_listview);
        assertTrue(AppHost.runUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 1));
        // The map is changed in place, and the test relies on the backend serving the changed map
        // on its next request.
        List<Map<String, Object>> pages = (List<Map<String, Object>>) host.backend.getCampaign().get("availablePages");
        // The change to the campaign's third page is expected in menu row 1.
        pages.get(2).put("menuTitle", "Tonight");
        // The resume is what brings the change in; without it the menu keeps the old title.
        main.pause().resume();
        assertTrue(AppHost.runUntil(() -> "Tonight".equals(
                String.valueOf(((TextView) menu.getAdapter().getView(1, null, menu).findViewById(android.R.id.text1)).getText()))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theBackendsThemeColoursTheBarsAndAChangeArrivesWithTheNextSync() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ViewGroup tabbar = main.get().findViewById(R.id.primaryTabbar);
        // The wait's result is not asserted; getChildAt(0) below fails if no tab was added.
        AppHost.runUntil(() -> tabbar.getChildCount() > 0);
        View tab = tabbar.getChildAt(0);
        assertEquals(Color.parseColor("#E3EAF2"), ((ColorDrawable) tab.getBackground()).getColor());

        ((Map<String, Object>) host.backend.getCampaign().get("theme")).put("tabbarBackgroundColor", "#FF8800");
        main.pause().resume();
        ThemeManager theme = LorvatorApplication.getInstance().getThemeManager();
        // The theme colour becomes #FF8800 only after the sync that follows the resume.
        assertTrue(AppHost.runUntil(() -> theme.getColor("tabbarBackgroundColor") == Color.parseColor("#FF8800")));
    }

    @Test
    public void theBootstrapStepsComeBeforeMainAndACompletedPageStepIsNotShownAgain() throws Exception {
        host.launch();
        // The first launch shows a page step and then a login step before main.
        assertEquals(Arrays.asList(CustomPageWebviewFragment.class, SessionLoginFragment.class), classesOf(host.stepsShown));
        host.launch();
        // On the second launch the completed page step is skipped, but the login step is shown
        // again.
        assertEquals(Arrays.asList(SessionLoginFragment.class), classesOf(host.stepsShown));
    }

    @Test
    public void withoutStepsTheThemesWelcomePageComesBeforeMain() throws Exception {
        // An empty step list leads to the welcome page instead, and the preference
        // shownWelcomePage records that it was shown.
        host.backend.getCampaign().put("bootstrapSequencedActionSteps", new ArrayList<>());
        host.launch();
        assertTrue(LorvatorApplication.getInstance().getUserPreferenceBool("shownWelcomePage", false));
    }

    /**
     * Reduces the shown objects to their classes so the lists compare by type.
     */
    private static List<Class<?>> classesOf(List<?> objects) {
        List<Class<?>> classes = new ArrayList<>();
        for (Object o : objects) {
            classes.add(o.getClass());
        }
        return classes;
    }

    @Test
    public void anAppLinkToAnArticleOpensItsDetail() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://campaign.lorvator.example/1/article/a2"));
        // Launching with the VIEW intent makes MainActivity open article a2 from the link.
        ActivityController<MainActivity> main = host.launch(link);
        assertTrue(AppHost.runUntil(() -> main.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof ArticleDetailFragment));

        // An article the backend doesn't hold: its error ends the link with the app's toast.
        ActivityController<MainActivity> unknown = Robolectric.buildActivity(MainActivity.class,
                new Intent(link).setData(Uri.parse("https://campaign.lorvator.example/1/article/nowhere"))).setup();
        // An article id the backend does not hold makes the activity finish.
        assertTrue(AppHost.runUntil(() -> unknown.get().isFinishing()));
        assertEquals("Can't recieve an article from http. App's  stopped.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppLinkToAVideoOpensThePlayer() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://campaign.lorvator.example/1/article/v1"));
        ActivityController<MainActivity> main = host.launch(link);
        assertTrue(AppHost.runUntil(() -> {
            // getNextStartedActivity removes the intent it returns, so each poll checks the next
            // started activity.
            Intent started = Shadows.shadowOf(main.get()).getNextStartedActivity();
            return started != null && VideoDetailsActivity.class.getName().equals(started.getComponent().getClassName());
        }));
    }

    @Test
    public void withoutTheBackendTheFirstStartShowsTheBundledCampaign() throws Exception {
        // With the backend stopped, only the campaign bundled with the app is left, and it holds
        // one article.
        host.backend.stop();
        ActivityController<MainActivity> main = host.launch();
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        final ListView list = ((StreamListFragment) shown).getListView();
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        TextView text = list.getAdapter().getView(0, null, list).findViewById(R.id.label);
        assertEquals("Welcome to Lorvator Live", String.valueOf(text.getText()));
    }

    @Test
    public void theLeftDrawerOpensEveryPageTypeOfTheCampaign() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ListView menu = main.get().findViewById(R.id.menulist_listview);
        AppHost.runUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 1);
        List<String> opened = new ArrayList<>();
        // Taps each drawer row in order and records the class of the fragment that replaces the
        // previous one.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Fragment before = AppHost.shown(main);
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
            // Waits for a new fragment with a view. The wait is not asserted, so a row that opens
            // nothing repeats the previous class in the list.
            AppHost.runUntil(() -> AppHost.shown(main) != before && AppHost.shown(main).getView() != null);
            opened.add(AppHost.shown(main).getClass().getSimpleName());
        }
        // Two rows open NetworkingBaseFragment, and StreamListFragment appears both first and
        // later in the list.
        assertEquals(Arrays.asList("StreamListFragment", "CustomPageWebviewFragment", "StreamGalleryFragment",
                "VideoStreamFragment", "ScheduleListFragment", "MyScheduleListFragment",
                "ScheduleArtistAlphabeticalListRelevantDateFragment", "NetworkingBaseFragment", "NetworkingBaseFragment",
                "SwipeRandomCardFragment", "PhotoBoothLandingFragment", "ImageViewFragment", "ModularPageFragment",
                "SettingsPageFragment", "StreamListFragment", "MenuListFragment", "StreamMessagingListFragment"), opened);
    }
}
