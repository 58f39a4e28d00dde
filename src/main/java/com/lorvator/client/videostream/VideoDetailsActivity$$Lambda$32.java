/*
 * A single shared Runnable; its run calls the static VideoDetailsActivity._lambda$null$3 with no
 * arguments, and every lambdaFactory$ call returns that same instance.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$32 implements Runnable {
    private static final VideoDetailsActivity$$Lambda$32 instance = new VideoDetailsActivity$$Lambda$32();

    private VideoDetailsActivity$$Lambda$32() {
    }

    public static Runnable lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        VideoDetailsActivity._lambda$null$3();
    }
}
