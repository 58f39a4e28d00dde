/*
 * Shared FreeWheel advertiser behaviour. prepareAds gives clips with placeholder bounds concrete
 * values and then builds a PlaylistAdUtil over the adjusted playlist. isAdClip counts a clip as an
 * ad when the host of its URL ends with freewheel.tv, ignoring case. finish and setVolume do
 * nothing, and every pod reports as preloaded.
 */
package com.calbeto.adk.plugins.ads.freewheel.shared;

import com.calbeto.pdk.ads.impl.core.AdvertiserImplementationAbstract;
import com.calbeto.pdk.ads.impl.core.PlaylistAdUtil;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.net.MalformedURLException;
import java.net.URL;

public class FreewheelAdvertiserImplementationShared extends AdvertiserImplementationAbstract {

    /**
     * Null until prepareAds has run, then rebuilt by each later call.
     */
    protected PlaylistAdUtil adUtil;

    @Override
    public void finish() {
        /* no-op */
    }

    @Override
    public boolean hasPlaybackView() {
        return true;
    }

    @Override
    public String getId() {
        return this.getClass().getName();
    }

    @Override
    public void setVolume(float volume) {
        /* no-op */
    }

    @Override
    public void prepareAds(Playlist playlist) {
        // clips whose begin or end carries the placeholder value 2147483646 get concrete bounds
        for (BaseClip baseClip : playlist.getBaseClips()) {
            if (baseClip.getClipBegin() == 2147483646) {
                baseClip.setClipBegin(0);
            }
            if (baseClip.getClipEnd() == 2147483646) {
                // Reads the begin value that may have just been updated, so a clip with both
                // bounds at the placeholder ends up spanning 0 to 60000.
                baseClip.setClipEnd(baseClip.getClipBegin() + 60000);
            }
        }
        adUtil = new PlaylistAdUtil(playlist);
    }

    @Override
    public boolean isAdClip(Clip clip) {
        boolean rv = false;
        try {
            URL url = new URL(clip.getURL());
            String host = url.getHost();
            // A clip URL that fails to parse falls through to the catch and leaves rv false, so
            // the clip counts as not an ad.
            rv = (host != null && host.toLowerCase().endsWith("freewheel.tv"));
        } catch (MalformedURLException e) {
            //no-op
        }

        return rv;
    }

    @Override
    public boolean preloadPod(Clip clip) {
        return true;
    }
}
