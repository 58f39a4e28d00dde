package com.prinonix.model.videoitem.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This model should be pure java or json friendly model only.
 * Model mirrors backend model of meta object.
 */
@SuppressWarnings("unused")
public class Meta {

    @Expose(deserialize = true)
    @SerializedName("name")
    public String name;
    @Expose(deserialize = true)
    @SerializedName("avatarUrl")
    public String avatarUrl;
    @Expose(deserialize = true)
    @SerializedName("timePosted")
    public long timePosted;
}
