/*
 * Gson-mapped model of a stream messaging reply: response-level lastUpdated, mediaCount and
 * serverTime, a cache hit flag, a version, and a list of media items. Each media item nests an
 * Info (type and origin), a Meta (poster name, user id, avatar, time posted) and a Post (text,
 * picture with its size, link parts), plus untyped actions, content meta and a campaign id. Fields
 * without @SerializedName are read from JSON keys spelled exactly like the field. @Expose only
 * takes effect when the Gson instance is built with excludeFieldsWithoutExposeAnnotation; every
 * field here carries it, so each is read either way.
 */
package com.lorvator.retrofit_2.rest.apiinterface.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StreamMessagingResponse {

    /**
     * The JSON key "_cacheHit" is mapped here. Under Gson's default naming, the field would
     * otherwise be looked up as "CacheHit".
     */
    @SerializedName("_cacheHit")
    @Expose
    private boolean CacheHit;
    /**
     * The same mapping applies for "_version", which is kept as text.
     */
    @SerializedName("_version")
    @Expose
    private String Version;
    @Expose
    private long lastUpdated;
    /**
     * The field starts as an empty list, so a reply without a media key leaves an empty list
     * rather than null, because Gson runs the no-argument constructor.
     */
    @Expose
    private List<StreamMessageMedia> media = new ArrayList<StreamMessageMedia>();
    /**
     * mediaCount is read from the reply on its own, and nothing here ties it to media.size().
     */
    @Expose
    private long mediaCount;
    @Expose
    private long serverTime;

    /**
     * 
     * @return
     *     The lastUpdated
     */
    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * 
     * @param lastUpdated
     *     The lastUpdated
     */
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * 
     * @return
     *     The media
     */
    public List<StreamMessageMedia> getMedia() {
        // Returns the live list, so additions or removals by the caller change this response.
        return media;
    }

    /**
     * 
     * @param media
     *     The media
     */
    public void setMedia(List<StreamMessageMedia> media) {
        // Stores the given reference as is. Passing null replaces the empty default with null.
        this.media = media;
    }

    /**
     * 
     * @return
     *     The mediaCount
     */
    public long getMediaCount() {
        return mediaCount;
    }

    /**
     * 
     * @param mediaCount
     *     The mediaCount
     */
    public void setMediaCount(long mediaCount) {
        this.mediaCount = mediaCount;
    }

    /**
     * 
     * @return
     *     The serverTime
     */
    public long getServerTime() {
        return serverTime;
    }

    /**
     * 
     * @param serverTime
     *     The serverTime
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * 
     * @return
     *     The CacheHit
     */
    public boolean isCacheHit() {
        // The primitive field defaults to false when "_cacheHit" is absent from the reply.
        return CacheHit;
    }

    /**
     * 
     * @param CacheHit
     *     The _cacheHit
     */
    public void setCacheHit(boolean CacheHit) {
        this.CacheHit = CacheHit;
    }

    /**
     * 
     * @return
     *     The Version
     */
    public String getVersion() {
        return Version;
    }

    /**
     * 
     * @param Version
     *     The _version
     */
    public void setVersion(String Version) {
        this.Version = Version;
    }

    @Override
    public String toString() {
        // Each media item is printed through StreamMessageMedia.toString, which prints its Info,
        // Meta and Post in turn, so the output grows with the number of items.
        return "StreamMessagingResponse{" +
                "lastUpdated=" + lastUpdated +
                ", media=" + media +
                ", mediaCount=" + mediaCount +
                ", serverTime=" + serverTime +
                ", CacheHit=" + CacheHit +
                ", Version='" + Version + '\'' +
                '}';
    }

    /**
     * One stream item. Primitive fields stay 0 when their key is absent, and object fields stay
     * null, except actions and contentMeta, which start non-null.
     */
    public static class StreamMessageMedia {
        @Expose
        private Info info;
        @Expose
        private Meta meta;
        @Expose
        private Post post;
        /**
         * The elements are untyped, so Gson fills them with its generic maps, lists, strings,
         * booleans and, by default, Double for numbers.
         */
        @Expose
        private List<Object> actions = new ArrayList<Object>();
        /**
         * Mapped from "content_meta". It starts as a bare Object, which Gson replaces with
         * whatever generic value the key holds when present.
         */
        @SerializedName("content_meta")
        @Expose
        private Object contentMeta = new Object();
        /**
         * Mapped from "campaign_id". The Java name can change while the annotation keeps the key,
         * but editing the annotation value changes which key is read.
         */
        @SerializedName("campaign_id")
        @Expose
        private String mergedCampaignId;
        @Expose
        private String target;
        /**
         * A per-item value, separate from the response-level lastUpdated above.
         */
        @Expose
        private long lastUpdated;
        /**
         * Mapped from "primary_key".
         */
        @SerializedName("primary_key")
        @Expose
        private String primaryKey;
        /**
         * Mapped from "sort_column" and held as a long, so a missing key leaves 0.
         */
        @SerializedName("sort_column")
        @Expose
        private long sortColumn;

        /**
         * Prints primaryKey and sortColumn first, then the nested objects. A null nested object
         * prints as "null" through string concatenation.
         */
        @Override
        public String toString() {
            return "StreamMessageMedia{" +
                    "primaryKey='" + primaryKey + '\'' +
                    ", sortColumn=" + sortColumn +
                    ", info=" + info +
                    ", meta=" + meta +
                    ", post=" + post +
                    ", actions=" + actions +
                    ", contentMeta=" + contentMeta +
                    ", mergedCampaignId='" + mergedCampaignId + '\'' +
                    ", target='" + target + '\'' +
                    ", lastUpdated=" + lastUpdated +
                    '}';
        }

        /**
         *
         * @return
         *     The primaryKey
         */
        public String getPrimaryKey() {
            return primaryKey;
        }

        /**
         *
         * @param primaryKey
         *     The primary_key
         */
        public void setPrimaryKey(String primaryKey) {
            this.primaryKey = primaryKey;
        }

        /**
         *
         * @return
         *     The sortColumn
         */
        public long getSortColumn() {
            return sortColumn;
        }

        /**
         *
         * @param sortColumn
         *     The sort_column
         */
        public void setSortColumn(long sortColumn) {
            this.sortColumn = sortColumn;
        }

        /**
         * 
         * @return
         *     The info
         */
        public Info getInfo() {
            // Returns the nested object itself, so calling its setters changes this item.
            return info;
        }

        /**
         * 
         * @param info
         *     The info
         */
        public void setInfo(Info info) {
            this.info = info;
        }

        /**
         * 
         * @return
         *     The meta
         */
        public Meta getMeta() {
            return meta;
        }

        /**
         * 
         * @param meta
         *     The meta
         */
        public void setMeta(Meta meta) {
            this.meta = meta;
        }

        /**
         * 
         * @return
         *     The post
         */
        public Post getPost() {
            // Returns the nested Post itself rather than a copy made here, so edits through it
            // show up in this item.
            return post;
        }

        /**
         * 
         * @param post
         *     The post
         */
        public void setPost(Post post) {
            this.post = post;
        }

        /**
         * 
         * @return
         *     The actions
         */
        public List<Object> getActions() {
            // Returns the live list, so changes by the caller alter this item's actions.
            return actions;
        }

        /**
         * 
         * @param actions
         *     The actions
         */
        public void setActions(List<Object> actions) {
            this.actions = actions;
        }

        /**
         * 
         * @return
         *     The contentMeta
         */
        public Object getContentMeta() {
            // The value is whatever generic value Gson built for "content_meta", or the
            // placeholder Object when the key was absent.
            return contentMeta;
        }

        /**
         * 
         * @param contentMeta
         *     The content_meta
         */
        public void setContentMeta(Object contentMeta) {
            this.contentMeta = contentMeta;
        }

        /**
         *
         * @return
         *     The campaign_id
         */
        public String getMergedCampaignId() {
            return mergedCampaignId;
        }

        /**
         *
         * @param mergedCampaignId
         *     The campaign_id
         */
        public void setMergedCampaignId(String mergedCampaignId) {
            this.mergedCampaignId = mergedCampaignId;
        }

        /**
         *
         * @return
         *     The target
         */
        public String getTarget() {
            return target;
        }

        /**
         *
         * @param target
         *     The target
         */
        public void setTarget(String target) {
            this.target = target;
        }

        /**
         *
         * @return
         *     The lastUpdated
         */
        public long getLastUpdated() {
            return lastUpdated;
        }

        /**
         *
         * @param lastUpdated
         *     The lastUpdated
         */
        public void setLastUpdated(long lastUpdated) {
            this.lastUpdated = lastUpdated;
        }

    }

    /**
     * Unlike the other nested classes this one is not static, so each Meta instance belongs to an
     * enclosing StreamMessagingResponse. Creating one with new outside this class needs an outer
     * instance.
     */
    public class Meta {

        /**
         * A missing key leaves 0.
         */
        @Expose
        private long timePosted;
        @Expose
        private String name;
        @Expose
        private String abFbUserId;
        @Expose
        private String avatarUrl;
        /**
         * Meta and Info each carry their own originIconUrl. They are read from different JSON
         * objects, and nothing here keeps them in step.
         */
        @Expose
        private String originIconUrl;

        @Override
        public String toString() {
            return "Meta{" +
                    "abFbUserId='" + abFbUserId + '\'' +
                    ", avatarUrl='" + avatarUrl + '\'' +
                    ", name='" + name + '\'' +
                    ", timePosted=" + timePosted +
                    ", originIconUrl='" + originIconUrl + '\'' +
                    '}';
        }

        /**
         *
         * @return
         *     The abFbUserId
         */
        public String getAbFbUserId() {
            return abFbUserId;
        }

        /**
         *
         * @param abFbUserId
         *     The abFbUserId
         */
        public void setAbFbUserId(String abFbUserId) {
            this.abFbUserId = abFbUserId;
        }

        /**
         *
         * @return
         *     The avatarUrl
         */
        public String getAvatarUrl() {
            return avatarUrl;
        }

        /**
         *
         * @param avatarUrl
         *     The avatarUrl
         */
        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        /**
         *
         * @return
         *     The name
         */
        public String getName() {
            return name;
        }

        /**
         *
         * @param name
         *     The name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         *
         * @return
         *     The timePosted
         */
        public long getTimePosted() {
            return timePosted;
        }

        /**
         *
         * @param timePosted
         *     The timePosted
         */
        public void setTimePosted(long timePosted) {
            this.timePosted = timePosted;
        }

        /**
         *
         * @return
         *     The originIconUrl
         */
        public String getOriginIconUrl() {
            return originIconUrl;
        }

        /**
         *
         * @param originIconUrl
         *     The originIconUrl
         */
        public void setOriginIconUrl(String originIconUrl) {
            this.originIconUrl = originIconUrl;
        }

    }

    /**
     * Content of an item: text with subText and textFull, a picture with its width and height, and
     * a link given as type, text, value and the link itself.
     */
    public static class Post {

        @Expose
        private String text;
        @Expose
        private String subText;
        @Expose
        private String picture;
        @Expose
        private String linkType;
        @Expose
        private String linkText;
        @Expose
        private String linkValue;
        @Expose
        private String link;
        /**
         * Stays 0 when the key is missing, so a width of 0 cannot be told apart from an absent
         * width.
         */
        @Expose
        private long pictureWidth;
        /**
         * Behaves like pictureWidth: absent means 0.
         */
        @Expose
        private long pictureHeight;
        @Expose
        private String textFull;

        @Override
        public String toString() {
            return "Post{" +
                    "text='" + text + '\'' +
                    ", subText='" + subText + '\'' +
                    ", picture='" + picture + '\'' +
                    ", linkType='" + linkType + '\'' +
                    ", linkText='" + linkText + '\'' +
                    ", linkValue='" + linkValue + '\'' +
                    ", link='" + link + '\'' +
                    ", pictureWidth=" + pictureWidth +
                    ", pictureHeight=" + pictureHeight +
                    ", textFull='" + textFull + '\'' +
                    '}';
        }

        /**
         *
         * @return
         *     The text
         */
        public String getText() {
            return text;
        }

        /**
         *
         * @param text
         *     The text
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         *
         * @return
         *     The subText
         */
        public String getSubText() {
            return subText;
        }

        /**
         *
         * @param subText
         *     The subText
         */
        public void setSubText(String subText) {
            this.subText = subText;
        }

        /**
         *
         * @return
         *     The picture
         */
        public String getPicture() {
            return picture;
        }

        /**
         *
         * @param picture
         *     The picture
         */
        public void setPicture(String picture) {
            this.picture = picture;
        }

        /**
         *
         * @return
         *     The linkType
         */
        public String getLinkType() {
            return linkType;
        }

        /**
         *
         * @param linkType
         *     The linkType
         */
        public void setLinkType(String linkType) {
            this.linkType = linkType;
        }

        /**
         *
         * @return
         *     The linkText
         */
        public String getLinkText() {
            return linkText;
        }

        /**
         *
         * @param linkText
         *     The linkText
         */
        public void setLinkText(String linkText) {
            this.linkText = linkText;
        }

        /**
         *
         * @return
         *     The linkValue
         */
        public String getLinkValue() {
            return linkValue;
        }

        /**
         *
         * @param linkValue
         *     The linkValue
         */
        public void setLinkValue(String linkValue) {
            this.linkValue = linkValue;
        }

        /**
         *
         * @return
         *     The link
         */
        public String getLink() {
            return link;
        }

        /**
         *
         * @param link
         *     The link
         */
        public void setLink(String link) {
            this.link = link;
        }

        /**
         *
         * @return
         *     The pictureWidth
         */
        public long getPictureWidth() {
            return pictureWidth;
        }

        /**
         *
         * @param pictureWidth
         *     The pictureWidth
         */
        public void setPictureWidth(long pictureWidth) {
            this.pictureWidth = pictureWidth;
        }

        /**
         *
         * @return
         *     The pictureHeight
         */
        public long getPictureHeight() {
            return pictureHeight;
        }

        /**
         *
         * @param pictureHeight
         *     The pictureHeight
         */
        public void setPictureHeight(long pictureHeight) {
            this.pictureHeight = pictureHeight;
        }

        /**
         *
         * @return
         *     The textFull
         */
        public String getTextFull() {
            return textFull;
        }

        /**
         *
         * @param textFull
         *     The textFull
         */
        public void setTextFull(String textFull) {
            this.textFull = textFull;
        }

    }

    /**
     * Classification of an item by type, subType and overideType, plus the origin's name and icon.
     * All are strings and stay null when absent.
     */
    public static class Info {

        @Expose
        private String subType;
        @Expose
        private String overideType;
        @Expose
        private String originName;
        @Expose
        private String originIconUrl;
        @Expose
        private String type;

        /**
         * 
         * @return
         *     The subType
         */
        public String getSubType() {
            return subType;
        }

        /**
         * 
         * @param subType
         *     The subType
         */
        public void setSubType(String subType) {
            this.subType = subType;
        }

        /**
         * 
         * @return
         *     The overideType
         */
        public String getOverideType() {
            return overideType;
        }

        /**
         * 
         * @param overideType
         *     The overideType
         */
        public void setOverideType(String overideType) {
            this.overideType = overideType;
        }

        /**
         * 
         * @return
         *     The originName
         */
        public String getOriginName() {
            return originName;
        }

        /**
         * 
         * @param originName
         *     The originName
         */
        public void setOriginName(String originName) {
            this.originName = originName;
        }

        /**
         * 
         * @return
         *     The originIconUrl
         */
        public String getOriginIconUrl() {
            return originIconUrl;
        }

        /**
         * 
         * @param originIconUrl
         *     The originIconUrl
         */
        public void setOriginIconUrl(String originIconUrl) {
            this.originIconUrl = originIconUrl;
        }

        /**
         * 
         * @return
         *     The type
         */
        public String getType() {
            return type;
        }

        /**
         * 
         * @param type
         *     The type
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * Prints type first, though subType is declared first.
         */
        @Override
        public String toString() {
            return "Info{" +
                    "type='" + type + '\'' +
                    ", subType='" + subType + '\'' +
                    ", overideType='" + overideType + '\'' +
                    ", originName='" + originName + '\'' +
                    ", originIconUrl='" + originIconUrl + '\'' +
                    '}';
        }
    }
}
