/*
 * Runnable that, when run, calls the bound activity's
 * _lambda$dismissFullScreenHTML5WebViewLayout$28, allowing that step to be scheduled for later
 * instead of run inline.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$22 implements Runnable {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$22(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static Runnable create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$22(videoDetailsActivity);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$22(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // No arguments are captured, so everything the method needs must come from the activity's
        // own state at run time.
        this.activity._lambda$dismissFullScreenHTML5WebViewLayout$28();
    }
}
