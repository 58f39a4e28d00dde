/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package com.google.android.libraries.cast.companionlibrary.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;

public final class Utils {

    private Utils() {
    }

    public static Bundle mediaInfoToBundle(MediaInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("movie-urls", info.getContentId());
        bundle.putString("content-type", info.getContentType());
        return bundle;
    }
}
