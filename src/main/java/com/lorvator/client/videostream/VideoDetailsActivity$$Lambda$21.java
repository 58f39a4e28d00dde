/*
 * Callback for VideoEnabledWebChromeClient that reports full-screen changes by passing the new
 * state to the bound activity's _lambda$configureWebView$27.
 */
package com.lorvator.client.videostream;

import com.lorvator.client.view.VideoEnabledWebChromeClient;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$21 implements VideoEnabledWebChromeClient.ToggledFullscreenCallback {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$21(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static VideoEnabledWebChromeClient.ToggledFullscreenCallback create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$21(videoDetailsActivity);
    }

    public static VideoEnabledWebChromeClient.ToggledFullscreenCallback lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$21(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void toggledFullscreen(boolean fullscreen) {
        // The flag reported by the client is forwarded unchanged; this class neither stores it nor
        // compares it with any earlier value.
        this.activity._lambda$configureWebView$27(fullscreen);
    }
}
