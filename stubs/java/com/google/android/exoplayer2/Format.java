/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player engine that no registry
 * serves: the format of a track, as the player code reads it.
 */
package com.google.android.exoplayer2;

public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final String language;
    public final int bitrate;
    public final int width;
    public final int height;

    public Format(String id, String sampleMimeType, String language, int bitrate, int width, int height) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.language = language;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }
}
