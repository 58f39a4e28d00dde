/*
 * Scroll listener for a view tree that, on each scroll change, calls the bound activity's
 * _lambda$fixVideoControllerHideOnScroll$16. The callback carries no arguments, so all needed
 * state lives in the activity.
 */
package com.lorvator.client.videostream;

import android.view.ViewTreeObserver;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$12 implements ViewTreeObserver.OnScrollChangedListener {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$12(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static ViewTreeObserver.OnScrollChangedListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$12(videoDetailsActivity);
    }

    public static ViewTreeObserver.OnScrollChangedListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$12(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onScrollChanged() {
        // Runs on every scroll notification, so the activity method can be called many times in
        // quick succession.
        this.activity._lambda$fixVideoControllerHideOnScroll$16();
    }
}
