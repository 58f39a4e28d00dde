/*
 * Click listener bound to one VideoDetailsActivity that hands each click, with the clicked View,
 * to that activity's _lambda$configureMpxPlayer$4. Each lambdaFactory$ call builds a new listener
 * for the given activity.
 */
package com.lorvator.client.videostream;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$4 implements View.OnClickListener {
    /**
     * Activity that receives the clicks, fixed at construction.
     */
    private final VideoDetailsActivity arg$1;

    private VideoDetailsActivity$$Lambda$4(VideoDetailsActivity videoDetailsActivity) {
        this.arg$1 = videoDetailsActivity;
    }

    private static View.OnClickListener get$Lambda(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$4(videoDetailsActivity);
    }

    public static View.OnClickListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$4(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$configureMpxPlayer$4(view);
    }
}
