package com.calbeto.pdk.playback.api.data;

import java.util.Map;

/**
 * A frame of metadata carried in the content, such as an ID3 frame, by its id.
 */
public class PlaybackTimedMetadata {

    private final String id;
    private final Map<String, Object> fields;

    public PlaybackTimedMetadata(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getFields() {
        return fields;
    }
}
