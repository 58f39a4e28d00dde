package com.lorvator.client.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Google Play services on a device that has them: they report themselves available. */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
