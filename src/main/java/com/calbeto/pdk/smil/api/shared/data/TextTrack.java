package com.calbeto.pdk.smil.api.shared.data;

/**
 * A text track of the content: subtitles, or closed captions carried in the video. Its url and
 * whether it is embedded are not kept: nothing reads them.
 */
public class TextTrack {

    private final String language;
    private final int index;
    private final String title;
    private final String name;
    private final String mimeType;
    private final boolean closedCaptions;

    public TextTrack(String language, int index, String title, String name, String url, String mimeType,
                     boolean embedded, boolean closedCaptions) {
        this.language = language;
        this.index = index;
        this.title = title;
        this.name = name;
        this.mimeType = mimeType;
        this.closedCaptions = closedCaptions;
    }

    public String getLanguage() {
        return language;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public boolean isClosedCaptions() {
        return closedCaptions;
    }
}
