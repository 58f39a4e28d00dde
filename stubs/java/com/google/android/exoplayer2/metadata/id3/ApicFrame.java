/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player engine that no registry
 * serves: it decodes and draws nothing, but moves through its states and advances its position
 * with time, so that the player code runs.
 */
package com.google.android.exoplayer2.metadata.id3;

public final class ApicFrame extends Id3Frame {

    public final String mimeType;
    public final String description;
    public final int pictureType;
    public final byte[] pictureData;

    public ApicFrame(String mimeType, String description, int pictureType, byte[] pictureData) {
        super("APIC");
        this.mimeType = mimeType;
        this.description = description;
        this.pictureType = pictureType;
        this.pictureData = pictureData;
    }
}
