/*
 * Click listener that holds a VideoDetailsActivity and sends each clicked view to its
 * _lambda$new$2 method.
 */
package com.lorvator.client.videostream;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$3 implements View.OnClickListener {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$3(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static View.OnClickListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$3(videoDetailsActivity);
    }

    public static View.OnClickListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        // Each call gives a new listener tied to the given activity, and the listener keeps that
        // activity reachable for as long as the listener is held.
        return new VideoDetailsActivity$$Lambda$3(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // The view is passed on unchanged.
        this.activity._lambda$new$2(view);
    }
}
