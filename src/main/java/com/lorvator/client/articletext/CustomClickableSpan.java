/*
 * Link span that, when tapped, opens nothing itself and hands its URL to the app through a
 * broadcast that never leaves the process.
 */
package com.lorvator.client.articletext;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.text.style.URLSpan;
import android.view.View;

import com.lorvator.client.LorvatorApplication;

public class CustomClickableSpan extends URLSpan {
    public CustomClickableSpan(String url) {
        super(url);
    }

    public CustomClickableSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        // Only receivers registered locally for this action and reading this extra key get the
        // URL.
        Intent intent = new Intent("com.lorvator.INTENT_CUSTOM_BROWSER");
        intent.putExtra("com.lorvator.PARAM_URL", getURL());
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
    }
}
