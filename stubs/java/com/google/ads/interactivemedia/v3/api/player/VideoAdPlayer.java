/*
 * Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), an ad service
 * that can't be had here: no ad is ever loaded, and every ad request ends with the ads done, so
 * that the content plays.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }

    void playAd();

    void loadAd(String mediaUri);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();
}
