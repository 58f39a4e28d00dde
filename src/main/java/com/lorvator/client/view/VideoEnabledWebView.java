/*
 * A WebView that keeps the chrome client it is given when that client is a
 * VideoEnabledWebChromeClient, and asks that client whether a video is playing full screen.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView that knows when its HTML5 video plays full screen, through the
 * VideoEnabledWebChromeClient it is given.
 */
public class VideoEnabledWebView extends WebView {

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isVideoFullscreen() {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Setting any chrome client also turns JavaScript on.
        getSettings().setJavaScriptEnabled(true);
        // A client of any other type clears the reference, so isVideoFullscreen then returns
        // false.
        videoEnabledWebChromeClient = client instanceof VideoEnabledWebChromeClient
                ? (VideoEnabledWebChromeClient) client : null;
        super.setWebChromeClient(client);
    }
}
