/*
 * Runnable that carries an HLS flag and a URI path from a VideoDetailsActivity$5 callback. When
 * run, it passes them to that callback's _lambda$onFailure$0, so after a failed request the native
 * player is configured with the original path.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$5$$Lambda$1 implements Runnable {
    /**
     * Callback whose method runs; the other two fields are its arguments, in the same order.
     */
    private final VideoDetailsActivity$5 arg$1;
    private final boolean arg$2;
    private final String arg$3;

    private VideoDetailsActivity$5$$Lambda$1(VideoDetailsActivity$5 callback, boolean allowHls, String uriPath) {
        this.arg$1 = callback;
        this.arg$2 = allowHls;
        this.arg$3 = uriPath;
    }

    private static Runnable get$Lambda(VideoDetailsActivity$5 callback, boolean allowHls, String uriPath) {
        return new VideoDetailsActivity$5$$Lambda$1(callback, allowHls, uriPath);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity$5 callback, boolean allowHls, String uriPath) {
        return new VideoDetailsActivity$5$$Lambda$1(callback, allowHls, uriPath);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$onFailure$0(this.arg$2, this.arg$3);
    }
}
