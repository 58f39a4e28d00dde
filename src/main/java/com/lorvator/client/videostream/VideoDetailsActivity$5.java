/*
 * OkHttp callback that decides which URL the native player is configured with once a request
 * settles. A failure keeps the original uriPath. A response reads the URL of its final request and
 * closes the body, then on the UI thread uses that URL if it is not blank and uriPath otherwise.
 * Both callbacks do nothing once the activity's isDestroyed flag is set, and every path that runs
 * ends in postponedNativePlayerConfigurationAfterCheckRedirect through
 * LifeCycleUtils.ensureUiThread.
 */
package com.lorvator.client.videostream;

import com.lorvator.client.view.utils.LifeCycleUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

class VideoDetailsActivity$5 implements Callback {
    final VideoDetailsActivity this$0;
    final boolean val$allowHls;
    final String val$uriPath;

    VideoDetailsActivity$5(VideoDetailsActivity videoDetailsActivity, boolean allowHls, String uriPath) {
        this.this$0 = videoDetailsActivity;
        this.val$allowHls = allowHls;
        this.val$uriPath = uriPath;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        // Skipping work for a destroyed activity keeps a late failure from configuring a player
        // that is no longer shown.
        if (!this.this$0.isDestroyed) {
            LifeCycleUtils.ensureUiThread(this.this$0, VideoDetailsActivity$5$$Lambda$1.lambdaFactory$(this, this.val$allowHls, this.val$uriPath));
        }
    }

    final void _lambda$onFailure$0(boolean allowHls, String uriPath) {
        this.this$0.postponedNativePlayerConfigurationAfterCheckRedirect(allowHls, uriPath);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (!this.this$0.isDestroyed) {
                // runOnUiThread moves the choice of URL onto the UI thread. The URL string is read
                // here, before the body is closed.
                this.this$0.runOnUiThread(VideoDetailsActivity$5$$Lambda$2.lambdaFactory$(this, response.request().url().toString(), this.val$allowHls, this.val$uriPath));
            }
        } finally {
            // Closed in finally so the body is released even when the activity is destroyed or
            // posting throws; the body is never read.
            response.body().close();
        }
    }

    final void _lambda$onResponse$3(String redirectUrl, boolean allowHls, String uriPath) {
        // isNotBlank rejects null, empty and whitespace-only URLs, and each of these falls back to
        // the original uriPath.
        if (StringUtils.isNotBlank(redirectUrl)) {
            LifeCycleUtils.ensureUiThread(this.this$0, VideoDetailsActivity$5$$Lambda$3.lambdaFactory$(this, allowHls, redirectUrl));
        } else {
            LifeCycleUtils.ensureUiThread(this.this$0, VideoDetailsActivity$5$$Lambda$4.lambdaFactory$(this, allowHls, uriPath));
        }
    }

    final void _lambda$null$1(boolean allowHls, String redirectUrl) {
        this.this$0.postponedNativePlayerConfigurationAfterCheckRedirect(allowHls, redirectUrl);
    }

    final void _lambda$null$2(boolean allowHls, String uriPath) {
        this.this$0.postponedNativePlayerConfigurationAfterCheckRedirect(allowHls, uriPath);
    }
}
