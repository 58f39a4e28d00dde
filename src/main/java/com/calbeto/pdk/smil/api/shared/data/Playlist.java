package com.calbeto.pdk.smil.api.shared.data;

import java.util.List;
import java.util.Map;

/**
 * The clips of a release, and the data the release document adds; an error document holds no clip.
 */
public class Playlist {

    private final List<BaseClip> baseClips;
    private final Map<String, String> customData;
    private final boolean error;

    public Playlist(List<BaseClip> baseClips, Map<String, String> customData, boolean error) {
        this.baseClips = baseClips;
        this.customData = customData;
        this.error = error;
    }

    public List<BaseClip> getBaseClips() {
        return baseClips;
    }

    public String getCustomDataValue(String key) {
        return customData.get(key);
    }

    public boolean isError() {
        return error;
    }
}
