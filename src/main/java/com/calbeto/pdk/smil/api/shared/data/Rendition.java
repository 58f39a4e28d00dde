/*
 * Immutable record of one rendition: its index within the clip's switch, its bitrate, and its
 * frame width and height. The SMIL parser fills each number from attributes, using 0 when one is
 * missing or non-numeric.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * One of the bitrates the content comes in.
 */
public class Rendition {

    private final int index;
    private final int bitrate;
    private final int width;
    private final int height;

    public Rendition(int index, int bitrate, int width, int height) {
        this.index = index;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    public int getIndex() {
        return index;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
