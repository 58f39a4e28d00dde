/*
 * Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), an ad service
 * that can't be had here: no ad is ever loaded, and every ad request ends with the ads done, so
 * that the content plays.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

    public void setAdTagUrl(String adTagUrl) {
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
    }
}
