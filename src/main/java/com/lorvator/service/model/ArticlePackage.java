/*
 * Holds one content record as an entity whose related rows are loaded on demand through the
 * DaoSession attached by __setDaoSession. The campaign package and schedule come through cached
 * to-one getters. Attachments, actions, pictures and products come through cached lists that the
 * reset methods clear. Server JSON maps enter through the static helpers: updateFromJson copies
 * scalar fields and hands nested lists to the child types' processJson, but only once the entity
 * has a local id. So createFromJson inserts a new row before updating it, and the list form of
 * processJson runs a SoiSyncManagedList over existing rows, queues changes in two lists and writes
 * them in bulk at the end.
 */
package com.lorvator.service.model;

import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.coppa.ScrapbookLocalUtils;
import com.lorvator.service.model.util.GsonNumericUtil;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.brasavan.android.restapp.SoiDataSyncManager;
import com.brasavan.android.restapp.SoiSyncManagedList;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 *  Currently a content record.
 *  Could be an article, a scrapbook, content component of a story.
 */
public class ArticlePackage implements Serializable {

    private static final String TAG = ArticlePackage.class.getSimpleName();
    /**
     * Local row key; null until the row is inserted. The to-many getters query children by this
     * value, and updateFromJson skips every child list while it is null.
     */
    private Long id;
    /** Not-null value. */
    private String target;
    /**
     * Filled from content_meta "likes_count" and "comments_count", each one only when its key is
     * present in the incoming map.
     */
    private Integer commentsCount;
    private Integer likesCount;
    /**
     * Server identifier read from the JSON "primary_key". It is not scoped to one campaign
     * package, which is why findWithRemotePrimaryKey returns a list while findArticleWithRemoteId
     * also matches the campaign package id.
     */
    private String remotePrimaryKey;
    /**
     * Primitive, so it can never hold null; setCampaignPackage rejects a null parent for the same
     * reason, and getCampaignPackage always has a key to load.
     */
    private long campaignPackageId;
    /**
     * Nullable link to a schedule entry; findMyScheduleItems selects exactly the rows where it is
     * set.
     */
    private Long myScheduleId;
    private String metaAvatarUrl;
    private String metaName;
    private String metaOriginIconUrl;
    /**
     * Milliseconds derived from meta.timePosted, which the JSON carries in seconds;
     * findMyScheduleItems sorts on this value.
     */
    private java.util.Date metaTimePosted;
    private String postText;
    private String postRemotePrimaryKey;
    private String postPicture;
    private String postPicturePortrait;
    private Integer postPictureWidth;
    private Integer postPictureHeight;
    private String postSubText;
    private String postTextFull;
    private String postLinkDescription;
    private String postLink;
    private String postLinkValue;
    private String postLinkType;
    private String postLinkText;
    private String postTextLink;
    private String postVideoLink;
    /**
     * JSON text; a map in the input is serialized with Gson before it is stored, and
     * getMediaDataMap parses the text back into a map.
     */
    private String mediaData;
    private String layoutTarget;
    private String mediaTag;
    private String infoSubType;
    private String infoType;
    private String infoOriginIconUrl;
    private String infoOriginName;
    private String infoOverrideType;
    /**
     * Written from the same meta.timePosted value as metaTimePosted. The sync's updateFromJson
     * compares it with the incoming "lastUpdated" and skips the record when the stored time is
     * later.
     */
    private java.util.Date lastUpdated;
    /**
     * Rows marked "pending" are left out of the sync's current list, so the sync never queues them
     * for deletion; processJsonToUpdateLocal sets this to "sent".
     */
    private String localStatus;
    /**
     * Filled from "sort_column", which may arrive either as text or as a number.
     */
    private Long sortOrder;
    private String deepLinkUrl;
    /**
     * Built as "" plus the JSON value, so a missing "campaign_id" key is stored as the text
     * "null".
     */
    private String campaign_id;
    private String shareMode;

    // Not entity fields as such
    private String belongToPageId;
    /**
     * Gson JSON text of the incoming "contributor" value, whatever shape that value has.
     */
    private String contributor;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ArticlePackageDao myDao;

    /**
     * Cached parent plus the key it was loaded for; getCampaignPackage reloads whenever
     * campaignPackageId no longer equals the resolved key.
     */
    private CampaignPackage campaignPackage;
    private Long campaignPackage__resolvedKey;

    /**
     * Same caching scheme as the campaign package, keyed by myScheduleId.
     */
    private MySchedule mySchedule;
    private Long mySchedule__resolvedKey;

    /**
     * Lazily loaded child lists; null means not loaded yet, and the matching reset method sets a
     * list back to null so the next getter queries again.
     */
    private List<ArticleAttachment> attachments;
    private List<ArticleAction> actions;
    private List<PicturePost> pictures;
    private List<Product> products;

    public ArticlePackage() {
    }

    public ArticlePackage(Long id) {
        this.id = id;
    }

    /**
     * Sets every column-backed field plus belongToPageId and contributor. It attaches no session,
     * so the relation getters on the result throw DaoException until __setDaoSession is called.
     */
    public ArticlePackage(Long id, String target, Integer commentsCount, Integer likesCount, String remotePrimaryKey, long campaignPackageId, Long myScheduleId, String metaAvatarUrl, String metaName, String metaOriginIconUrl, java.util.Date metaTimePosted, String postText, String postRemotePrimaryKey, String postPicture, String postPicturePortrait, Integer postPictureWidth, Integer postPictureHeight, String postSubText, String postTextFull, String postLinkDescription, String postLink, String postLinkValue, String postLinkType, String postLinkText, String postTextLink, String postVideoLink, String mediaData, String layoutTarget, String mediaTag, String infoSubType, String infoType, String infoOriginIconUrl, String infoOriginName, String infoOverrideType, java.util.Date lastUpdated, String localStatus, Long sortOrder, String deepLinkUrl, String campaign_id,String shareMode,String belongToPageId,String contributor) {
        this.id = id;
        this.target = target;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.remotePrimaryKey = remotePrimaryKey;
        this.campaignPackageId = campaignPackageId;
        this.myScheduleId = myScheduleId;
        this.metaAvatarUrl = metaAvatarUrl;
        this.metaName = metaName;
        this.metaOriginIconUrl = metaOriginIconUrl;
        this.metaTimePosted = metaTimePosted;
        this.postText = postText;
        this.postRemotePrimaryKey = postRemotePrimaryKey;
        this.postPicture = postPicture;
        this.postPicturePortrait = postPicturePortrait;
        this.postPictureWidth = postPictureWidth;
        this.postPictureHeight = postPictureHeight;
        this.postSubText = postSubText;
        this.postTextFull = postTextFull;
        this.postLinkDescription = postLinkDescription;
        this.postLink = postLink;
        this.postLinkValue = postLinkValue;
        this.postLinkType = postLinkType;
        this.postLinkText = postLinkText;
        this.postTextLink = postTextLink;
        this.postVideoLink = postVideoLink;
        this.mediaData = mediaData;
        this.layoutTarget = layoutTarget;
        this.mediaTag = mediaTag;
        this.infoSubType = infoSubType;
        this.infoType = infoType;
        this.infoOriginIconUrl = infoOriginIconUrl;
        this.infoOriginName = infoOriginName;
        this.infoOverrideType = infoOverrideType;
        this.lastUpdated = lastUpdated;
        this.localStatus = localStatus;
        this.sortOrder = sortOrder;
        this.deepLinkUrl = deepLinkUrl;
        this.campaign_id = campaign_id;
        this.shareMode = shareMode;
        this.belongToPageId = belongToPageId;
        this.contributor = contributor;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null as well, which makes delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getArticlePackageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getTarget() {
        return target;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setTarget(String target) {
        this.target = target;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public String getRemotePrimaryKey() {
        return remotePrimaryKey;
    }

    public void setRemotePrimaryKey(String remotePrimaryKey) {
        this.remotePrimaryKey = remotePrimaryKey;
    }

    public long getCampaignPackageId() {
        return campaignPackageId;
    }

    public void setCampaignPackageId(long campaignPackageId) {
        this.campaignPackageId = campaignPackageId;
    }

    public Long getMyScheduleId() {
        return myScheduleId;
    }

    public void setMyScheduleId(Long myScheduleId) {
        this.myScheduleId = myScheduleId;
    }

    public String getMetaAvatarUrl() {
        return metaAvatarUrl;
    }

    public void setMetaAvatarUrl(String metaAvatarUrl) {
        this.metaAvatarUrl = metaAvatarUrl;
    }

    public String getMetaName() {
        return metaName;
    }

    public void setMetaName(String metaName) {
        this.metaName = metaName;
    }

    public String getMetaOriginIconUrl() {
        return metaOriginIconUrl;
    }

    public void setMetaOriginIconUrl(String metaOriginIconUrl) {
        this.metaOriginIconUrl = metaOriginIconUrl;
    }

    public java.util.Date getMetaTimePosted() {
        return metaTimePosted;
    }

    public void setMetaTimePosted(java.util.Date metaTimePosted) {
        this.metaTimePosted = metaTimePosted;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getPostRemotePrimaryKey() {
        return postRemotePrimaryKey;
    }

    public void setPostRemotePrimaryKey(String postRemotePrimaryKey) {
        this.postRemotePrimaryKey = postRemotePrimaryKey;
    }

    public String getPostPicture() {
        return postPicture;
    }

    public void setPostPicture(String postPicture) {
        this.postPicture = postPicture;
    }

    public String getPostPicturePortrait() {
        return postPicturePortrait;
    }

    public void setPostPicturePortrait(String postPicturePortrait) {
        this.postPicturePortrait = postPicturePortrait;
    }

    public Integer getPostPictureWidth() {
        return postPictureWidth;
    }

    public void setPostPictureWidth(Integer postPictureWidth) {
        this.postPictureWidth = postPictureWidth;
    }

    public Integer getPostPictureHeight() {
        return postPictureHeight;
    }

    public void setPostPictureHeight(Integer postPictureHeight) {
        this.postPictureHeight = postPictureHeight;
    }

    public String getPostSubText() {
        return postSubText;
    }

    public void setPostSubText(String postSubText) {
        this.postSubText = postSubText;
    }

    public String getPostTextFull() {
        return postTextFull;
    }

    public void setPostTextFull(String postTextFull) {
        this.postTextFull = postTextFull;
    }

    public String getPostLinkDescription() {
        return postLinkDescription;
    }

    public void setPostLinkDescription(String postLinkDescription) {
        this.postLinkDescription = postLinkDescription;
    }

    public String getPostLink() {
        return postLink;
    }

    public void setPostLink(String postLink) {
        this.postLink = postLink;
    }

    public String getPostLinkValue() {
        return postLinkValue;
    }

    public void setPostLinkValue(String postLinkValue) {
        this.postLinkValue = postLinkValue;
    }

    public String getPostLinkType() {
        return postLinkType;
    }

    public void setPostLinkType(String postLinkType) {
        this.postLinkType = postLinkType;
    }

    public String getPostLinkText() {
        return postLinkText;
    }

    public void setPostLinkText(String postLinkText) {
        this.postLinkText = postLinkText;
    }

    public String getPostTextLink() {
        return postTextLink;
    }

    public void setPostTextLink(String postTextLink) {
        this.postTextLink = postTextLink;
    }

    public String getPostVideoLink() {
        return postVideoLink;
    }

    public void setPostVideoLink(String postVideoLink) {
        this.postVideoLink = postVideoLink;
    }

    public String getMediaData() {
        return mediaData;
    }

    public void setMediaData(String mediaData) {
        this.mediaData = mediaData;
    }

    public String getLayoutTarget() {
        return layoutTarget;
    }

    public void setLayoutTarget(String layoutTarget) {
        this.layoutTarget = layoutTarget;
    }

    public String getMediaTag() {
        return mediaTag;
    }

    public void setMediaTag(String mediaTag) {
        this.mediaTag = mediaTag;
    }

    public String getInfoSubType() {
        return infoSubType;
    }

    public void setInfoSubType(String infoSubType) {
        this.infoSubType = infoSubType;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getInfoOriginIconUrl() {
        return infoOriginIconUrl;
    }

    public void setInfoOriginIconUrl(String infoOriginIconUrl) {
        this.infoOriginIconUrl = infoOriginIconUrl;
    }

    public String getInfoOriginName() {
        return infoOriginName;
    }

    public void setInfoOriginName(String infoOriginName) {
        this.infoOriginName = infoOriginName;
    }

    public String getInfoOverrideType() {
        return infoOverrideType;
    }

    public void setInfoOverrideType(String infoOverrideType) {
        this.infoOverrideType = infoOverrideType;
    }

    public java.util.Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(java.util.Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(String localStatus) {
        this.localStatus = localStatus;
    }

    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public String getShareMode() {
        return shareMode;
    }

    public void setShareMode(String shareMode) {
        this.shareMode = shareMode;
    }

    public String getBelongToPageId() {
        return belongToPageId;
    }

    public void setBelongToPageId(String belongToPageId) {
        this.belongToPageId = belongToPageId;
    }

    public String getContributor() {
        return contributor;
    }

    public void setContributor(String contributor) {
        this.contributor = contributor;
    }

    /** To-one relationship, resolved on first access. */
    public CampaignPackage getCampaignPackage() {
        // Example: the package was loaded for key 5, then setCampaignPackageId(7) is called; the
        // resolved key 5 no longer equals 7, so this call loads package 7 and caches it. The load
        // runs outside the lock, and only the two assignments are synchronized, so the cached
        // object and its key are replaced together.
        long __key = this.campaignPackageId;
        if (campaignPackage__resolvedKey == null || !campaignPackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CampaignPackageDao targetDao = daoSession.getCampaignPackageDao();
            // A missing row yields null, which is then cached for this key like any loaded object.
            CampaignPackage campaignPackageNew = targetDao.load(__key);
            synchronized (this) {
                campaignPackage = campaignPackageNew;
            	campaignPackage__resolvedKey = __key;
            }
        }
        return campaignPackage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setCampaignPackage(CampaignPackage campaignPackage) {
        if (campaignPackage == null) {
            throw new DaoException("To-one property 'campaignPackageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.campaignPackage = campaignPackage;
            // getId() is unboxed into the primitive field, so the parent must already have a local
            // id or this line throws NullPointerException.
            campaignPackageId = campaignPackage.getId();
            campaignPackage__resolvedKey = campaignPackageId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MySchedule getMySchedule() {
        Long __key = this.myScheduleId;
        // With myScheduleId null the resolved key also stays null, so every call passes this test
        // and repeats the lookup instead of using the cached value.
        if (mySchedule__resolvedKey == null || !mySchedule__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MyScheduleDao targetDao = daoSession.getMyScheduleDao();
            MySchedule myScheduleNew = targetDao.load(__key);
            synchronized (this) {
                mySchedule = myScheduleNew;
            	mySchedule__resolvedKey = __key;
            }
        }
        return mySchedule;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setMySchedule(MySchedule mySchedule) {
        synchronized (this) {
            this.mySchedule = mySchedule;
            // Unlike the campaign package, null is accepted here and clears both the id and the
            // resolved key.
            myScheduleId = mySchedule == null ? null : mySchedule.getId();
            mySchedule__resolvedKey = myScheduleId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ArticleAttachment> getAttachments() {
        // Double-checked load: the query runs outside the lock, and inside it the result is kept
        // only if no other thread stored a list in the meantime, so concurrent first callers all
        // end up with the first stored list.
        if (attachments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArticleAttachmentDao targetDao = daoSession.getArticleAttachmentDao();
            List<ArticleAttachment> attachmentsNew = targetDao._queryArticlePackage_Attachments(id);
            synchronized (this) {
                if(attachments == null) {
                    attachments = attachmentsNew;
                }
            }
        }
        return attachments;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachments() {
        attachments = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ArticleAction> getActions() {
        // Same lazy, double-checked load as getAttachments; actionWithType and the actionFor
        // helpers reach the database through this getter.
        if (actions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArticleActionDao targetDao = daoSession.getArticleActionDao();
            List<ArticleAction> actionsNew = targetDao._queryArticlePackage_Actions(id);
            synchronized (this) {
                if(actions == null) {
                    actions = actionsNew;
                }
            }
        }
        return actions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetActions() {
        actions = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PicturePost> getPictures() {
        // Same lazy load; findPictureClass reads the cached field directly and does not call this
        // getter, so it sees nothing until this has run.
        if (pictures == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PicturePostDao targetDao = daoSession.getPicturePostDao();
            List<PicturePost> picturesNew = targetDao._queryArticlePackage_Pictures(id);
            synchronized (this) {
                if(pictures == null) {
                    pictures = picturesNew;
                }
            }
        }
        return pictures;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPictures() {
        pictures = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Product> getProducts() {
        // Same lazy, double-checked load as the other to-many getters.
        if (products == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductDao targetDao = daoSession.getProductDao();
            List<Product> productsNew = targetDao._queryArticlePackage_Products(id);
            synchronized (this) {
                if(products == null) {
                    products = productsNew;
                }
            }
        }
        return products;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProducts() {
        products = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so an entity built with new and never
        // attached cannot be deleted, updated or refreshed through these methods.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

    public boolean isValidActionLink() {
       // Requires more than five characters: "abcde" gives false and "abcdef" gives true.
       return ( ( getPostLinkValue() != null ) && ( getPostLinkValue().length() > 5 ) );
    }

    /**
     * Returns true if is a video given the info.subType == "video" and exist a video link (postVideoLink.length > 5)
     * @return true if is a valid video media.
     */
    public boolean isVideo(){
        // The subtype match is exact and case-sensitive, so "Video" does not count; the link uses
        // the same more-than-five-characters rule as isValidActionLink.
        boolean isCorrectType = ((getInfoSubType() != null) && getInfoSubType().equals("video"));
        boolean isValidUrl    = ( ( getPostVideoLink() != null ) && ( getPostVideoLink().length() > 5 ) );
        return isValidUrl && isCorrectType;
    }
    public boolean isValidPostText() {
        // Any non-empty text passes, including text made only of spaces.
        return( ( getPostText() != null ) && ( getPostText().length() > 0 ) );
    }
    public boolean isValidPostImage() {
        // Same rule as hasArticlPicture: the picture URL must be longer than five characters.
        String pictureUrl = getPostPicture();
        return ( (pictureUrl != null ) && (pictureUrl.length() > 5 ) );
    }
    public boolean hasArticlPicture() {
        return ( ( getPostPicture() != null ) && ( getPostPicture().length() > 5 ) );
    }

    /** Returns the first specified action */
    public ArticleAction actionWithType(String type) {
        // getActions loads the list when it is not cached, so a detached entity without a loaded
        // list throws DaoException here. The first action whose type equals the argument wins, and
        // null comes back when none matches.
        for (ArticleAction action : this.getActions()) {
            if (action.getActionType().equals(type)) {
                return action;
            }
        }
        return null;
    }

    /** Returns the first specified action that matches the scrapbook type */
    public ArticleAction actionForScrapbook() {
        // Scrapbook actions carry the type "favourite".
        return this.actionWithType("favourite");
    }

    /** Returns the first specified action that matches the like type */
    public ArticleAction actionForLike() {
        return this.actionWithType("like");
    }

    /** Returns the first specified action that matches the comment type */
    public ArticleAction actionForComment() {
        return this.actionWithType("comment");
    }

    //region Local db helpers

    public static ArticlePackage findWithId(DaoSession session, Long id) {
        ArticlePackageDao articlePackageDao = session.getArticlePackageDao();
        // At most one row can match a local id; null is returned when none does.
        ArticlePackage articlePackage = articlePackageDao.queryBuilder().where(ArticlePackageDao.Properties.Id.eq(id)).unique();

        return articlePackage;
    }

    public static List<ArticlePackage> findWithRemotePrimaryKey(DaoSession session, String remotePrimaryKey) {
        ArticlePackageDao articlePackageDao = session.getArticlePackageDao();
        // Gives an empty list when no row has the key, and several rows when the same key exists
        // under different campaign packages.
        List<ArticlePackage> articlePackage = articlePackageDao.queryBuilder().where(ArticlePackageDao.Properties.RemotePrimaryKey.eq(remotePrimaryKey)).list();
        return articlePackage;
    }

    /**
     * DOES NOT UPDATE LocalStatus
     *
     */
    public static void processJson(DaoSession session, Map<String,Object> media, CampaignPackage campaignPackage) {
        // Without "primary_key" the call does nothing. Otherwise every local row with that key is
        // updated and saved, across all campaign packages, each with the same campaignPackage
        // passed to updateFromJson.
        if (media.containsKey("primary_key")) {
            List<ArticlePackage> packageList = ArticlePackage.findWithRemotePrimaryKey(session, (String) media.get("primary_key"));
            for (ArticlePackage item : packageList) {
                // Cached child lists are dropped so the next getter reloads what updateFromJson
                // rewrote. The picture cache is reset here as well, as in
                // processJsonToUpdateLocal.
                item.resetActions();
                item.resetAttachments();
                item.resetPictures();
                ArticlePackage.updateFromJson(session, media, campaignPackage, item);
                // update needs the row to be attached to a session, otherwise it throws
                // DaoException.
                item.update();
            }
        }
    }
    public static void processJsonToUpdateLocal(DaoSession session, Map<String,Object> media, CampaignPackage campaignPackage,ArticlePackage articlePackage) {
        articlePackage.resetActions();
        articlePackage.resetAttachments();
        articlePackage.resetPictures();
        // updateFromJson still sees the old remote key at this point, so its COPPA target check
        // looks rows up by the previous key. The new key from "primary_key" is set only
        // afterwards, and it is null when the map lacks that key.
        ArticlePackage.updateFromJson(session,media,campaignPackage,articlePackage);
        // on sync have to update the remotePrimaryKey
        articlePackage.setRemotePrimaryKey((String)media.get("primary_key"));
        // Marking the row "sent" takes it out of the pending state, so later syncs include it in
        // their current list again.
        articlePackage.setLocalStatus("sent");
        articlePackage.update();
    }


    public static void processJson(DaoSession session, ArrayList<Map<String, Object>> media, CampaignPackage campaignPackage, String mediaFilter,AvailablePage availablePage) {
        Log.v(TAG, "debug jj content provider call processJson mediaFilter " + mediaFilter);
        // A non-null availablePage overrides the mediaFilter argument with its own media filter,
        // which then becomes the cache group of the sync.
        processJson(session, media, campaignPackage,( (availablePage != null)?availablePage.getMediaFilter(): mediaFilter));
    }

    /**
     * The cache group selects which local rows take part in the sync: only rows of this campaign
     * package whose target contains it. Incoming records with no usable target are rewritten to
     * "::cacheGroup::" before the sync, so they fall into the same group.
     */
    public static void processJson(DaoSession session, List<Map<String,Object>> list, CampaignPackage campaignPackage,String cacheGroupN) {

        // Copied into a final local so the anonymous mapper and the lambda can capture it.
        // Example: cache group "news" builds the pattern "%news%", which matches "::news::" and
        // also any target that merely contains "news".
        final String cacheGroup = cacheGroupN;

        // changed and removed records are collected across the sync and saved in one transaction at the end
        final List<ArticlePackage> updateList = new ArrayList<>();
        final List<ArticlePackage> deleteList = new ArrayList<>();

        SoiSyncManagedList<ArticlePackage,CampaignPackage> mapper = new SoiSyncManagedList<ArticlePackage, CampaignPackage>() {
            @Override
            public List<ArticlePackage> getCurrent() {
                final QueryBuilder<ArticlePackage> qb = getSession().getArticlePackageDao().queryBuilder();

                // Conditions passed to where are joined with AND, and whereOr adds one more AND-ed
                // group. A row qualifies when the campaign package matches, the target contains
                // the cache group, and the status is not "pending". The isNull branch is needed
                // because in SQL a NULL status fails notEq, which would otherwise drop rows that
                // never had a status.
                qb.where(
                        ArticlePackageDao.Properties.CampaignPackageId.eq(getParent().getId()),
                        ArticlePackageDao.Properties.Target.like(String.format("%%%s%%",cacheGroup))
                )
                // DO NOT EVER REALLY DELETE THE OBJECTS THEY ARE IN A SEND STATE
                        .whereOr(
                    ArticlePackageDao.Properties.LocalStatus.notEq("pending"),
                    ArticlePackageDao.Properties.LocalStatus.isNull()
                );
                final Query<ArticlePackage> query = qb.build();

                final List<ArticlePackage> result = query.list();

                Log.v(TAG, String.format("processJson result count %d", result.size()));

                return result;
            }

            @Override
            public String getCurrentIdentifier(ArticlePackage object) {
                // Returns the same value that getImportIdentifer reads from the JSON
                // "primary_key", so local rows and incoming records are keyed the same way.
                return object.getRemotePrimaryKey();
            }

            @Override
            public ArticlePackage updateFromJson(DaoSession session, Map<String, Object> object, CampaignPackage parent, ArticlePackage articlePackage) {
                // Records without "lastUpdated" always update. When it is present, a stored time
                // strictly later than the incoming one returns the row unchanged and keeps it out
                // of updateList, while equal times still update. Example: stored 2000 and incoming
                // 1500 is skipped; stored 1500 and incoming 1500 is updated.
                if (object.containsKey("lastUpdated")) {
                    final Long jsonLastUpdated = GsonNumericUtil.parseNumberValueLong(object.get("lastUpdated"));
                    if (( articlePackage.getLastUpdated() != null ) && ( (long) articlePackage.getLastUpdated().getTime() > jsonLastUpdated )) {
                        return articlePackage;
                    }
                  // else update articlePackage.
              }
                final ArticlePackage updatedPackage = ArticlePackage.updateFromJson( session,object, parent, articlePackage);
                // Nothing is saved here; the row is written together with the rest of updateList
                // after the sync.
                updateList.add(updatedPackage);
                articlePackage = updatedPackage;
                return articlePackage;
            }

            @Override
            public ArticlePackage createFromJson(DaoSession session, Map<String, Object> object, CampaignPackage parent) {
                // The static createFromJson has already inserted a new row so it has an id for its
                // child lists. Adding the row to updateList writes the fields that were filled
                // afterwards.
                final ArticlePackage index = ArticlePackage.createFromJson(session, object, parent);
                updateList.add(index);
                return index;
            }

            @Override
            public String getImportIdentifer(Map<String, Object> object) {
                return (String)object.get("primary_key");
            }

            @Override
            public ArticlePackage delete(DaoSession session, CampaignPackage parent, ArticlePackage deleteObject) {
                // The row is only queued here and null is returned; the queued rows are removed in
                // one batch after the sync.
                deleteList.add(deleteObject);
                return null;
            }
        };

        // Runs before the sync and edits the caller's maps in place. A target of "::::", a blank
        // target, or one containing "VideoServiceChannel" while the cache group contains
        // "category" in any case is replaced by "::cacheGroup::". Example: cache group
        // "Category_3" turns "VideoServiceChannel:x" into "::Category_3::", which getCurrent's
        // LIKE then matches on later syncs.
        Stream.of(list).forEach(mapArticle -> {
            String articleTarget = (String) mapArticle.get("target");

            boolean isVideoService = (articleTarget != null
                    && articleTarget.contains("VideoServiceChannel")
                    && cacheGroup.toLowerCase().contains("category"));

            if (
                    "::::".equals(articleTarget) ||
                            StringUtils.isBlank(articleTarget) ||
                            isVideoService
                    ) {
                articleTarget = "::" + cacheGroup + "::";
                mapArticle.put("target", articleTarget);
                Log.v(TAG, " debug jj changing article target " +
                        articleTarget +
                        " of " +
                        mapArticle.get("primary_key"));

            }
        });

        // DO THE SYNC
        mapper.processJson(session, list, campaignPackage);

        Log.v(TAG, String.format("processJson delete count %d", deleteList.size()));
        Log.v(TAG, String.format("processJson update count %d", updateList.size()));

        // SAVE BACK
        if (deleteList.size() > 0) session.getArticlePackageDao().deleteInTx(deleteList);
        // Deletions have already run. New and changed rows go in one insert-or-replace
        // transaction, which also writes the later field values of rows that createFromJson
        // inserted earlier.
        if (updateList.size() > 0) session.getArticlePackageDao().insertOrReplaceInTx(updateList);

    }
    /**
     * Overwrites fields from the map. Direct reads (mediaTag, layoutTarget, deepLinkUrl,
     * shareMode, and the target unless COPPA keeps it) set the field to null when the key is
     * missing, while sections guarded by containsKey keep the old values. Child lists are passed
     * to their own processJson only when the entity has a local id. The entity is changed in place
     * and returned, not saved.
     */
    public static ArticlePackage updateFromJson(DaoSession session, Map<String, Object> object, CampaignPackage parent,ArticlePackage articlePackage){
        // This one instance serializes map-shaped mediaData and the contributor value.
        final Gson gson = new Gson();
        articlePackage.setMediaTag((String) object.get("mediaTag"));
        articlePackage.setLayoutTarget((String) object.get("layoutTarget"));
        final Object mediaData = object.get("mediaData");
        // A value that is neither text nor a map, including null, leaves the stored mediaData
        // unchanged.
        if (mediaData instanceof String) {
            articlePackage.setMediaData((String) mediaData);
        } else if (mediaData instanceof Map) {
            articlePackage.setMediaData(gson.toJson(mediaData));
        }
        // Under COPPA compliance, when any local row with this remote key has a scrapbook in its
        // target, updateTargetWithCoppa has already copied that target onto this entity and the
        // JSON target is ignored.
        if(LorvatorApplication.getInstance().getEnv().isCoppaCompliance()){
            // don't change target for non coppa scrapbook.
            // if user tried to change target in any case the new target can not set just keep old target
            if(!updateTargetWithCoppa(articlePackage.getRemotePrimaryKey(),articlePackage)) {
                articlePackage.setTarget((String) object.get("target"));
            }
        }
        else {
            articlePackage.setTarget((String) object.get("target"));
        }

        articlePackage.setDeepLinkUrl((String) object.get("deepLinkUrl"));
        articlePackage.setCampaign_id("" + object.get("campaign_id"));
        articlePackage.setShareMode((String) object.get("shareMode"));

        // Text goes through Long.parseLong, so "42" becomes 42 and non-numeric text throws
        // NumberFormatException. Numbers go through longValue, which truncates 42.9 to 42. Any
        // other type leaves sortOrder unchanged.
        if (object.containsKey("sort_column")) {
            final Object sortOrder = object.get("sort_column");
            if (sortOrder instanceof String) {
                articlePackage.setSortOrder(Long.parseLong((String) sortOrder));
            } else if (sortOrder instanceof Number) {
                Number sortNumber = (Number) sortOrder;
                articlePackage.setSortOrder(sortNumber.longValue());
            }
        }

        if (object.containsKey("meta")) {
            final Map<String, Object> meta = (Map<String, Object>) object.get("meta");
            articlePackage.setMetaAvatarUrl((String) meta.get("avatarUrl"));
            articlePackage.setMetaName((String) meta.get("name"));
            articlePackage.setMetaOriginIconUrl((String) meta.get("originIconUrl"));
            // timePosted is in seconds and is multiplied by 1000, so 1200 seconds becomes 1200000
            // milliseconds. The same value is written to metaTimePosted and to lastUpdated, which
            // the sync later compares with the incoming "lastUpdated".
            Timestamp st = new Timestamp(GsonNumericUtil.parseNumberValueLong(meta.get("timePosted")) * 1000);
            articlePackage.setMetaTimePosted(new java.util.Date(st.getTime()));
            Timestamp ts = new Timestamp(GsonNumericUtil.parseNumberValueLong(meta.get("timePosted")) * 1000);
            articlePackage.setLastUpdated(new java.util.Date(ts.getTime()));
        }
        if (object.containsKey("info")) {
            final Map<String, Object> info = (Map<String, Object>) object.get("info");
            articlePackage.setInfoOriginIconUrl((String) info.get("originIconUrl"));
            articlePackage.setInfoOriginName((String) info.get("name"));
            articlePackage.setInfoOverrideType((String) info.get("overideType")); // Note json misspelling: overideType
            articlePackage.setInfoSubType((String) info.get("subType"));
            // This second write to infoOriginName wins, so "originName" replaces "name" and leaves
            // null when only "name" is present.
            articlePackage.setInfoOriginName((String) info.get("originName"));
            final String type = (String) info.get("type");
            articlePackage.setInfoType(type);
        }
        if (object.containsKey("post")) {
            final Map<String, Object> post = (Map<String, Object>) object.get("post");
            articlePackage.setPostText((String) post.get("text"));
            // link and linkValue go through coerceMapMemberToString, so they accept values that
            // are not text; the other post members are cast to String directly.
            articlePackage.setPostLink(SoiDataSyncManager.coerceMapMemberToString(post,"link"));
            articlePackage.setPostLinkValue(SoiDataSyncManager.coerceMapMemberToString(post,"linkValue"));
            articlePackage.setPostLinkText((String) post.get("linkText"));
            articlePackage.setPostLinkDescription((String) post.get("linkDescription"));
            articlePackage.setPostLinkType((String) post.get("linkType"));
            articlePackage.setPostPicture((String) post.get("picture"));
            articlePackage.setPostPicturePortrait((String) post.get("picturePortrait"));
            articlePackage.setPostPictureHeight(GsonNumericUtil.parseNumberValueInt(post.get("pictureHeight")));
            articlePackage.setPostPictureWidth(GsonNumericUtil.parseNumberValueInt(post.get("pictureWidth")));
            articlePackage.setPostTextFull((String) post.get("textFull"));
            articlePackage.setPostSubText((String) post.get("subText"));
            articlePackage.setPostTextLink((String) post.get("textLink"));
            articlePackage.setPostVideoLink((String) post.get("videoLink"));
        }

        if (object.containsKey("pictures")) {
            final List<Map<String, Object>> pictures = (List<Map<String, Object>>) object.get("pictures");
            Log.v(TAG, TAG + " jj pictures of article " + articlePackage.getRemotePrimaryKey() + " is " + pictures);
            // A present but null list, or an entity that has not been inserted yet, skips picture
            // processing.
            if ((pictures != null) && (articlePackage.getId() != null)) {
                PicturePost.processJson(session, pictures, articlePackage);
            }
        }

        // get like counting
        if (object.containsKey("content_meta")) {
            final Object content_meta = object.get("content_meta");
            // A content_meta value that is not a map is ignored; inside the map, each count
            // changes only when its key is present.
            if (content_meta instanceof Map) {

                final Map<String, Object> contentMetaSubMap = (Map<String, Object>) content_meta;

                if (contentMetaSubMap.containsKey("likes_count")) {
                    articlePackage.setLikesCount(GsonNumericUtil.parseNumberValueInt(contentMetaSubMap.get("likes_count")));
                }
                if (contentMetaSubMap.containsKey("comments_count")) {
                    articlePackage.setCommentsCount(GsonNumericUtil.parseNumberValueInt(contentMetaSubMap.get("comments_count")));
                }
                // Attachments are nested under content_meta, not at the top level of the record.
                if ((contentMetaSubMap.containsKey("attachments")) && (articlePackage.getId() != null)) {
                    ArticleAttachment.processJson(session, (ArrayList<Map<String, Object>>) contentMetaSubMap.get("attachments"), articlePackage);
                }
            }
        }

        // Actions, and the products below, follow the same rule as pictures: they are handled only
        // for an entity with a local id.
        if (object.containsKey("actions") && (articlePackage.getId() != null)) {
            ArticleAction.processJson(session, (ArrayList<Map<String, Object>>) object.get("actions"), articlePackage);

        }

        if (object.containsKey("contributor")) {
            final Object contributor = object.get("contributor");
            // A value of any shape is stored as JSON text; a null value is stored as the text
            // "null".
            articlePackage.setContributor(gson.toJson(contributor));
        }

        if (object.containsKey("products") && (articlePackage.getId() != null)) {
            Product.processJson(session, (List<Map<String, Object>>) object.get("products"), articlePackage);
        }
        return articlePackage;
    }

    /**
     * Uses the application-wide session. Returns true for the first row with the given remote key
     * whose target contains a scrapbook, after copying that row's target onto
     * updatingArticlePackage; false leaves the target for the caller to set.
     */
    private static boolean updateTargetWithCoppa(String remotePrimaryKey,ArticlePackage updatingArticlePackage){
        List<ArticlePackage> articlePackageList =  ArticlePackage.findWithRemotePrimaryKey(LorvatorApplication.getSession(),remotePrimaryKey);
        for (ArticlePackage articlePackage:articlePackageList){
            if((articlePackage != null) && (ScrapbookLocalUtils.containsScrapbookInTarget(articlePackage))){
                updatingArticlePackage.setTarget(articlePackage.getTarget());
                return true;
            }
        }
        return false;
     }

    /**
     * Looks for an existing row with this primary_key in the parent package, and reuses it without
     * a second insert. A new row gets the parent id and remote key and is inserted before
     * updateFromJson, so it has the local id that the child lists need. The field changes made by
     * updateFromJson are not saved here.
     */
    public static ArticlePackage createFromJson(DaoSession session, Map<String, Object> object, CampaignPackage parent) {
        ArticlePackage ap;
        //  handles is record already in db action
        final ArticlePackage articlePackagePersisted = findArticleWithRemoteId(LorvatorApplication.getSession(),(String)object.get("primary_key"),parent);
        if(articlePackagePersisted != null ) {
            // already exist
            ap = articlePackagePersisted;
        }
        else {
            ap = new ArticlePackage();
        }
        if (articlePackagePersisted == null) {
            ap.setCampaignPackageId(parent.getId());
            ap.setRemotePrimaryKey((String) object.get("primary_key"));
            session.getArticlePackageDao().insert(ap);
        }
        ArticlePackage.updateFromJson( session,object,parent,ap);
        return ap;
    }

    // builds an article from json without inserting it into the db
    public static ArticlePackage createFromJsonWithoutAddingToDb(DaoSession session, Map<String, Object> object, CampaignPackage parent){
        // The session is attached so the lazy getters work, but the id stays null, so
        // updateFromJson skips all child lists.
        ArticlePackage articlePackage = new ArticlePackage();
        articlePackage.__setDaoSession(session);
        articlePackage.setCampaignPackageId(parent.getId());
        // updateFromJson then sets campaign_id again from "" plus the JSON "campaign_id", so the
        // parent's value is replaced by the JSON one, or by "null" when the key is missing.
        articlePackage.setCampaign_id(parent.getCampaignId());
        articlePackage.setRemotePrimaryKey((object.containsKey("primary_key")) ? (String) object.get("primary_key") : null);
        ArticlePackage.updateFromJson( session,object,parent,articlePackage);
        return articlePackage;
    }

    public static List<ArticlePackage> findMyScheduleItems(DaoSession session, CampaignPackage campaignPackage) {
        // Returns the rows of this campaign package that have a schedule id, oldest metaTimePosted
        // first.
        return session.getArticlePackageDao().queryBuilder().where(
                ArticlePackageDao.Properties.MyScheduleId.isNotNull(),
                ArticlePackageDao.Properties.CampaignPackageId.eq(campaignPackage.getId())
        ).orderAsc(ArticlePackageDao.Properties.MetaTimePosted).list();
    }

    public static ArticlePackage findArticleWithRemoteId(DaoSession session,String primaryKey,CampaignPackage campaignPackage) {
        // Runs on the application-wide session. limit(1) returns at most one row even when the key
        // appears more than once in the package, and null when none matches.
        final ArticlePackage result = LorvatorApplication.getSession().getArticlePackageDao().queryBuilder().where(
                ArticlePackageDao.Properties.RemotePrimaryKey.eq(primaryKey),
                ArticlePackageDao.Properties.CampaignPackageId.eq(campaignPackage.getId())
        ).limit(1).unique();
        return result;
    }
    public Map getMediaDataMap() {
        // Null mediaData gives null. Otherwise Gson parses the text into a LinkedTreeMap, where
        // JSON numbers come back as Double and malformed text throws JsonSyntaxException.
        return ( getMediaData() == null)? null:new Gson().fromJson(getMediaData(), LinkedTreeMap.class);
    }

    public static List<ArticlePackage> querySearch(String query) {
        // The term is wrapped for a substring match, so "cake" becomes "%cake%". Any % or _ inside
        // the term also acts as a LIKE wildcard.
        query = "%" + query + "%";

        Log.v(TAG, TAG + " jj search sql query " + query);

        // Only rows of the active outer campaign package match, and within them a hit in any one
        // of the five text columns is enough.
        QueryBuilder<ArticlePackage> qbArticle  = LorvatorApplication.getSession().getArticlePackageDao().queryBuilder();

        // search is limited to the active outer campaign package
        qbArticle.where(
                ArticlePackageDao.Properties.CampaignPackageId.eq(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getId()),
                qbArticle.or(
                        ArticlePackageDao.Properties.PostText.like(query),
                        ArticlePackageDao.Properties.PostTextFull.like(query),
                        ArticlePackageDao.Properties.PostSubText.like(query),
                        ArticlePackageDao.Properties.MediaTag.like(query),
                        ArticlePackageDao.Properties.MetaName.like(query)
                )
        );

        Query<ArticlePackage> queryArticle = qbArticle.build();

        final List<ArticlePackage> articlePackagesDb  = queryArticle.list();

        Log.v(TAG, TAG + " jj qbArticle info search " + articlePackagesDb);

        Log.v(TAG, TAG + " jj doSearch articlePackages " + articlePackagesDb.size() + " query " + query);

        return articlePackagesDb;
    }

    public PicturePost findPictureClass(String assetClasRolesName) {
        // Reads the cached pictures field instead of calling getPictures, so it returns null until
        // that list has been loaded. Otherwise the first picture whose role equals the name wins.
        if ((this.pictures != null) && (assetClasRolesName != null)) {
            for (PicturePost picturePost : this.pictures) {
                if (assetClasRolesName.equals(picturePost.getRole())){
                    return picturePost;
                }
            }
        }
        return null;
    }


    @Override
    public String toString() {
        // Prints five plain fields and calls no relation getter, so it never triggers a database
        // load or a DaoException on a detached entity.
        return "ArticlePackage{" +
                "postText='" + postText + '\'' +
                ", id=" + id +
                ", remotePrimaryKey='" + remotePrimaryKey + '\'' +
                ", metaName='" + metaName + '\'' +
                ", postVideoLink='" + postVideoLink + '\'' +
                '}';
    }


}
