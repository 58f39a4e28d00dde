/*
 * Touch listener with no captured state that sends each touch to the static
 * VideoDetailsActivity._lambda$prepareFullScreenHTML5WebViewLayout$29 and returns its result.
 */
package com.lorvator.client.videostream;

import android.view.MotionEvent;
import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$23 implements View.OnTouchListener {
    /**
     * Since there is nothing to capture, one shared instance serves every caller.
     */
    private static final VideoDetailsActivity$$Lambda$23 instance = new VideoDetailsActivity$$Lambda$23();

    private VideoDetailsActivity$$Lambda$23() {
    }

    public static View.OnTouchListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch, per View.OnTouchListener.
        return VideoDetailsActivity._lambda$prepareFullScreenHTML5WebViewLayout$29(view, motionEvent);
    }
}
