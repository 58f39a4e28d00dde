/*
 * Runnable bound to a VideoDetailsActivity that calls its _lambda$null$6 when run.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$31 implements Runnable {
    /**
     * This is the sole captured value, set once in the constructor; running the same runnable
     * twice calls the method twice on the same activity.
     */
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$31(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static Runnable create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$31(videoDetailsActivity);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$31(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.activity._lambda$null$6();
    }
}
