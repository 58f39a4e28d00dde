/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
    }

    public void addImage(WebImage image) {
    }
}
