/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), a media player engine that no registry
 * serves: it decodes and draws nothing, but moves through its states and advances its position
 * with time, so that the player code runs.
 */
package com.google.android.exoplayer2.metadata;

public final class Metadata {

    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
