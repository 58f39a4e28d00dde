/*
 * Runnable that, when run, passes an HLS flag and the original URI path to the captured
 * VideoDetailsActivity$5's _lambda$null$2. It is used when the response URL is blank, so the
 * player falls back to the path first given.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$5$$Lambda$4 implements Runnable {
    private final VideoDetailsActivity$5 arg$1;
    private final boolean arg$2;
    private final String arg$3;

    private VideoDetailsActivity$5$$Lambda$4(VideoDetailsActivity$5 callback, boolean allowHls, String uriPath) {
        this.arg$1 = callback;
        this.arg$2 = allowHls;
        this.arg$3 = uriPath;
    }

    private static Runnable get$Lambda(VideoDetailsActivity$5 callback, boolean allowHls, String uriPath) {
        return new VideoDetailsActivity$5$$Lambda$4(callback, allowHls, uriPath);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity$5 callback, boolean allowHls, String uriPath) {
        return new VideoDetailsActivity$5$$Lambda$4(callback, allowHls, uriPath);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$null$2(this.arg$2, this.arg$3);
    }
}
