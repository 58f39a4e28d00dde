/*
 * Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), an ad service
 * that can't be had here: no ad is ever loaded, and every ad request ends with the ads done, so
 * that the content plays.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final Exception error;

    AdErrorEvent(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
