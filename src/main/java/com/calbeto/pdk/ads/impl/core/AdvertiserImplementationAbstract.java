package com.calbeto.pdk.ads.impl.core;

import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * An ad plug-in: it knows its ad clips and plays them.
 */
public abstract class AdvertiserImplementationAbstract {

    public abstract String getId();

    public abstract boolean hasPlaybackView();

    public abstract void setVolume(float volume);

    /**
     * Readies the playlist's ad clips before the release plays.
     */
    public abstract void prepareAds(Playlist playlist);

    public abstract boolean isAdClip(Clip clip);

    public abstract boolean preloadPod(Clip clip);

    public abstract void finish();
}
