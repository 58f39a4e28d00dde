/*
 * Checks which https URIs AppLinksUriAnalyzer accepts as app links, and what it reads from their
 * paths. Hosts come from the app's string resources. Each path has an app segment, then article or
 * page, then the ids.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLinksUriAnalyzerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every URI uses the https scheme; only the host and the path vary.
     */
    private AppLinksUriAnalyzer analyze(String host, String path) {
        return new AppLinksUriAnalyzer(context, Uri.parse("https://" + host + path));
    }

    @Test
    public void articleLinkOnTheCampaignDomainNamesArticleAndPage() {
        // In /app1/article/42/home, the segment after article gives the remote id 42, and the one
        // after that gives the page slug home.
        AppLinksUriAnalyzer link = analyze(context.getString(R.string.lorvator_campaign_domain), "/app1/article/42/home");
        assertTrue(link.isAppLink());
        assertTrue(link.isArticle());
        assertEquals("42", link.getArticleRemoteId());
        assertEquals("home", link.getPageIdOrSlug());
    }

    @Test
    public void pageLinkNeedsAComponentAfterPage() {
        String host = context.getString(R.string.lorvator_test_domain);
        AppLinksUriAnalyzer page = analyze(host, "/app1/page/about");
        assertTrue(page.isAppLink());
        assertTrue(page.isPage());
        assertEquals("about", page.getPageIdOrSlug());
        // /app1/page with nothing after it is rejected.
        assertFalse(analyze(host, "/app1/page").isAppLink());
    }

    @Test
    public void otherHostsAndPathsAreNoAppLink() {
        assertFalse(analyze("elsewhere.example", "/app1/article/42").isAppLink());
        // A domain from the app's resources is not enough: a path that is neither article nor page
        // is rejected.
        assertFalse(analyze(context.getString(R.string.lorvator_pro_domain), "/app1/about").isAppLink());
        // A null URI is rejected rather than causing an exception.
        assertFalse(new AppLinksUriAnalyzer(context, (Uri) null).isAppLink());
    }
}
