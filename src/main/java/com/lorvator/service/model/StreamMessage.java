/*
 * Holds one stream message, flattened into a row from a response media item and its info, meta and
 * post parts. saveFromResponse walks the response's media items in order. For each item it first
 * runs a delete of stored rows with the same primaryKey, then queues a new entity. After the loop
 * it inserts all queued entities in one transaction. A missing info, meta or post part becomes
 * null for its text fields and 0 for its numeric fields.
 */
package com.lorvator.service.model;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.retrofit_2.rest.apiinterface.response.StreamMessagingResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * greenDAO entity for one message of the messaging stream, as the legacy stream answer gives it.
 * timePosted is in seconds.
 */
public class StreamMessage implements Serializable {

    /**
     * Row key; null in every message built by saveFromResponse until it is inserted.
     */
    private Long id;
    /**
     * Key from the response, separate from id; saveFromResponse matches stored rows on it to
     * replace them.
     */
    private String primaryKey;
    private String target;
    private String merged_campaign_id;
    /**
     * Taken from the media item's sort column value.
     */
    private long sort_column;
    private String type;
    private String subType;
    private String name;
    private String avatarUrl;
    private String abFbUserId;
    /**
     * 0 when the media item had no meta part.
     */
    private long timePosted;
    private String text;
    private String textFull;
    private String picture;
    /**
     * pictureWidth and pictureHeight are 0 when the media item had no post part.
     */
    private long pictureWidth;
    private long pictureHeight;
    private String linkText;
    private String linkType;
    private String linkValue;

    public StreamMessage() {
    }

    public StreamMessage(Long id, String primaryKey, String target, String merged_campaign_id, long sort_column, String type,
                         String subType, String name, String avatarUrl, String abFbUserId, long timePosted, String text,
                         String textFull, String picture, long pictureWidth, long pictureHeight, String linkText,
                         String linkType, String linkValue) {
        this.id = id;
        this.primaryKey = primaryKey;
        this.target = target;
        this.merged_campaign_id = merged_campaign_id;
        this.sort_column = sort_column;
        this.type = type;
        this.subType = subType;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.abFbUserId = abFbUserId;
        this.timePosted = timePosted;
        this.text = text;
        this.textFull = textFull;
        this.picture = picture;
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.linkText = linkText;
        this.linkType = linkType;
        this.linkValue = linkValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getMerged_campaign_id() {
        return merged_campaign_id;
    }

    public void setMerged_campaign_id(String merged_campaign_id) {
        this.merged_campaign_id = merged_campaign_id;
    }

    public long getSort_column() {
        return sort_column;
    }

    public void setSort_column(long sort_column) {
        this.sort_column = sort_column;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAbFbUserId() {
        return abFbUserId;
    }

    public void setAbFbUserId(String abFbUserId) {
        this.abFbUserId = abFbUserId;
    }

    public long getTimePosted() {
        return timePosted;
    }

    public void setTimePosted(long timePosted) {
        this.timePosted = timePosted;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextFull() {
        return textFull;
    }

    public void setTextFull(String textFull) {
        this.textFull = textFull;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public long getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(long pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public long getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(long pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getLinkValue() {
        return linkValue;
    }

    public void setLinkValue(String linkValue) {
        this.linkValue = linkValue;
    }


    /**
     * Stores the answer's messages in place of the stored ones with the same primary key.
     */
    public static void saveFromResponse(StreamMessagingResponse response) {
        // Uses the application-wide session rather than a session passed in by the caller.
        StreamMessageDao dao = LorvatorApplication.getSession().getStreamMessageDao();
        List<StreamMessage> messages = new ArrayList<StreamMessage>();
        for (StreamMessagingResponse.StreamMessageMedia media : response.getMedia()) {
            StreamMessagingResponse.Info info = media.getInfo();
            StreamMessagingResponse.Meta meta = media.getMeta();
            StreamMessagingResponse.Post post = media.getPost();
            // Each delete runs on its own, before and outside the insert transaction, and
            // greenDAO's executeDeleteWithoutDetachingEntities leaves any cached entities for
            // those rows in its identity scope.
            dao.queryBuilder().where(StreamMessageDao.Properties.PrimaryKey.eq(media.getPrimaryKey()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            // Example: a media item with no meta gives null name, avatarUrl and abFbUserId and a
            // timePosted of 0. If two items share a primaryKey, both deletes run before any
            // insert, so both messages are stored.
            messages.add(new StreamMessage(null, media.getPrimaryKey(), media.getTarget(), media.getMergedCampaignId(),
                    media.getSortColumn(), info == null ? null : info.getType(), info == null ? null : info.getSubType(),
                    meta == null ? null : meta.getName(), meta == null ? null : meta.getAvatarUrl(),
                    meta == null ? null : meta.getAbFbUserId(), meta == null ? 0 : meta.getTimePosted(),
                    post == null ? null : post.getText(), post == null ? null : post.getTextFull(),
                    post == null ? null : post.getPicture(), post == null ? 0 : post.getPictureWidth(),
                    post == null ? 0 : post.getPictureHeight(), post == null ? null : post.getLinkText(),
                    post == null ? null : post.getLinkType(), post == null ? null : post.getLinkValue()));
        }
        // All new messages are inserted in one transaction; an empty media list still runs the
        // deletes for none and inserts nothing.
        dao.insertInTx(messages);
    }
}
