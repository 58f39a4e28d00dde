/*
 * Runnable that captures a VideoDetailsActivity$5 callback, the URL taken from a response, the HLS
 * flag and the original URI path. When run, it hands the last three to the callback's
 * _lambda$onResponse$3, which chooses between that URL and the original path.
 */
package com.lorvator.client.videostream;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$5$$Lambda$2 implements Runnable {
    private final VideoDetailsActivity$5 arg$1;
    private final String arg$2;
    private final boolean arg$3;
    private final String arg$4;

    private VideoDetailsActivity$5$$Lambda$2(VideoDetailsActivity$5 callback, String redirectUrl, boolean allowHls, String uriPath) {
        this.arg$1 = callback;
        // Taken from the response's request, which is the last one sent after any followed
        // redirects.
        this.arg$2 = redirectUrl;
        this.arg$3 = allowHls;
        this.arg$4 = uriPath;
    }

    private static Runnable get$Lambda(VideoDetailsActivity$5 callback, String redirectUrl, boolean allowHls, String uriPath) {
        return new VideoDetailsActivity$5$$Lambda$2(callback, redirectUrl, allowHls, uriPath);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity$5 callback, String redirectUrl, boolean allowHls, String uriPath) {
        return new VideoDetailsActivity$5$$Lambda$2(callback, redirectUrl, allowHls, uriPath);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$onResponse$3(this.arg$2, this.arg$3, this.arg$4);
    }
}
