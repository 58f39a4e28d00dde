/*
 * Wraps Facebook SDK calls (initialisation, data-usage limit, app activation and deactivation,
 * context stop) so that each runs only when Facebook interaction is allowed.
 * isFacebookInteractionDenied is true exactly when the environment is in COPPA compliance mode.
 * The bootstrap and event-logging code also use it to skip login, logging and bootstrap steps.
 */
package com.lorvator.client.facebook;

import android.content.Context;

import com.lorvator.client.LorvatorApplication;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class LorvatorFacebookUtils {

    private LorvatorFacebookUtils() {}

    public static void sdkInitializeIfAllowed() {

        if(!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            // Every wrapper here checks the same flag, so when initialisation is skipped the other
            // SDK calls are skipped too.
            FacebookSdk.sdkInitialize(LorvatorApplication.getInstance());
        }
    }

    public static void setLimitEventAndDataUsageIfAllowed(boolean limitEventUsage) {

        if (!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            FacebookSdk.setLimitEventAndDataUsage(LorvatorApplication.getInstance(), limitEventUsage);
        }
    }

    public static void activateAppIfAllowed(Context context) {

        if (!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            AppEventsLogger.activateApp(context);
        }
    }

    public static void deactivateAppIfAllowed(Context context) {

        if (!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            AppEventsLogger.deactivateApp(context);
        }
    }

    public static void onContextStopIfAllowed() {

        if (!LorvatorFacebookUtils.isFacebookInteractionDenied()) {

            AppEventsLogger.onContextStop();
        }
    }


    public static boolean isFacebookInteractionDenied() {
        return LorvatorApplication.getInstance().getEnv().isCoppaCompliance();
    }

}
