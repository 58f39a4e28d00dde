/*
 * Exercises article features through the launched MainActivity: the News stream picking up an
 * article added to the backend after launch, an empty channel stream showing its own text, an
 * opened article taking a comment and opening its link, and the like, scrapbook and share buttons
 * on a stream row. Each test works the views as a user would, then waits with AppHost.runUntil for
 * the asynchronous result. It checks the screen, the requests the backend recorded, or the
 * ArticlePackage rows read back through the session's DAO. The two helpers read one article from
 * the list's cursor and from the database, so a test can compare what a row binds with what is
 * stored.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

public class ArticleJobsTest extends AppHostTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theStreamShowsWhatTheBackendGotSinceAndAnEmptyStreamItsText() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        // The copy is shallow, so "post" gets a new map of its own; writing into the first
        // article's post map would change that article too.
        Map<String, Object> article = new LinkedHashMap<>(host.backend.getArticles().get(0));
        article.put("primary_key", "a9");
        article.put("post", new LinkedHashMap<>(Map.of("text", "Late set added")));
        // The article is added only after launch, so the News row awaited below can come only from
        // a fetch the stream makes after it started.
        host.backend.getArticles().add(article);

        ListView news = ((ListFragment) AppHost.openFromDrawer(main, "News")).getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(news, "Late set added") >= 0));

        ListView channels = AppHost.openFromDrawer(main, "Channels").getView().findViewById(R.id.menulist_listview);
        AppHost.tapRow(channels, "Stage news");
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof StreamListFragment));
        // The stream fragment's empty view sits under android.R.id.empty, as ListFragment expects,
        // and carries a channel-specific text.
        TextView empty = AppHost.shown(main).getView().findViewById(android.R.id.empty);
        assertEquals("No stage news yet", String.valueOf(empty.getText()));
    }

    @Test
    public void anArticleOpensACommentArrivesUnderItAndItsLinkOpensInTheAppsBrowser() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        // Commenting needs a signed-in user, so login comes before the article is opened.
        AppHost.logIn();
        AppHost.tapRow(((ListFragment) AppHost.shown(main)).getListView(), "Doors open at six");
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof ArticleDetailFragment));
        ArticleDetailFragment detail = (ArticleDetailFragment) AppHost.shown(main);
        EditText comment = detail.getView().findViewById(R.id.editTextComment);
        View send = detail.getView().findViewById(R.id.buttonComment);

        // A whitespace-only comment is sent first. The wait below looks only for the typed text.
        comment.setText("   ");
        send.performClick();
        comment.setText("See you there");
        send.performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(detail.getListView(), "See you there") >= 0));

        ListView rows = detail.getListView();
        // With a null convertView the adapter inflates and binds a fresh view for position 0. Its
        // click listener acts like the one on the row on screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.postImage).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof CustomPageWebviewFragment));
        WebView browser = AppHost.shown(main).getView().findViewById(R.id.custom_page_webview);
        // The shadow records the last URL the WebView was asked to load, so this is the link the
        // app passed on.
        assertEquals("https://lorvator.example/doors", Shadows.shadowOf(browser).getLastLoadedUrl());
    }

    @Test
    public void likeFavouriteAndShareWorkOnARowAndAskForLoginFirst() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        ListView news = ((ListFragment) AppHost.shown(main)).getListView();
        AppHost.runUntil(() -> AppHost.rowWithText(news, "Doors open at six") >= 0);
        // The row is built anew from the adapter so its buttons carry listeners bound to the
        // article's current state.
        View row = news.getAdapter().getView(AppHost.rowWithText(news, "Doors open at six"), null, news);
        // Still signed out, so the like opens LoginActivity instead of reaching the backend.
        row.findViewById(R.id.buttonLike).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        AppHost.logIn();
        // The count is read before the tap. stored clears the session first, so this is the
        // database value.
        int likes = stored("a2").getLikesCount();
        // Rebuilt after login so the row binds the signed-in state.
        row = news.getAdapter().getView(AppHost.rowWithText(news, "Doors open at six"), null, news);
        row.findViewById(R.id.buttonLike).performClick();
        // The wait ends when the stored count is one above the earlier read, for example 4
        // becoming 5.
        assertTrue(AppHost.runUntil(() -> Integer.valueOf(likes + 1).equals(stored("a2").getLikesCount())));
        // The like is the user's: the row shows it ticked, and a second tap likes no more.
        assertTrue(AppHost.runUntil(() -> ((CheckBox) news.getAdapter().getView(AppHost.rowWithText(news, "Doors open at six"), null, news)
                .findViewById(R.id.buttonLike)).isChecked()));
        news.getAdapter().getView(AppHost.rowWithText(news, "Doors open at six"), null, news).findViewById(R.id.buttonLike).performClick();
        // Both taps send a like request, so two are recorded. The next assert shows the count
        // still went up only once, for example 4 to 5 and not 6.
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().filter(r -> r.contains("type=like")).count() == 2));
        assertEquals(Integer.valueOf(likes + 1), stored("a2").getLikesCount());

        // This row was built before the like. Its scrapbook button still acts on article a2.
        row.findViewById(R.id.buttonScrapbook).performClick();
        assertTrue(AppHost.runUntil(() -> stored("a2").getTarget().contains("scrapbook")));
        // listed reads the article from the list's own cursor, so this shows the list took up the
        // new target and not only the database.
        assertTrue(AppHost.runUntil(() -> listed(news, "Doors open at six").getTarget().contains("scrapbook")));
        // Rebuilt so the second tap sees the scrapbooked state and takes it off again.
        row = news.getAdapter().getView(AppHost.rowWithText(news, "Doors open at six"), null, news);
        row.findViewById(R.id.buttonScrapbook).performClick();
        assertTrue(AppHost.runUntil(() -> !stored("a2").getTarget().contains("scrapbook")));

        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent carrying the
        // article's link.
        row.findViewById(R.id.buttonShare).performClick();
        Intent chooser = Shadows.shadowOf(main.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://campaign.lorvator.example/1/article/a2"));
    }

    /** The article the stream's list holds in the row that shows the text, as the row binds it. */
    private static ArticlePackage listed(ListView list, String text) {
        // getItem returns the cursor placed on that row. greenDAO's readEntity reads its columns
        // starting at the given offset, here 0.
        Cursor row = (Cursor) list.getAdapter().getItem(AppHost.rowWithText(list, text));
        return LorvatorApplication.getSession().getArticlePackageDao().readEntity(row, 0);
    }

    /**
     * Clears the session before the query, so greenDAO's identity scope can't hand back a cached
     * entity. get(0) throws when no article has that remote key.
     */
    private static ArticlePackage stored(String remoteId) {
        LorvatorApplication.getSession().clear();
        return LorvatorApplication.getSession().getArticlePackageDao().queryBuilder()
                .where(ArticlePackageDao.Properties.RemotePrimaryKey.eq(remoteId)).list().get(0);
    }
}
