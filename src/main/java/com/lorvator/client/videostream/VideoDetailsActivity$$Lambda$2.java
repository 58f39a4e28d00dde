/*
 * Click listener that holds a VideoDetailsActivity and sends each clicked view to its
 * _lambda$new$1 method.
 */
package com.lorvator.client.videostream;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$2 implements View.OnClickListener {
    /**
     * This is the only state; it is set in the constructor and final, so the target activity
     * cannot change after creation.
     */
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$2(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static View.OnClickListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$2(videoDetailsActivity);
    }

    public static View.OnClickListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$2(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // The view is passed on unchanged, so the activity can tell which widget was pressed.
        this.activity._lambda$new$1(view);
    }
}
