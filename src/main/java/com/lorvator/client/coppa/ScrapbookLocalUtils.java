/*
 * Toggles an article's local scrapbook membership by editing its target string, and membership is
 * tested by whether that string contains "scrapbook". The toggle method strips or appends the
 * marker, sends a favourite or unfavourite metric, persists the article, and broadcasts a
 * media-update intent. It then sets the button to the new state; containsScrapbookInTarget applies
 * the same substring test.
 */
package com.lorvator.client.coppa;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;

public class ScrapbookLocalUtils {

    private ScrapbookLocalUtils() {}

    public static void interactWithLocalScrapbookCoppa(final View buttonScrapbook, final ArticlePackage articlePackage, final AvailablePage availablePage) {

        //Save to local scrap
        articlePackage.__setDaoSession(LorvatorApplication.getSession());

        final String favouriteActionSocialMetric;

        if (!TextUtils.isEmpty(articlePackage.getTarget()) && articlePackage.getTarget().contains("scrapbook")) {
            // Removal cuts the target at the marker and drops everything after it. For example
            // "feed::scrapbook::local::" becomes "feed", and "myscrapbook" becomes "my".
            final int i;
            if (articlePackage.getTarget().contains("::scrapbook::")) {
                i = articlePackage.getTarget().indexOf("::scrapbook::");
            } else {
                i = articlePackage.getTarget().indexOf("scrapbook");
            }
            String newTarget = articlePackage.getTarget().substring(0, i);

            articlePackage.setTarget(newTarget);
            favouriteActionSocialMetric = "contentUnfavourite";
        } else {
            favouriteActionSocialMetric = "contentFavourite";
            // Adding appends the local marker to the existing target or to an empty string, e.g.
            // "feed" becomes "feed::scrapbook::local::".
            StringBuilder sbArticleTarget = new StringBuilder(TextUtils.isEmpty(articlePackage.getTarget()) ? "" : articlePackage.getTarget());
            sbArticleTarget.append("::scrapbook::local::");

            articlePackage.setTarget(sbArticleTarget.toString());
        }

        //Send metrics:
        MetricsUtils.syncMetric(MetricParamsFactory.forSocialAction(
                favouriteActionSocialMetric,
                availablePage != null ? availablePage.getRemoteId() : null,
                articlePackage != null ? articlePackage.getDeepLinkUrl() : null,
                articlePackage != null ? articlePackage.getMetaName() : null,
                articlePackage != null ? articlePackage.getRemotePrimaryKey() : null
        ));

        // Writes the edited target through the DAO session attached at the start of this method.
        articlePackage.update();

        final Intent intent = new Intent("com.lorvator.INTENT_UPDATE_MEDIA");
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);

        // Selected and checked states both follow the saved target, so the button shows the new
        // membership.
        buttonScrapbook.setSelected(articlePackage.getTarget().contains("scrapbook"));
        if (buttonScrapbook instanceof CompoundButton) {
            ((CompoundButton) buttonScrapbook).setChecked(articlePackage.getTarget().contains("scrapbook"));
        }
    }

    public static boolean containsScrapbookInTarget(final ArticlePackage articlePackage) {

        return !TextUtils.isEmpty(articlePackage.getTarget()) && articlePackage.getTarget().contains("scrapbook");
    }
}
