/*
 * Listener for the cast companion library's IntroductoryOverlay that, once the overlay is
 * dismissed, calls the bound activity's _lambda$null$25.
 */
package com.lorvator.client.videostream;

import com.google.android.libraries.cast.companionlibrary.widgets.IntroductoryOverlay;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$26 implements IntroductoryOverlay.OnOverlayDismissedListener {
    /**
     * The reference is kept so the dismissal reaches the activity this listener was created with.
     */
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$26(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static IntroductoryOverlay.OnOverlayDismissedListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$26(videoDetailsActivity);
    }

    public static IntroductoryOverlay.OnOverlayDismissedListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$26(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onOverlayDismissed() {
        // The callback carries no data about how the overlay was dismissed, so the activity method
        // receives only the fact that it happened.
        this.activity._lambda$null$25();
    }
}
