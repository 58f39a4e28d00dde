package com.calbeto.pdk.playback.api.data;

/**
 * The text of a text track to show now.
 */
public class TextTrackCue {

    private final String text;

    public TextTrackCue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
