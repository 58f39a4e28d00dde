package com.prinonix.model.videoitem.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This model should be pure java or json friendly model only.
 * Model mirrors backend model of post object.
 */
@SuppressWarnings("unused")
public class Post {

    @Expose(deserialize = true)
    @SerializedName("text")
    public String text;
    @Expose(deserialize = true)
    @SerializedName("textFull")
    public String textFull;
    @Expose(deserialize = true)
    @SerializedName("picture")
    public String picture;
    @Expose(deserialize = true)
    @SerializedName("link")
    public String link;
    @Expose(deserialize = true)
    @SerializedName("videoLink")
    public String videoLink;
}
