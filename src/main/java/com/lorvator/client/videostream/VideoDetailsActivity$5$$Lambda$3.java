/*
 * Runnable that, when run, passes an HLS flag and a non-blank URL read from the response to the
 * captured VideoDetailsActivity$5's _lambda$null$1, which configures the native player with that
 * URL.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$5$$Lambda$3 implements Runnable {
    private final VideoDetailsActivity$5 arg$1;
    private final boolean arg$2;
    private final String arg$3;

    /**
     * The flag comes before the URL here, matching _lambda$null$1, while
     * VideoDetailsActivity$5$$Lambda$2 takes the URL first.
     */
    private VideoDetailsActivity$5$$Lambda$3(VideoDetailsActivity$5 callback, boolean allowHls, String redirectUrl) {
        this.arg$1 = callback;
        this.arg$2 = allowHls;
        this.arg$3 = redirectUrl;
    }

    private static Runnable get$Lambda(VideoDetailsActivity$5 callback, boolean allowHls, String redirectUrl) {
        return new VideoDetailsActivity$5$$Lambda$3(callback, allowHls, redirectUrl);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity$5 callback, boolean allowHls, String redirectUrl) {
        return new VideoDetailsActivity$5$$Lambda$3(callback, allowHls, redirectUrl);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$null$1(this.arg$2, this.arg$3);
    }
}
