/*
 * Covers the video screens: stream lists, modular pages, the native, mpx and webview players, the
 * player's toolbar, products with billing, the cast button and search. Most tests launch
 * MainActivity and open a video through openVideo, which clicks the preview in the video's row and
 * builds VideoDetailsActivity from the intent that click started. Robolectric only records started
 * activities, so each next screen is built by hand from its captured intent, and results are
 * handed back with receiveResult. Backend effects are checked through the test backend's request
 * log, its article maps are edited to set up cases, and asynchronous loads are awaited with
 * AppHost.runUntil.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ListView;

import com.braintreepayments.api.dropin.DropInActivity;
import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.modularpage.ModularPageFragment;
import com.lorvator.client.search.SearchLorvatorActivity;
import com.lorvator.client.videostream.VideoCommentsActivity;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.client.videostream.VideoStreamFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VideoJobsTest extends AppHostTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void videoListsShowTheVideosAndAModularPageItsChildRows() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        VideoStreamFragment videos = (VideoStreamFragment) AppHost.openFromDrawer(main, "Videos");
        ListView list = videos.getView().findViewById(android.R.id.list);
        // Waits until both videos' rows are in the list.
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(list, "Opening night") >= 0
                && AppHost.rowWithText(list, "Backstage, the full set") >= 0));

        ModularPageFragment showcase = (ModularPageFragment) AppHost.openFromDrawer(main, "Showcase");
        RecyclerView rows = showcase.getView().findViewById(R.id.modular_container_rv);
        // The showcase adapter is attached asynchronously, so the wait checks it is set before
        // counting its five rows.
        assertTrue(AppHost.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5));
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Builds and binds the holder for position 4 directly, using the view type the adapter
        // gives that position, so the row can be inspected without scrolling. Its item view is a
        // WebView that loads the poster file from the backend's port.
        RecyclerView.ViewHolder webRow = adapter.createViewHolder(rows, adapter.getItemViewType(4));
        adapter.bindViewHolder(webRow, 4);
        assertEquals("http://127.0.0.1:" + host.backend.getPort() + "/files/poster.png",
                Shadows.shadowOf((WebView) webRow.itemView).getLastLoadedUrl());
    }

    @Test
    public void theNativePlayerPlaysTheStreamFallsBackToTheVideoLinkAndOffersTheNextVideo() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ActivityController<VideoDetailsActivity> player = openVideo(main, "Opening night");
        String url = "http://127.0.0.1:" + host.backend.getPort() + "/files/";
        ShadowVideoView video = Shadows.shadowOf((VideoView) player.get().findViewById(R.id.videoview));
        // The native player first gets the video's m3u8 stream link.
        assertTrue(AppHost.runUntil(() -> (url + "opening.m3u8").equals(video.getVideoURIString())));
        assertTrue(AppHost.hasText(player.get().getWindow().getDecorView(), "Opening night"));

        // A media error reported to the player's listener must switch it to the video's mp4 link.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        assertTrue(AppHost.runUntil(() -> (url + "opening.mp4").equals(video.getVideoURIString())));

        // When playback completes, the auto-play panel appears and names the next video.
        video.getOnCompletionListener().onCompletion(null);
        View next = player.get().findViewById(R.id.auto_play_layout_include);
        assertTrue(AppHost.runUntil(() -> next.getVisibility() == View.VISIBLE));
        assertTrue(AppHost.hasText(next, "Backstage, the full set"));
        // Advancing the looper 30 seconds lets the auto-play delay run out, after which another
        // VideoDetailsActivity must have been started.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Intent nextVideo = Shadows.shadowOf(player.get()).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), nextVideo.getComponent().getClassName());
    }

    @Test
    public void theMpxPlayerAsksForTheReleaseWithTheEndUserTokenAndShowsItsErrors() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        // Left before its refreshed item arrives, while there is no mpx player yet.
        openVideo(main, "Backstage, the full set").pause().stop().destroy();
        // The second open must still ask for the release with the end-user token, which the
        // backend logs together with its 200 status.
        ActivityController<VideoDetailsActivity> player = openVideo(main, "Backstage, the full set");
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().contains("GET /mpx/backstage {auth=end-user} 200")));
        // A release that loads shows no toast.
        assertEquals(null, ShadowToast.getLatestToast());

        // Points v2's media data at a different path, so the next load fails and the player shows
        // a toast starting with RELEASE_ERROR.
        Map<String, Object> backstage = host.backend.getArticles().stream()
                .filter(a -> "v2".equals(a.get("primary_key"))).findFirst().get();
        backstage.put("mediaData", String.valueOf(backstage.get("mediaData")).replace("/mpx/", "/gone/"));
        // The first player is torn down before the reopened one loads the changed data.
        player.pause().stop().destroy();
        openVideo(main, "Backstage, the full set");
        assertTrue(AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("RELEASE_ERROR")));
    }

    @Test
    public void theWebviewPlayerLoadsTheVideoLinkAndTogglesFullScreen() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ActivityController<VideoDetailsActivity> player = openVideo(main, "Encore");
        WebView web = player.get().findViewById(R.id.webView);
        ShadowWebView shadow = Shadows.shadowOf(web);
        String link = "http://127.0.0.1:" + host.backend.getPort() + "/files/encore.mp4";
        // The Encore video plays in the WebView, which loads the mp4 link directly.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(link, shadow.getLastLoadedUrl());
        // The WebViewClient claims the same link by returning true, and the WebView has also been
        // given HTML data containing a video tag.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertTrue(shadow.getLastLoadData().data.contains("<video"));

        // Showing a custom view, as HTML5 video does for full screen, must set FLAG_FULLSCREEN on
        // the window, and hiding it must clear the flag again. The empty lambda stands for the
        // custom-view callback.
        shadow.getWebChromeClient().onShowCustomView(new FrameLayout(player.get()), () -> { });
        int flags = player.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        shadow.getWebChromeClient().onHideCustomView();
        flags = player.get().getWindow().getAttributes().flags;
        // Masking with the flag isolates that one bit from the window's other flags.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void thePlayersToolbarLikesFavouritesSharesAndOpensTheCommentsWhereOneIsSent() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        ActivityController<VideoDetailsActivity> player = openVideo(main, "Opening night");
        // The toolbar is used only after the player's article request has gone out.
        AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.startsWith("POST /api/article")));
        player.get().findViewById(R.id.btnLike).performClick();
        player.get().findViewById(R.id.btnScrapbook).performClick();
        // The like and favourite clicks must each reach the backend with their type.
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.contains("type=like"))
                && host.backend.getRequests().stream().anyMatch(r -> r.contains("type=favourite"))));
        // Registers a share target for plain-text SEND, so the share button has an app to resolve
        // to.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "org.example.messenger";
        messenger.activityInfo.name = "Send";
        Shadows.shadowOf(player.get().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        player.get().findViewById(R.id.imvShare).performClick();
        // The share button starts a chooser, and its EXTRA_INTENT is the SEND intent being shared.
        Intent share = Shadows.shadowOf(player.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        player.get().findViewById(R.id.btnComment).performClick();
        Intent commentsIntent = Shadows.shadowOf(player.get()).getNextStartedActivity();
        // The comments screen is built from the intent the comment button started, as the system
        // would.
        ActivityController<VideoCommentsActivity> comments = Robolectric.buildActivity(VideoCommentsActivity.class, commentsIntent).setup();
        ((EditText) comments.get().findViewById(R.id.edtComment)).setText("What a night");
        comments.get().findViewById(R.id.btnSendPost).performClick();
        // The sent comment must appear on the comments screen and reach the backend as a comment
        // request.
        assertTrue(AppHost.runUntil(() -> AppHost.hasText(comments.get().getWindow().getDecorView(), "What a night")));
        assertTrue(host.backend.getRequests().stream().anyMatch(r -> r.contains("type=comment")));
    }

    @Test
    public void aCommentIsSentOnAVideoThatHasNoActions() throws Exception {
        // Gives v1 an empty, new actions list, which is the case this test covers.
        host.backend.getArticles().stream().filter(video -> "v1".equals(video.get("primary_key")))
                .forEach(video -> video.put("actions", new java.util.ArrayList<>()));
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        ActivityController<VideoDetailsActivity> player = openVideo(main, "Opening night");
        player.get().findViewById(R.id.btnComment).performClick();
        Intent commentsIntent = Shadows.shadowOf(player.get()).getNextStartedActivity();
        ActivityController<VideoCommentsActivity> comments = Robolectric.buildActivity(VideoCommentsActivity.class, commentsIntent).setup();
        ((EditText) comments.get().findViewById(R.id.edtComment)).setText("Encore");
        comments.get().findViewById(R.id.btnSendPost).performClick();
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.contains("type=comment"))));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void productsAskForLoginThenGoToTheBillingServiceWhichLeavesThemUnpaid() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ActivityController<VideoDetailsActivity> player = openVideo(main, "Backstage, the full set");
        RecyclerView products = player.get().findViewById(R.id.article_products_set);
        // Exactly one product is offered for this video.
        assertTrue(AppHost.runUntil(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 1));
        RecyclerView.Adapter adapter = products.getAdapter();
        // Creates a holder of view type 0 and binds position 0, so the product's text and click
        // can be checked without laying the list out.
        RecyclerView.ViewHolder product = adapter.createViewHolder(products, 0);
        adapter.bindViewHolder(product, 0);
        assertTrue(String.valueOf(((TextView) product.itemView).getText()).startsWith("Backstage HD"));

        // Without a login, the product click opens LoginActivity.
        product.itemView.performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(player.get()).getNextStartedActivity().getComponent().getClassName());
        AppHost.logIn();
        product.itemView.performClick();
        // Once logged in, the same click starts the drop-in payment activity for a result.
        ShadowActivity.IntentForResult billing = Shadows.shadowOf(player.get()).getNextStartedActivityForResult();
        assertEquals(DropInActivity.class.getName(), billing.intent.getComponent().getClassName());
        // Built on its own, the drop-in activity finishes at once. Its result code and data are
        // then handed back to the player, whose products panel must stay visible.
        Activity dropIn = Robolectric.buildActivity(DropInActivity.class, billing.intent).setup().get();
        assertTrue(dropIn.isFinishing());
        Shadows.shadowOf(player.get()).receiveResult(billing.intent, Shadows.shadowOf(dropIn).getResultCode(), Shadows.shadowOf(dropIn).getResultIntent());
        assertEquals(View.VISIBLE, player.get().findViewById(R.id.products_ll).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withCastEnabledThePlayerHasTheCastButtonWhichStaysHiddenWithNoDevice() throws Exception {
        ((Map<String, Object>) host.backend.getCampaign().get("campaign")).put("campaignSettings", "{\"chromecastEnabled\":true}");
        // Cast is switched on by setting chromecastEnabled in the campaign's settings JSON before
        // launch.
        ActivityController<MainActivity> main = host.launch();
        ActivityController<VideoDetailsActivity> player = openVideo(main, "Opening night");
        Toolbar toolbar = player.get().findViewById(R.id.toolbar);
        MenuItem cast = toolbar.getMenu().findItem(R.id.media_route_menu_item);
        // The menu item carries a MediaRouteActionProvider, yet with no cast device around it
        // stays hidden.
        assertTrue(MenuItemCompat.getActionProvider(cast) instanceof MediaRouteActionProvider);
        assertEquals(false, cast.isVisible());
    }

    @Test
    public void searchListsLocalMatchesFetchesMissingOnesOpensASingleHitAndShowsAnEmptyResult() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        // The app's search-items request must have gone out before any search is made.
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.startsWith("GET /api/search-items"))));

        ActivityController<SearchLorvatorActivity> night = search("night");
        // Two local videos match night, and the header shows that count.
        assertTrue(AppHost.runUntil(() -> AppHost.hasText(night.get().getWindow().getDecorView(), "Search results for \"night\": 2 videos")));

        ActivityController<SearchLorvatorActivity> finale = search("finale");
        // finale must make the screen ask the articles API. Its single hit then opens the player
        // without any tap.
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.contains("/api/articles"))));
        assertTrue(AppHost.runUntil(() -> {
            Intent player = Shadows.shadowOf(finale.get()).getNextStartedActivity();
            return player != null && player.getComponent().getClassName().equals(VideoDetailsActivity.class.getName());
        }));

        ActivityController<SearchLorvatorActivity> nothing = search("zzz");
        // A query with no match shows a count of zero.
        assertTrue(AppHost.runUntil(() -> AppHost.hasText(nothing.get().getWindow().getDecorView(), "Search results for \"zzz\": 0 videos")));

        // A tapped suggestion: the search dialog sends VIEW with the searchable's data and the row's id.
        Cursor suggestion = main.get().getContentResolver().query(Uri.parse("content://"
                + main.get().getString(R.string.search_suggestion_authority) + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, null, new String[]{"Opening"}, null);
        // The suggestions provider must return at least one row for Opening.
        assertTrue(suggestion.moveToFirst());
        XmlResourceParser searchable = main.get().getResources().getXml(R.xml.searchable);
        // Advances to the first start tag, the searchable element, whose searchSuggestIntentData
        // attribute is the base of the VIEW data.
        while (searchable.next() != XmlResourceParser.START_TAG) { }
        // Appends the row's URI-encoded intent-data id to that base, as the search dialog does,
        // giving the data the search screen opens the video from.
        Uri data = Uri.withAppendedPath(Uri.parse(searchable.getAttributeValue("http://schemas.android.com/apk/res/android",
                "searchSuggestIntentData")), Uri.encode(suggestion.getString(suggestion.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID))));
        Activity tapped = Robolectric.buildActivity(SearchLorvatorActivity.class, new Intent(Intent.ACTION_VIEW, data)).setup().get();
        assertEquals(VideoDetailsActivity.class.getName(), Shadows.shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
    }

    /** The host's search dialog hands the typed query to the search screen. */
    private static ActivityController<SearchLorvatorActivity> search(String query) {
        // SearchManager.QUERY is the extra where an ACTION_SEARCH intent carries the typed text.
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchLorvatorActivity.class, intent).setup();
    }

    /** Taps the video's row on the videos page and starts the player screen it asks for. */
    static ActivityController<VideoDetailsActivity> openVideo(ActivityController<MainActivity> main, String title)
            throws InterruptedException {
        ListView list = AppHost.openFromDrawer(main, "Videos").getView().findViewById(android.R.id.list);
        // Waits for the title's row, since the list fills asynchronously.
        AppHost.runUntil(() -> AppHost.rowWithText(list, title) >= 0);
        // A fresh row view from the adapter is used. Clicking its preview image starts the player
        // through main, whose recorded intent is read next.
        View row = list.getAdapter().getView(AppHost.rowWithText(list, title), null, list);
        row.findViewById(R.id.imvVideoPreview).performClick();
        Intent intent = Shadows.shadowOf(main.get()).getNextStartedActivity();
        // setup takes the player screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup();
    }
}
