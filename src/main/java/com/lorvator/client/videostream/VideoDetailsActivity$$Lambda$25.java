/*
 * Runnable bound to a VideoDetailsActivity; running it calls
 * _lambda$stopFullScreenModeNativePlayer$31 on that activity.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$25 implements Runnable {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$25(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static Runnable create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$25(videoDetailsActivity);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$25(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Works like the $24 runnable and differs only in the target method. The activity comes
        // from a final field, so repeated runs reach the same activity.
        this.activity._lambda$stopFullScreenModeNativePlayer$31();
    }
}
