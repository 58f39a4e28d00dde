package com.lorvator.client.modularpage.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

/**
 * This is a {@link android.support.v7.widget.RecyclerView.ViewHolder} for a block
 * shown as a {@link android.webkit.WebView}.
 */
public class WebViewHolder extends RecyclerView.ViewHolder {
    /**
     * Takes a WebView directly, so itemView is the web content itself.
     */
    public WebViewHolder(WebView itemView) {
        super(itemView);
    }

    public static class WebViewFactory {
        /**
         * Returns a new WebView with default settings on every call.
         */
        public static WebView createWebViewInline(Context applicationContext) {
            WebView webView = new WebView(applicationContext);
            return webView;
        }
    }
}
