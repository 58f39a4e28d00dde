/*
 * Mirrors one media entry of the backend video list JSON, bound by Gson along with the nested
 * Info, Meta, Post, Action and ContentMeta objects. VideoItemTransformer passes each entry to the
 * VideoItem constructor. That constructor reads primaryKey, target, layoutTarget, mediaTag,
 * mediaData, meta, post and deepLinkUrl, and leaves the other fields unread. equals, hashCode and
 * toString cover all fourteen fields and call through to the nested objects.
 */
package com.prinonix.model.videoitem.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This model should be pure java or json friendly model only.
 * Model mirrors backend model of media item object.
 */
@SuppressWarnings("unused")
public class Media {

    // ------------------------------------------------------------------------------------------------
    // DATA
    // ------------------------------------------------------------------------------------------------

    @Expose(deserialize = true)
    @SerializedName("primary_key")
    public String primaryKey;

    /**
     * VideoItemTransformer orders items by their list position, not by this value.
     */
    @Expose(deserialize = true)
    @SerializedName("sort_column")
    public long sortColumn;

    /**
     * Expected to hold '::'-separated parts; VideoItem takes the second part as channelId, so
     * "x::42" yields "42".
     */
    @Expose(deserialize = true)
    @SerializedName("target")
    public String target;

    @Expose(deserialize = true)
    @SerializedName("layoutTarget")
    public String layoutTarget;

    @Expose(deserialize = true)
    @SerializedName("mediaTag")
    public String mediaTag;

    @Expose(deserialize = true)
    @SerializedName("info")
    public Info info;

    @Expose(deserialize = true)
    @SerializedName("meta")
    public Meta meta;

    @Expose(deserialize = true)
    @SerializedName("post")
    public Post post;

    /**
     * A JSON string holding a nested JSON object; when it decodes to a map with the key hlsStream,
     * VideoItem plays that link instead of the post links.
     */
    @Expose(deserialize = true)
    @SerializedName("mediaData")
    public String mediaData;

    /**
     * Starts as an empty list, but an explicit JSON null or the full constructor can leave it
     * null, and equals and hashCode handle that case.
     */
    @Expose(deserialize = true)
    @SerializedName("actions")
    public List<Action> actions = new ArrayList<>();

    @Expose(deserialize = true)
    @SerializedName("content_meta")
    public ContentMeta contentMeta;

    @Expose(deserialize = true)
    @SerializedName("campaign_id")
    public String campaignId;

    /**
     * Copied into VideoItem.deepLink by the VideoItem constructor.
     */
    @Expose(deserialize = true)
    @SerializedName("deepLinkUrl")
    public String deepLinkUrl;

    @Expose(deserialize = true)
    @SerializedName("shareMode")
    public String shareMode;

    // ------------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------------

    public Media() {
    }

    /**
     * Stores all fourteen values as given, keeping the caller's actions list reference.
     */
    public Media(String primaryKey,
                 long sortColumn,
                 String target,
                 String layoutTarget,
                 String mediaTag,
                 Info info,
                 Meta meta,
                 Post post,
                 String mediaData,
                 List<Action> actions,
                 ContentMeta contentMeta,
                 String campaignId,
                 String deepLinkUrl,
                 String shareMode) {
        this.primaryKey = primaryKey;
        this.sortColumn = sortColumn;
        this.target = target;
        this.layoutTarget = layoutTarget;
        this.mediaTag = mediaTag;
        this.info = info;
        this.meta = meta;
        this.post = post;
        this.mediaData = mediaData;
        this.actions = actions;
        this.contentMeta = contentMeta;
        this.campaignId = campaignId;
        this.deepLinkUrl = deepLinkUrl;
        this.shareMode = shareMode;
    }

    // ------------------------------------------------------------------------------------------------
    // OBJECT STUFF
    // ------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o instanceof Media) {
            Media media = (Media) o;
            // Checks the primitive sortColumn first, then each reference field null-safely. Nested
            // objects and the actions list compare through their own equals, so two Medias that
            // differ only in one Action title are unequal.
            result = sortColumn == media.sortColumn
                    && (primaryKey != null ? primaryKey.equals(media.primaryKey) : media.primaryKey == null)
                    && (target != null ? target.equals(media.target) : media.target == null)
                    && (layoutTarget != null ? layoutTarget.equals(media.layoutTarget) : media.layoutTarget == null)
                    && (mediaTag != null ? mediaTag.equals(media.mediaTag) : media.mediaTag == null)
                    && (info != null ? info.equals(media.info) : media.info == null)
                    && (meta != null ? meta.equals(media.meta) : media.meta == null)
                    && (post != null ? post.equals(media.post) : media.post == null)
                    && (mediaData != null ? mediaData.equals(media.mediaData) : media.mediaData == null)
                    && (actions != null ? actions.equals(media.actions) : media.actions == null)
                    && (contentMeta != null ? contentMeta.equals(media.contentMeta) : media.contentMeta == null)
                    && (campaignId != null ? campaignId.equals(media.campaignId) : media.campaignId == null)
                    && (deepLinkUrl != null ? deepLinkUrl.equals(media.deepLinkUrl) : media.deepLinkUrl == null)
                    && (shareMode != null ? shareMode.equals(media.shareMode) : media.shareMode == null);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Starts from primaryKey and folds in the same fourteen fields as equals with multiplier
        // 31, so equal Medias share a hash; int overflow simply wraps.
        int result = primaryKey != null ? primaryKey.hashCode() : 0;
        // Folds sortColumn's high and low 32 bits with XOR, matching Long.hashCode.
        result = 31 * result + (int) (sortColumn ^ (sortColumn >>> 32));
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (layoutTarget != null ? layoutTarget.hashCode() : 0);
        result = 31 * result + (mediaTag != null ? mediaTag.hashCode() : 0);
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + (meta != null ? meta.hashCode() : 0);
        result = 31 * result + (post != null ? post.hashCode() : 0);
        result = 31 * result + (mediaData != null ? mediaData.hashCode() : 0);
        result = 31 * result + (actions != null ? actions.hashCode() : 0);
        result = 31 * result + (contentMeta != null ? contentMeta.hashCode() : 0);
        result = 31 * result + (campaignId != null ? campaignId.hashCode() : 0);
        result = 31 * result + (deepLinkUrl != null ? deepLinkUrl.hashCode() : 0);
        result = 31 * result + (shareMode != null ? shareMode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Nested objects and the actions list print through their own toString, and quoted string
        // fields show 'null' for nulls.
        final StringBuilder sb = new StringBuilder("Media{");
        sb.append("primaryKey='").append(primaryKey).append('\'');
        sb.append(", sortColumn=").append(sortColumn);
        sb.append(", target='").append(target).append('\'');
        sb.append(", layoutTarget='").append(layoutTarget).append('\'');
        sb.append(", mediaTag='").append(mediaTag).append('\'');
        sb.append(", info=").append(info);
        sb.append(", meta=").append(meta);
        sb.append(", post=").append(post);
        sb.append(", mediaData='").append(mediaData).append('\'');
        sb.append(", actions=").append(actions);
        sb.append(", contentMeta=").append(contentMeta);
        sb.append(", campaignId='").append(campaignId).append('\'');
        sb.append(", deepLinkUrl='").append(deepLinkUrl).append('\'');
        sb.append(", shareMode='").append(shareMode).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
