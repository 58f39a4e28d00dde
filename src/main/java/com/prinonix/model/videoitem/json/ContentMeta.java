/*
 * Holds the engagement counts and a raw attachments list from the backend's content_meta object,
 * filled by Gson. Unlike the other JSON models it builds equals and hashCode with Apache Commons
 * Lang builders. It takes part in Media's equality through Media.contentMeta.
 */
package com.prinonix.model.videoitem.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This model should be pure java or json friendly model only.
 * Model mirrors backend model of the content meta object.
 */
@SuppressWarnings("unused")
public class ContentMeta {

    // ------------------------------------------------------------------------------------------------
    // DATA
    // ------------------------------------------------------------------------------------------------

    @Expose(deserialize = true)
    @SerializedName("likes_count")
    public long likesCount;
    @Expose(deserialize = true)
    @SerializedName("comments_count")
    public long commentsCount;
    /**
     * Starts as an empty list, but an explicit JSON null or the three-argument constructor can set
     * it to null. Elements stay untyped, so Gson fills them with maps, lists, strings, doubles or
     * booleans.
     */
    @Expose(deserialize = true)
    @SerializedName("attachments")
    public List<Object> attachments = new ArrayList<>();

    // ------------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------------

    public ContentMeta() {
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public ContentMeta(long likesCount, long commentsCount, List<Object> attachments) {
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
        this.attachments = attachments;
    }

    // ------------------------------------------------------------------------------------------------
    // OBJECT STUFF
    // ------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof ContentMeta)) {
            result = false;
        } else {
            ContentMeta that = (ContentMeta) o;
            // EqualsBuilder compares the longs by value and the lists through List.equals,
            // treating two null lists as equal; element order matters.
            result = new EqualsBuilder()
                    .append(likesCount, that.likesCount)
                    .append(commentsCount, that.commentsCount)
                    .append(attachments, that.attachments)
                    .isEquals();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // 17 is the builder's starting value and 37 its multiplier; hashing the same three fields
        // as equals keeps equal objects on equal hashes.
        return new HashCodeBuilder(17, 37)
                .append(likesCount)
                .append(commentsCount)
                .append(attachments)
                .toHashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ContentMeta{");
        sb.append("likesCount=").append(likesCount);
        sb.append(", commentsCount=").append(commentsCount);
        sb.append(", attachments=").append(attachments);
        sb.append('}');
        return sb.toString();
    }

}
