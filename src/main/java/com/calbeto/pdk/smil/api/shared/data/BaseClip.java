/*
 * Holds where a playlist stretch starts and ends, in milliseconds; both values stay mutable, so
 * setClipBegin and setClipEnd can move the range after construction.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * A stretch of a playlist, from clipBegin to clipEnd in milliseconds.
 */
public class BaseClip {

    private int clipBegin;
    private int clipEnd;

    public BaseClip(int clipBegin, int clipEnd) {
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
    }

    public int getClipBegin() {
        return clipBegin;
    }

    public void setClipBegin(int clipBegin) {
        this.clipBegin = clipBegin;
    }

    public int getClipEnd() {
        return clipEnd;
    }

    public void setClipEnd(int clipEnd) {
        this.clipEnd = clipEnd;
    }
}
