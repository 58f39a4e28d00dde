package com.calbeto.pdk.smil.api.shared.data;

import java.net.URL;

/**
 * One clip of a release's playlist: its media URL, and whether it is an ad.
 */
public class Clip {

    private final URL url;
    private final boolean ad;

    public Clip(URL url, boolean ad) {
        this.url = url;
        this.ad = ad;
    }

    public URL getURL() {
        return url;
    }

    public boolean isAd() {
        return ad;
    }
}
