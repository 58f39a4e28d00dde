/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player engine that no registry
 * serves: it decodes and draws nothing, but moves through its states and advances its position
 * with time, so that the player code runs.
 */
package com.google.android.exoplayer2.metadata.id3;

public final class GeobFrame extends Id3Frame {

    public final String mimeType;
    public final String filename;
    public final String description;
    public final byte[] data;

    public GeobFrame(String mimeType, String filename, String description, byte[] data) {
        super("GEOB");
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
        this.data = data;
    }
}
