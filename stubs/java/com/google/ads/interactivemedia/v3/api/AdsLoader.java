/*
 * Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), an ad service
 * that can't be had here: no ad is ever loaded, and every ad request ends with the ads done, so
 * that the content plays.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    /**
     * Hands the listeners, on the main thread, an ads manager that holds no ad.
     */
    public void requestAds(AdsRequest request) {
        final AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    public void contentComplete() {
    }
}
