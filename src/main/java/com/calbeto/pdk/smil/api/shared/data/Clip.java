package com.calbeto.pdk.smil.api.shared.data;

/**
 * One clip of a release playlist: its media URL, its place in the playlist, whether it is an ad, and the renditions it comes in.
 */
public class Clip extends BaseClip {

    private final String url;
    private final boolean ad;
    private final int clipIndex;
    private final Rendition[] renditions;

    public Clip(String url, boolean ad, int clipIndex, int clipBegin, int clipEnd, Rendition[] renditions) {
        super(clipBegin, clipEnd);
        this.url = url;
        this.ad = ad;
        this.clipIndex = clipIndex;
        this.renditions = renditions;
    }

    public String getURL() {
        return url;
    }

    public boolean isAd() {
        return ad;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    public Rendition[] getRenditions() {
        return renditions;
    }
}
