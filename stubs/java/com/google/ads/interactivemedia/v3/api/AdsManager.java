/*
 * Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), an ad service
 * that can't be had here: no ad is ever loaded, and every ad request ends with the ads done, so
 * that the content plays.
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    public void init() {
        fire(AdEvent.AdEventType.LOADED);
    }

    /**
     * There is no ad to play: the content resumes and all ads are completed.
     */
    public void start() {
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        eventListeners.clear();
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
