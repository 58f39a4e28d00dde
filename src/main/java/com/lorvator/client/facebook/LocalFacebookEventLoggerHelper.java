/*
 * Sends app events through the Facebook AppEventsLogger and does nothing when COPPA compliance
 * denies Facebook interaction. Three logEvent overloads send a bare event name, a Bundle of
 * parameters, or string key/value pairs gathered into a Bundle. Each overload creates a fresh
 * logger bound to the current access token. The two logViewContentEvent overloads build
 * content-view parameters from an article or a page. They pass these to the Bundle overload, so
 * the denial check runs twice on that path.
 */
package com.lorvator.client.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;

import org.jetbrains.annotations.NotNull;

public class LocalFacebookEventLoggerHelper {

    private LocalFacebookEventLoggerHelper() {}

    public static void logEvent(final Context contextActivity,
                                final String eventNameConstant) {

        if (!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            final AppEventsLogger fbEventLogger =
                    AppEventsLogger.newLogger(contextActivity, AccessToken.getCurrentAccessToken());

            fbEventLogger.logEvent(eventNameConstant);
        }
    }


    public static void logEvent(final Context contextActivity,
                                final String eventNameConstant,
                                final Bundle bundleParams) {

        if (!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            final AppEventsLogger fbEventLogger =
                    AppEventsLogger.newLogger(contextActivity, AccessToken.getCurrentAccessToken());

            fbEventLogger.logEvent(eventNameConstant, bundleParams);
        }
    }

    public static void logEvent(final Context contextActivity,
                                final String eventNameConstant,
                                @NotNull final Pair<String, String> ... pairedParams) {

        if (!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            final Bundle bundleParams = new Bundle();

            // Pairs are copied in order, so a repeated key keeps its last value.
            for (final Pair<String, String> pairedParam : pairedParams) {
                bundleParams.putString(pairedParam.first, pairedParam.second);
            }

            final AppEventsLogger fbEventLogger =
                    AppEventsLogger.newLogger(contextActivity, AccessToken.getCurrentAccessToken());

            fbEventLogger.logEvent(eventNameConstant, bundleParams);
        }
    }


    public static void logViewContentEvent(final Context contextActivity,
                                           @NotNull final ArticlePackage content) {


        if (!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            final Bundle bundleParams = new Bundle();

            // Uses the runtime class's simple name, so a subclass reports its own name.
            bundleParams.putString("fb_content_type", content.getClass().getSimpleName());

            bundleParams.putString("fb_content_id", content.getRemotePrimaryKey());

            // Currency is fixed at zero and stored as a double.
            bundleParams.putDouble("fb_currency", 0);


            LocalFacebookEventLoggerHelper.logEvent(contextActivity, "fb_mobile_content_view", bundleParams);
        }
    }

    public static void logViewContentEvent(final Context contextActivity,
                                           @NotNull final AvailablePage content) {

        if (!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            final Bundle bundleParams = new Bundle();

            bundleParams.putString("fb_content_type", content.getClass().getSimpleName());

            // A page is identified by its remote id, whereas an article uses its remote primary
            // key.
            bundleParams.putString("fb_content_id", content.getRemoteId());

            bundleParams.putDouble("fb_currency", 0);

            LocalFacebookEventLoggerHelper.logEvent(contextActivity, "fb_mobile_content_view", bundleParams);
        }
    }

}
