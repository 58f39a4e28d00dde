/*
 * Click listener carrying an activity, a Handler and a Runnable; each click passes the handler,
 * the runnable and the clicked view to the activity's _lambda$initLoadAndAutoPlayLayout$23.
 */
package com.lorvator.client.videostream;

import android.os.Handler;
import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$18 implements View.OnClickListener {
    private final VideoDetailsActivity activity;
    /**
     * The handler and runnable are stored together, so the activity method receives the exact pair
     * supplied at creation on every click.
     */
    private final Handler handler;
    private final Runnable runnable;

    private VideoDetailsActivity$$Lambda$18(VideoDetailsActivity videoDetailsActivity, Handler handler, Runnable runnable) {
        this.activity = videoDetailsActivity;
        this.handler = handler;
        this.runnable = runnable;
    }

    private static View.OnClickListener create(VideoDetailsActivity videoDetailsActivity, Handler handler, Runnable runnable) {
        return new VideoDetailsActivity$$Lambda$18(videoDetailsActivity, handler, runnable);
    }

    public static View.OnClickListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity, Handler handler, Runnable runnable) {
        return new VideoDetailsActivity$$Lambda$18(videoDetailsActivity, handler, runnable);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // Unlike the $17 listener, no ArticlePackage is passed here, only the handler, runnable
        // and view.
        this.activity._lambda$initLoadAndAutoPlayLayout$23(this.handler, this.runnable, view);
    }
}
