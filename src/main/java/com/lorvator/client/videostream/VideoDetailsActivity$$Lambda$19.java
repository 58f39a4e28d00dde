/*
 * Click listener that forwards each clicked view to the bound activity's
 * _lambda$configureToolBar$24, holding nothing but that activity.
 */
package com.lorvator.client.videostream;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$19 implements View.OnClickListener {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$19(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static View.OnClickListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$19(videoDetailsActivity);
    }

    /**
     * Returns a new instance on each call. The listener has no state of its own beyond the
     * activity reference, so instances bound to one activity behave the same.
     */
    public static View.OnClickListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$19(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.activity._lambda$configureToolBar$24(view);
    }
}
