/*
 * Holds one action row of an article package as a greenDAO entity. It has a lazily loaded link to
 * its package, and its delete, update and refresh calls work only after a session attaches the
 * DAO. processJson reconciles a package's stored actions with a JSON array: the sync list compares
 * stored rows, keyed by media id, with incoming entries, keyed by primary_key, and calls back to
 * update, create or delete. The callbacks only collect rows, which are written afterwards in two
 * batches.
 */
package com.lorvator.service.model;

import com.lorvator.service.model.util.GsonNumericUtil;
import com.brasavan.android.restapp.SoiSyncManagedList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class ArticleAction implements Serializable {

    private Long id;
    private String action;
    private long actionId;
    private String actionName;
    private String actionText;
    private String actionTitle;
    private String actionType;
    private String childCount;
    private String entityId;
    private String mediaId;
    private String abCampaignToken;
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
    private transient ArticleActionDao myDao;

    private ArticlePackage articlePackage;
    /**
     * Package id that the cached articlePackage was loaded for; null means nothing is cached yet.
     */
    private Long articlePackage__resolvedKey;

    public ArticleAction() {
    }

    public ArticleAction(Long id) {
        this.id = id;
    }

    public ArticleAction(Long id, String action, long actionId, String actionName, String actionText, String actionTitle, String actionType, String childCount, String entityId, String mediaId, String abCampaignToken, long articlePackageId) {
        this.id = id;
        this.action = action;
        this.actionId = actionId;
        this.actionName = actionName;
        this.actionText = actionText;
        this.actionTitle = actionTitle;
        this.actionType = actionType;
        this.childCount = childCount;
        this.entityId = entityId;
        this.mediaId = mediaId;
        this.abCampaignToken = abCampaignToken;
        this.articlePackageId = articlePackageId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity by clearing both the session and the DAO.
        myDao = daoSession != null ? daoSession.getArticleActionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getChildCount() {
        return childCount;
    }

    public void setChildCount(String childCount) {
        this.childCount = childCount;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getAbCampaignToken() {
        return abCampaignToken;
    }

    public void setAbCampaignToken(String abCampaignToken) {
        this.abCampaignToken = abCampaignToken;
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
        // Reloads whenever articlePackageId has changed since the last load, so calling
        // setArticlePackageId alone invalidates the cache. For example, with package 5 cached and
        // the key then set to 7, the next call loads package 7.
        if (articlePackage__resolvedKey == null || !articlePackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArticlePackageDao targetDao = daoSession.getArticlePackageDao();
            // greenDAO's load returns null when no row has this key, and that null is then cached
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
            // getId returns a Long that is unboxed here, so a package that has not been stored yet
            // (null id) throws NullPointerException.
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

        // The callbacks fill these lists during mapper.processJson, and the lists are written only
        // afterwards, so no row is stored until the whole array has been walked.
        final List<ArticleAction> updateList = new ArrayList<>();
        final List<ArticleAction> deleteList = new ArrayList<>();

        SoiSyncManagedList<ArticleAction, ArticlePackage> mapper = new SoiSyncManagedList<ArticleAction, ArticlePackage>(){
            @Override
            public List<ArticleAction> getCurrent() {
                // A package with no id has never been stored, so an empty list is compared and no
                // stored action can match.
                return articlePackage.getId() != null ? articlePackage.getActions() : new ArrayList<>();
            }

            @Override
            public String getCurrentIdentifier(ArticleAction object) {
                // Stored rows are matched by mediaId, which createFromJson fills from primary_key,
                // so it lines up with getImportIdentifer.
                return object.getMediaId();
            }

            @Override
            public ArticleAction updateFromJson(DaoSession session, Map<String, Object> object, ArticlePackage dependentObject, ArticleAction updateObject) {
                ArticleAction updatedPackage = ArticleAction.updateFromJson(session, object, dependentObject, updateObject);
                updateList.add(updatedPackage);
                return updatedPackage;
            }

            @Override
            public ArticleAction createFromJson(DaoSession session, Map<String, Object> object, ArticlePackage dependentObject) {
                ArticleAction createdPackage = ArticleAction.createFromJson(session, object, dependentObject);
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
            public ArticleAction delete(DaoSession session, ArticlePackage dependentObject, ArticleAction deleteObject) {
                // Only queues the row; the delete itself happens after the walk, in one batch.
                deleteList.add(deleteObject);
                return null;
            }
        };

        mapper.processJson(session, array, articlePackage);

        // Deletes run before the insert-or-replace batch, and each call wraps its rows in a
        // transaction.
        if(deleteList.size() > 0) {
            session.getArticleActionDao().deleteInTx(deleteList);
        }
        if(updateList.size() > 0) {
            // insertOrReplace writes new rows and overwrites rows whose id already exists, so
            // updated and newly created actions can share one list.
            session.getArticleActionDao().insertOrReplaceInTx(updateList);
        }
    }

    /**
     * Copies only the keys present in the map onto action and returns the same object. A missing
     * key keeps the old value, while for the string fields a key mapped to null clears the field.
     * String values are cast directly, so a numeric JSON value in one of those keys throws
     * ClassCastException.
     */
    public static ArticleAction updateFromJson(DaoSession session, Map<String, Object> object, ArticlePackage articlePackage, ArticleAction action) {
        if(object.containsKey("entity_id")) {
            action.setEntityId((String) object.get("entity_id"));
        }
        if(object.containsKey("ab_campaign_token")) {
            action.setAbCampaignToken((String) object.get("ab_campaign_token"));
        }
        if(object.containsKey("action")) {
            action.setAction((String) object.get("action"));
        }
        if(object.containsKey("actionId")) {
            // GsonNumericUtil parses this as an int, which is then widened to the long field.
            action.setActionId(GsonNumericUtil.parseNumberValueInt(object.get("actionId")));
        }
        // The same title value fills both actionName here and actionTitle below.
        if(object.containsKey("title")) {
            action.setActionName((String) object.get("title"));
        }
        if(object.containsKey("actionText")) {
            action.setActionText((String) object.get("actionText"));
        }
        if(object.containsKey("title")) {
            action.setActionTitle((String) object.get("title"));
        }
        if(object.containsKey("type")) {
            action.setActionType((String) object.get("type"));
        }
        if(object.containsKey("childCount")) {
            action.setChildCount((String) object.get("childCount"));
        }

        return action;
    }

    /**
     * Builds a new action with a null id, tied to articlePackage and filled from the JSON; the id
     * is set only when the row is written.
     */
    public static ArticleAction createFromJson(DaoSession session, Map<String, Object> object, ArticlePackage articlePackage) {

        ArticleAction action = new ArticleAction();

        // This runs first, so the package must be non-null and already have an id, or the call
        // throws before any JSON is read.
        action.setArticlePackage(articlePackage);

        // Stores primary_key as mediaId so that a later sync can match this row through
        // getCurrentIdentifier.
        action.setMediaId((String) object.get("primary_key"));

        updateFromJson(session, object, articlePackage, action);

        return action;
    }

    @Override
    public String toString() {
        // Prints the cached articlePackage field without loading it, so a detached entity can be
        // printed as well.
        return "ArticleAction{" +
                "id=" + id +
                ", action='" + action + '\'' +
                ", actionId=" + actionId +
                ", actionName='" + actionName + '\'' +
                ", actionText='" + actionText + '\'' +
                ", actionTitle='" + actionTitle + '\'' +
                ", actionType='" + actionType + '\'' +
                ", childCount='" + childCount + '\'' +
                ", entityId='" + entityId + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", abCampaignToken='" + abCampaignToken + '\'' +
                ", articlePackageId=" + articlePackageId +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                ", articlePackage=" + articlePackage +
                ", articlePackage__resolvedKey=" + articlePackage__resolvedKey +
                '}';
    }
}
