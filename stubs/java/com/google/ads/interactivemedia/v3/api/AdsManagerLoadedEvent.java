/*
 * Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), an ad service
 * that can't be had here: no ad is ever loaded, and every ad request ends with the ads done, so
 * that the content plays.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
