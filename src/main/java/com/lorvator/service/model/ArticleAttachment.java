/*
 * Holds one attachment row of an article package as a greenDAO entity. It has a lazily loaded link
 * to its package, and its delete, update and refresh calls work only after a session attaches the
 * DAO. processJson reconciles a package's stored attachments with a JSON array: the sync list
 * compares stored rows, keyed by primaryKey, with incoming entries, keyed by primary_key, and
 * calls back to update, create or delete. The callbacks only collect rows for two batch writes
 * afterwards. Of the many fields, the JSON import fills only the type, date, text, the four sender
 * fields and primaryKey.
 */
package com.lorvator.service.model;

import com.lorvator.service.model.util.GsonNumericUtil;
import com.brasavan.android.restapp.SoiSyncManagedList;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class ArticleAttachment implements Serializable {

    public static final String TAG = ArticleAttachment.class.getSimpleName();

    private Long id;
    private String active;
    private String attachmentId;
    private String attachmentType;
    private String avatar;
    private String campaignId;
    /**
     * Holds milliseconds; the JSON import converts into it from a seconds value.
     */
    private java.util.Date dateAdded;
    private String fbUserId;
    private String fbUserName;
    private String fromAvatar;
    private String fromId;
    private String fromName;
    private String fromToken;
    private String mediaId;
    private String mediaOwnerId;
    /**
     * Copied from the incoming primary_key and used to match stored rows against JSON entries
     * during sync.
     */
    private String primaryKey;
    private String sortColumn;
    private String text;
    private String token;
    /**
     * Foreign key to the owning article package; it is a primitive long, so it stays 0 until a
     * package or id is set.
     */
    private long articlePackageId;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    /**
     * Set only through __setDaoSession; while it is null, delete, update and refresh throw
     * DaoException.
     */
    private transient ArticleAttachmentDao myDao;

    private ArticlePackage articlePackage;
    /**
     * Package id that the cached articlePackage was loaded for; null means nothing is cached yet.
     */
    private Long articlePackage__resolvedKey;

    public ArticleAttachment() {
    }

    public ArticleAttachment(Long id) {
        this.id = id;
    }

    public ArticleAttachment(Long id, String active, String attachmentId, String attachmentType, String avatar, String campaignId, java.util.Date dateAdded, String fbUserId, String fbUserName, String fromAvatar, String fromId, String fromName, String fromToken, String mediaId, String mediaOwnerId, String primaryKey, String sortColumn, String text, String token, long articlePackageId) {
        this.id = id;
        this.active = active;
        this.attachmentId = attachmentId;
        this.attachmentType = attachmentType;
        this.avatar = avatar;
        this.campaignId = campaignId;
        this.dateAdded = dateAdded;
        this.fbUserId = fbUserId;
        this.fbUserName = fbUserName;
        this.fromAvatar = fromAvatar;
        this.fromId = fromId;
        this.fromName = fromName;
        this.fromToken = fromToken;
        this.mediaId = mediaId;
        this.mediaOwnerId = mediaOwnerId;
        this.primaryKey = primaryKey;
        this.sortColumn = sortColumn;
        this.text = text;
        this.token = token;
        this.articlePackageId = articlePackageId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity by clearing both the session and the DAO.
        myDao = daoSession != null ? daoSession.getArticleAttachmentDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public java.util.Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(java.util.Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getFbUserId() {
        return fbUserId;
    }

    public void setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
    }

    public String getFbUserName() {
        return fbUserName;
    }

    public void setFbUserName(String fbUserName) {
        this.fbUserName = fbUserName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromToken() {
        return fromToken;
    }

    public void setFromToken(String fromToken) {
        this.fromToken = fromToken;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaOwnerId() {
        return mediaOwnerId;
    }

    public void setMediaOwnerId(String mediaOwnerId) {
        this.mediaOwnerId = mediaOwnerId;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getSortColumn() {
        return sortColumn;
    }

    public void setSortColumn(String sortColumn) {
        this.sortColumn = sortColumn;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getArticlePackageId() {
        return articlePackageId;
    }

    public void setArticlePackageId(long articlePackageId) {
        this.articlePackageId = articlePackageId;
    }

    /** To-one relationship, resolved on first access. */
    public ArticlePackage getArticlePackage() {
        long __key = this.articlePackageId;
        // Reloads whenever articlePackageId differs from the key last loaded; for example, a
        // cached package 3 with the key then set to 4 triggers a load of package 4.
        if (articlePackage__resolvedKey == null || !articlePackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArticlePackageDao targetDao = daoSession.getArticlePackageDao();
            // greenDAO's load returns null when no row has this key, and that null is cached
            // against the key as well.
            ArticlePackage articlePackageNew = targetDao.load(__key);
            // Only the two assignments are inside the lock; the load above runs outside it.
            synchronized (this) {
                articlePackage = articlePackageNew;
            	articlePackage__resolvedKey = __key;
            }
        }
        return articlePackage;
    }

    public void setArticlePackage(ArticlePackage articlePackage) {
        if (articlePackage == null) {
            throw new DaoException("To-one property 'articlePackageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.articlePackage = articlePackage;
            // getId returns a Long that is unboxed here, so a package without a stored id throws
            // NullPointerException.
            articlePackageId = articlePackage.getId();
            // Marks the cache as matching the key, so the next getArticlePackage call does no
            // database load.
            articlePackage__resolvedKey = articlePackageId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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

    public static void processJson(DaoSession session, ArrayList<Map<String,Object>> array, final ArticlePackage articlePackage) {

        // The callbacks fill these lists while mapper.processJson walks the array; nothing is
        // written until the walk ends.
        final List<ArticleAttachment> updateList = new ArrayList<>();
        final List<ArticleAttachment> deleteList = new ArrayList<>();

        SoiSyncManagedList<ArticleAttachment, ArticlePackage> mapper = new SoiSyncManagedList<ArticleAttachment, ArticlePackage>(){
            @Override
            public List<ArticleAttachment> getCurrent() {
                // The package's current attachments form the stored side of the comparison.
                return articlePackage.getAttachments();
            }

            @Override
            public String getCurrentIdentifier(ArticleAttachment object) {
                // Stored rows are matched by primaryKey, which createFromJson copies from
                // primary_key, so it lines up with getImportIdentifer.
                return object.getPrimaryKey();
            }

            @Override
            public ArticleAttachment updateFromJson(DaoSession session, Map<String, Object> object, ArticlePackage dependentObject, ArticleAttachment updateObject) {
                ArticleAttachment updatedPackage = ArticleAttachment.updateFromJson(session, object, dependentObject, updateObject);
                updateList.add(updatedPackage);
                return updatedPackage;
            }

            @Override
            public ArticleAttachment createFromJson(DaoSession session, Map<String, Object> object, ArticlePackage dependentObject) {
                ArticleAttachment createdPackage = ArticleAttachment.createFromJson(session, object, dependentObject);
                updateList.add(createdPackage);
                return createdPackage;
            }

            @Override
            public String getImportIdentifer(Map<String, Object> object) {
                // The incoming key must be a string; any other JSON type makes the cast throw
                // ClassCastException.
                return (String) object.get("primary_key");
            }

            @Override
            public ArticleAttachment delete(DaoSession session, ArticlePackage dependentObject, ArticleAttachment deleteObject) {
                // Only queues the row; the delete itself happens after the walk, in one batch.
                deleteList.add(deleteObject);
                return null;
            }
        };

        mapper.processJson(session, array, articlePackage);

        // Deletes run before the insert-or-replace batch, and each call wraps its rows in a
        // transaction.
        if(deleteList.size() > 0) {
            session.getArticleAttachmentDao().deleteInTx(deleteList);
        }
        if(updateList.size() > 0) {
            // insertOrReplace writes new rows and overwrites rows whose id already exists, so
            // updated and newly created attachments share one list.
            session.getArticleAttachmentDao().insertOrReplaceInTx(updateList);
        }

    }

    /**
     * Copies only the keys present in the map onto the given attachment (the parameter named
     * action) and returns that same object; absent keys keep their old values. String values are
     * cast directly, so a numeric JSON value in one of those keys throws ClassCastException.
     */
    public static ArticleAttachment updateFromJson(DaoSession session, Map<String, Object> object, ArticlePackage articlePackage, ArticleAttachment action) {
        if(object.containsKey("type")) {
            action.setAttachmentType((String) object.get("type"));
        }
        if(object.containsKey("date_added")) {
            // date_added is read as seconds and multiplied by 1000L in long arithmetic; for
            // example, 1600000000 becomes 1600000000000 ms. The Timestamp serves only to pass its
            // millisecond value into a new Date.
            Timestamp stamp = new Timestamp(GsonNumericUtil.parseNumberValueLong(object.get("date_added"))*1000L);
            action.setDateAdded(new Date(stamp.getTime()));
        }
        if(object.containsKey("description")) {
            action.setText((String) object.get("description"));
        }
        if(object.containsKey("from")) {
            // The value under from must be a JSON object map: any other type throws
            // ClassCastException at this cast, and a null value throws NullPointerException at the
            // first containsKey.
            Map<String, Object> from = (Map<String, Object>) object.get("from");
            if(from.containsKey("name")) {
                action.setFromName((String) from.get("name"));
            }
            if(from.containsKey("id")) {
                // String concatenation accepts any id type: a number becomes its toString text,
                // and null becomes the text "null".
                action.setFromId("" + from.get("id"));
            }
            if(from.containsKey("token")) {
                action.setFromToken((String) from.get("token"));
            }
            if(from.containsKey("avatar")) {
                action.setFromAvatar((String) from.get("avatar"));
            }
        }
        return action;
    }

    public static ArticleAttachment createFromJson(DaoSession session, Map<String, Object> object, ArticlePackage articlePackage) {
        ArticleAttachment action = new ArticleAttachment();
        // This runs first, so the package must be non-null and already have an id, or the call
        // throws before any JSON is read.
        action.setArticlePackage(articlePackage);
        // Stores primary_key before the other fields so that a later sync can match this row
        // through getCurrentIdentifier.
        action.setPrimaryKey((String) object.get("primary_key"));
        updateFromJson(session, object, articlePackage, action);
        return action;
    }
}
