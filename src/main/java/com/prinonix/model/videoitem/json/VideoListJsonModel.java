package com.prinonix.model.videoitem.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This model should be pure java or json friendly model only.
 * Model mirrors backend model of a channel's video list.
 */
@SuppressWarnings("unused")
public class VideoListJsonModel {

    @Expose(deserialize = true)
    @SerializedName("media")
    public List<Media> media;
    @Expose(deserialize = true)
    @SerializedName("mediaCount")
    public long mediaCount;
}
