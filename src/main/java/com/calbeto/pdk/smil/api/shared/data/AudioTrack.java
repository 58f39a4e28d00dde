/*
 * Immutable record of one audio track, holding its index, language and title, all set once in the
 * constructor and read back through getters.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * An audio track of the content.
 */
public class AudioTrack {

    private final int index;
    private final String language;
    private final String title;

    public AudioTrack(int index, String language, String title) {
        this.index = index;
        this.language = language;
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }
}
