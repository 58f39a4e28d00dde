/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    public static CastDevice getFromBundle(Bundle extras) {
        return null;
    }
}
