package com.lorvator.client.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the JVM that Robolectric runs on has no app-native library folder for
 * Fresco's SoLoader to read, so its set-up is skipped, as on a device whose libraries are in
 * place.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, int flags) {
    }
}
