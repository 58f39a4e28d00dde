/*
 * Runnable bound to a VideoDetailsActivity that, when run, calls its _lambda$null$10 with no
 * arguments.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$29 implements Runnable {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$29(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static Runnable create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$29(videoDetailsActivity);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$29(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Deferring the call through a Runnable lets a caller choose when, and on which thread, it
        // happens. The method itself reads whatever it needs from the activity.
        this.activity._lambda$null$10();
    }
}
