/*
 * Runnable bound to a VideoDetailsActivity that, when run, calls its _lambda$showOverlay$26 with
 * no arguments, so the call can be scheduled rather than made inline.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$20 implements Runnable {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$20(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static Runnable create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$20(videoDetailsActivity);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$20(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Executes on whichever thread runs this runnable; no thread switch happens here.
        this.activity._lambda$showOverlay$26();
    }
}
