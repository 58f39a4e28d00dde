/*
 * Click listener that holds a VideoDetailsActivity and, on each click, hands the clicked view to
 * that activity's _lambda$new$0 method, adding no logic of its own.
 */
package com.lorvator.client.videostream;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$1 implements View.OnClickListener {
    /**
     * This is the activity that receives every click; it is set once in the constructor and never
     * changed.
     */
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$1(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static View.OnClickListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$1(videoDetailsActivity);
    }

    /**
     * Builds a fresh listener on each call, so two calls give two distinct objects bound to the
     * same activity.
     */
    public static View.OnClickListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$1(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.activity._lambda$new$0(view);
    }
}
