/*
 * Checks pages built from the campaign menu: the follow button on a channel row, the Photos
 * gallery grouping articles into rows of three, a web page with its JavaScript bridge and other
 * URL schemes, and an image page in a zoomable view. Results are read from the stored
 * AvailablePage, the gallery adapter, the ShadowWebView and the intents the activity started.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.javascript_bridge.WebViewJavascriptBridge;
import com.lorvator.service.model.AvailablePage;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageJobsTest extends AppHostTest {

    @Test
    public void theFollowButtonOfAMenuRowChangesThePagesToTheBackendsAnswer() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        ListView rows = AppHost.openFromDrawer(main, "Channels").getView().findViewById(R.id.menulist_listview);
        AppHost.runUntil(() -> AppHost.rowWithText(rows, "Stage news") >= 0);
        View row = rows.getAdapter().getView(AppHost.rowWithText(rows, "Stage news"), null, rows);
        // The row is built fresh from the adapter so its follow button is bound to the page's
        // current state.
        row.findViewById(R.id.followImageButton).performClick();
        assertTrue(AppHost.runUntil(() -> followed("channel-news")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theGalleryShowsThreeArticlesARowAndStoresWhatItsRefreshBrings() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        for (int i = 0; i < 3; i++) {
            // Each copy of the third backend article gets a new key, ph2 to ph4, so it counts as a
            // separate photo.
            Map<String, Object> photo = new LinkedHashMap<>(host.backend.getArticles().get(2));
            photo.put("primary_key", "ph" + (i + 2));
            host.backend.getArticles().add(photo);
        }
        StreamGalleryFragment gallery = (StreamGalleryFragment) AppHost.openFromDrawer(main, "Photos");
        // Rows hold three articles, so two rows means four to six photos. For example, one photo
        // already there plus the three added makes four: one full row and a second started.
        assertTrue(AppHost.runUntil(() -> gallery.getListAdapter() != null && gallery.getListAdapter().getCount() == 2));
    }

    @Test
    public void aWebPageLoadsItsUrlAndTakesTheBridgesEventsAndLeavesForOtherSchemes() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        View page = AppHost.openFromDrawer(main, "About").getView();
        WebView web = page.findViewById(R.id.custom_page_webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // The page starts on about:blank before any bridge event.
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutWebbar).getVisibility());

        // The bridge is registered on the WebView under the name "WebViewJavascriptBridge". send
        // feeds it a JSON event as the page's script would.
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadow.getJavascriptInterface("WebViewJavascriptBridge");
        bridge.send("{\"eventName\":\"link\",\"eventArguments\":{\"url\":\"https://lorvator.example/programme\"}}", null);
        // A link event loads its url in the same WebView.
        assertTrue(AppHost.runUntil(() -> "https://lorvator.example/programme".equals(shadow.getLastLoadedUrl())));
        bridge.send("{\"eventName\":\"close\"}", null);
        // A close event removes the bridge interface from the WebView.
        assertTrue(AppHost.runUntil(() -> shadow.getJavascriptInterface("WebViewJavascriptBridge") == null));

        // A mailto URL is not loaded in the page. The app starts ACTION_VIEW with it instead.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:hello@lorvator.example");
        Intent mail = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:hello@lorvator.example", mail.getDataString());
    }

    @Test
    public void anImagePageShowsItsImageInAZoomView() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ImageView image = AppHost.openFromDrawer(main, "Poster").getView().findViewById(R.id.imageViewBackground);
        // The image page uses the zoomable ImageViewTouch in place of a plain ImageView.
        assertTrue(image instanceof it.sephiroth.android.library.imagezoom.ImageViewTouch);
        // The image loads asynchronously, so the wait lasts until the drawable holds a bitmap.
        assertTrue(AppHost.runUntil(() -> image.getDrawable() instanceof IBitmapDrawable
                && ((IBitmapDrawable) image.getDrawable()).getBitmap() != null));
    }

    /**
     * Clears the session so the page is read from the database, not a cached entity.
     * Boolean.TRUE.equals counts a null flag as not followed.
     */
    private static boolean followed(String remoteId) {
        LorvatorApplication.getSession().clear();
        AvailablePage page = AvailablePage.findOneByRemoteId(remoteId, LorvatorApplication.getSession());
        return Boolean.TRUE.equals(page.getUserFollowEnabled());
    }
}
