/*
 * Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), an ad service
 * that can't be had here: no ad is ever loaded, and every ad request ends with the ads done, so
 * that the content plays.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
