/*
 * Runnable that carries an activity, a boolean and a String captured at creation and, when run,
 * passes the latter two to the activity's _lambda$configureNativeVideoView$17.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$13 implements Runnable {
    private final VideoDetailsActivity activity;
    /**
     * Both values are fixed when the runnable is built, so later changes in the caller's variables
     * do not reach the deferred call.
     */
    private final boolean flag;
    private final String value;

    private VideoDetailsActivity$$Lambda$13(VideoDetailsActivity videoDetailsActivity, boolean flag, String value) {
        this.activity = videoDetailsActivity;
        this.flag = flag;
        this.value = value;
    }

    private static Runnable create(VideoDetailsActivity videoDetailsActivity, boolean flag, String value) {
        return new VideoDetailsActivity$$Lambda$13(videoDetailsActivity, flag, value);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity videoDetailsActivity, boolean flag, String value) {
        return new VideoDetailsActivity$$Lambda$13(videoDetailsActivity, flag, value);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Arguments go in the order flag then value, matching the constructor's order after the
        // activity.
        this.activity._lambda$configureNativeVideoView$17(this.flag, this.value);
    }
}
