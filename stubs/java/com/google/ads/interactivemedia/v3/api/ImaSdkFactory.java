/*
 * Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), an ad service
 * that can't be had here: no ad is ever loaded, and every ad request ends with the ads done, so
 * that the content plays.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {

    private static final ImaSdkFactory instance = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return instance;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new AdsLoader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
