/*
 * Holds one campaign link row stored through greenDAO, which belongs to a CampaignPackage through
 * campaignPackageId. A DaoSession attached with __setDaoSession lets the entity load its package
 * lazily and delete, update or refresh itself; without one, those calls throw DaoException. The
 * static processJson reconciles a package's existing links with a JSON array of maps. A sync
 * mapper reports which links to create, update or delete, and the collected rows are then written
 * in two batch transactions. createFromJson and updateFromJson copy the JSON fields onto an
 * entity.
 */
package com.lorvator.service.model;

import com.lorvator.service.model.util.GsonNumericUtil;
import com.brasavan.android.restapp.SoiSyncManagedList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class CampaignLink implements Serializable {

    /**
     * Local primary key, which none of the JSON methods ever set, so a synced link keeps whatever
     * key it already had.
     */
    private Long id;
    private String background;
    private String background2x;
    private Integer backgroundHeight;
    private String coupon;
    /**
     * updateFromJson never reads followed, so a sync leaves any local value of it unchanged.
     */
    private Boolean followed;
    private String icon;
    /**
     * Server identifier copied from the JSON "id" key; the mapper compares it with
     * getImportIdentifer's value to pair stored links with incoming entries.
     */
    private String remoteId;
    private String name;
    private int sortOrder;
    private String token;
    /**
     * Foreign key to the parent package; getCampaignPackage reloads whenever this differs from
     * campaignPackage__resolvedKey.
     */
    private long campaignPackageId;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CampaignLinkDao myDao;

    private CampaignPackage campaignPackage;
    /**
     * Key for which campaignPackage was last loaded or set; null means nothing has been resolved
     * yet.
     */
    private Long campaignPackage__resolvedKey;


    public CampaignLink() {
    }

    public CampaignLink(Long id) {
        this.id = id;
    }

    public CampaignLink(Long id, String background, String background2x, Integer backgroundHeight, String coupon, Boolean followed, String icon, String remoteId, String name, int sortOrder, String token, long campaignPackageId) {
        this.id = id;
        this.background = background;
        this.background2x = background2x;
        this.backgroundHeight = backgroundHeight;
        this.coupon = coupon;
        this.followed = followed;
        this.icon = icon;
        this.remoteId = remoteId;
        this.name = name;
        this.sortOrder = sortOrder;
        this.token = token;
        this.campaignPackageId = campaignPackageId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh all throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getCampaignLinkDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBackground2x() {
        return background2x;
    }

    public void setBackground2x(String background2x) {
        this.background2x = background2x;
    }

    public Integer getBackgroundHeight() {
        return backgroundHeight;
    }

    public void setBackgroundHeight(Integer backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public Boolean getFollowed() {
        return followed;
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getCampaignPackageId() {
        return campaignPackageId;
    }

    public void setCampaignPackageId(long campaignPackageId) {
        this.campaignPackageId = campaignPackageId;
    }

    /** To-one relationship, resolved on first access. */
    public CampaignPackage getCampaignPackage() {
        long __key = this.campaignPackageId;
        // The cache is stale when nothing has been resolved or the foreign key changed: with
        // resolvedKey 5, calling setCampaignPackageId(7) makes the next call load package 7.
        if (campaignPackage__resolvedKey == null || !campaignPackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CampaignPackageDao targetDao = daoSession.getCampaignPackageDao();
            // Whatever load returns is cached, null included when no row has that key, so a
            // missing package is not queried again until the key changes.
            CampaignPackage campaignPackageNew = targetDao.load(__key);
            // Only the two cache fields are written under the lock, so they change together; the
            // database lookup runs outside it.
            synchronized (this) {
                campaignPackage = campaignPackageNew;
            	campaignPackage__resolvedKey = __key;
            }
        }
        return campaignPackage;
    }

    public void setCampaignPackage(CampaignPackage campaignPackage) {
        if (campaignPackage == null) {
            throw new DaoException("To-one property 'campaignPackageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.campaignPackage = campaignPackage;
            // Keeps the foreign key and the cache key equal, so the next getCampaignPackage
            // returns this object without a query.
            campaignPackageId = campaignPackage.getId();
            campaignPackage__resolvedKey = campaignPackageId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public static void processJson(DaoSession session, ArrayList<Map<String, Object>> jsonProductArray, CampaignPackage campaignPackage) {
        final List<CampaignLink> updateList = new ArrayList<>();
        final List<CampaignLink> deleteList = new ArrayList<>();

        SoiSyncManagedList<CampaignLink, CampaignPackage> mapper = new SoiSyncManagedList<CampaignLink, CampaignPackage>() {

            @Override
            public List<CampaignLink> getCurrent() {
                // resetChildCampaigns is called before each getChildCampaigns read, so the mapper
                // compares against the package's children as read at that point.
                campaignPackage.resetChildCampaigns();
                return campaignPackage.getChildCampaigns();
            }

            @Override
            public String getCurrentIdentifier(CampaignLink object) {
                return object.getRemoteId();
            }

            @Override
            public CampaignLink updateFromJson(DaoSession session, Map<String, Object> obj,
                                               CampaignPackage parent, CampaignLink updateObject) {
                CampaignLink updatedPackage = CampaignLink.updateFromJson(session, obj, parent, updateObject);
                // New and updated links both go into updateList, because insertOrReplaceInTx
                // writes either kind in one batch.
                updateList.add(updatedPackage);
                return updatedPackage;
            }

            @Override
            public CampaignLink createFromJson(DaoSession session, Map<String, Object> obj, CampaignPackage parent) {
                CampaignLink createdPackage = CampaignLink.createFromJson(session, obj, parent);
                updateList.add(createdPackage);
                return createdPackage;
            }

            @Override
            public String getImportIdentifer(Map<String, Object> obj) {
                return (String) obj.get("id");
            }

            @Override
            public CampaignLink delete(DaoSession session, CampaignPackage parent, CampaignLink deleteObject) {
                // Deletion is only recorded here; the rows are removed after the mapper has
                // finished.
                deleteList.add(deleteObject);
                return null;
            }
        };
        // The callbacks above fill updateList and deleteList during this call, so both lists are
        // complete only once it returns.
        mapper.processJson(session, jsonProductArray, campaignPackage);

        // Deletes run before inserts, each list in its own transaction, and an empty list skips
        // its DAO call entirely.
        if (deleteList.size() > 0)
            session.getCampaignLinkDao().deleteInTx(deleteList);
        if (updateList.size() > 0)
            session.getCampaignLinkDao().insertOrReplaceInTx(updateList);
    }
    public static CampaignLink updateFromJson(DaoSession session, Map<String, Object> o, CampaignPackage parent, CampaignLink updateObject) {
        // Each string field is a plain cast, so a missing key sets null, while a non-String value
        // throws ClassCastException.
        updateObject.setRemoteId((String) o.get("id"));
        updateObject.setIcon((String) o.get("icon"));
        updateObject.setToken((String) o.get("token"));
        updateObject.setBackground((String) o.get("background"));
        updateObject.setBackground2x((String) o.get("background2x"));
        updateObject.setCoupon((String) o.get("coupon"));
        updateObject.setName((String) o.get("name"));
        // Numbers go through GsonNumericUtil instead of a cast, because the map may hold them as a
        // different numeric type than int.
        updateObject.setSortOrder(GsonNumericUtil.parseNumberValueInt(o.get("sortOrder")));
        updateObject.setBackgroundHeight(GsonNumericUtil.parseNumberValueInt(o.get("backgroundHeight")));
        return updateObject;
    }

    public static CampaignLink createFromJson(DaoSession session, Map<String, Object> o, CampaignPackage parent) {
        CampaignLink child = new CampaignLink();
        // The parent id is set only on creation, because updateFromJson never touches
        // campaignPackageId, so an updated link stays under its current package.
        child.setCampaignPackageId(parent.getId());
        return CampaignLink.updateFromJson(session, o, parent, child);
    }


}
