/*
 * Click listener that bundles an activity, a Handler, a Runnable and an ArticlePackage. On click,
 * it passes the last three plus the clicked view to the activity's
 * _lambda$initLoadAndAutoPlayLayout$22.
 */
package com.lorvator.client.videostream;

import android.os.Handler;
import android.view.View;

import com.lorvator.service.model.ArticlePackage;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$17 implements View.OnClickListener {
    /**
     * The captured values are final and set only in the constructor, so every click reuses the
     * same handler, runnable and article package.
     */
    private final ArticlePackage articlePackage;
    private final VideoDetailsActivity activity;
    private final Handler handler;
    private final Runnable runnable;

    /**
     * The parameter order (activity, handler, runnable, articlePackage) differs from the field
     * declaration order; keep the factories and this constructor in step when editing.
     */
    private VideoDetailsActivity$$Lambda$17(VideoDetailsActivity videoDetailsActivity, Handler handler, Runnable runnable, ArticlePackage articlePackage) {
        this.articlePackage = articlePackage;
        this.activity = videoDetailsActivity;
        this.handler = handler;
        this.runnable = runnable;
    }

    private static View.OnClickListener create(VideoDetailsActivity videoDetailsActivity, Handler handler, Runnable runnable, ArticlePackage articlePackage) {
        return new VideoDetailsActivity$$Lambda$17(videoDetailsActivity, handler, runnable, articlePackage);
    }

    public static View.OnClickListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity, Handler handler, Runnable runnable, ArticlePackage articlePackage) {
        return new VideoDetailsActivity$$Lambda$17(videoDetailsActivity, handler, runnable, articlePackage);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // The forwarded order is handler, runnable, articlePackage, then view. The activity method
        // decides what to do with the handler and runnable, since this class only carries them.
        this.activity._lambda$initLoadAndAutoPlayLayout$22(this.handler, this.runnable, this.articlePackage, view);
    }
}
