package com.lorvator.client.host;

import com.lorvator.client.LorvatorApplication;

import org.robolectric.Shadows;

/**
 * The app as this host's device starts it. The device has no Google Play services, so nothing
 * answers a bind to their advertising-id service, as on a real device without them.
 */
public class HostApplication extends LorvatorApplication {

    @Override
    public void onCreate() {
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
