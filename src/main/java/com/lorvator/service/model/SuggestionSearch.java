/*
 * Stores one search suggestion text that belongs to a CampaignPackage, as a greenDAO entity
 * holding both a numeric _long_id and a string id. The session from __setDaoSession backs the lazy
 * getCampaignPackage and the delete, update and refresh shortcuts. equals and hashCode compare
 * only id, text and campaignPackageId. So two instances with the same content but different
 * _long_id values count as equal, for example in a HashSet.
 */
package com.lorvator.service.model;

import org.greenrobot.greendao.DaoException;

public class SuggestionSearch {
    private transient DaoSession daoSession;
    private transient SuggestionSearchDao myDao;

    private String id;
    private String text;
    /**
     * Primitive foreign key to CampaignPackage. It reads 0 until it is set.
     */
    private long campaignPackageId;
    private CampaignPackage campaignPackage;
    /**
     * The campaignPackageId value that campaignPackage was loaded or set for. A mismatch forces a
     * reload.
     */
    private Long campaignPackage__resolvedKey;

    private Long _long_id;

    public SuggestionSearch() {
    }

    public SuggestionSearch(Long _long_id) {
        this._long_id = _long_id;
    }

    public SuggestionSearch(Long _long_id, String id, String text, long campaignPackageId) {
        this._long_id = _long_id;
        this.id = id;
        this.text = text;
        this.campaignPackageId = campaignPackageId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, so delete, update and refresh throw afterwards.
        myDao = daoSession != null ? daoSession.getSuggestionSearchDao() : null;
    }

    public Long get_long_id() {
        return _long_id;
    }

    public void set_long_id(Long _long_id) {
        this._long_id = _long_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCampaignPackageId() {
        return campaignPackageId;
    }

    public void setCampaignPackageId(long campaignPackageId) {
        this.campaignPackageId = campaignPackageId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public CampaignPackage getCampaignPackage() {
        long __key = this.campaignPackageId;
        // Reloads on first access or after setCampaignPackageId changes the key. A missing row is
        // cached as null.
        if (campaignPackage__resolvedKey == null || !campaignPackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CampaignPackageDao targetDao = daoSession.getCampaignPackageDao();
            CampaignPackage campaignPackageNew = targetDao.load(__key);
            synchronized (this) {
                campaignPackage = campaignPackageNew;
            	campaignPackage__resolvedKey = __key;
            }
        }
        return campaignPackage;
    }

    public void setCampaignPackage(CampaignPackage campaignPackage) {
        // Refused because campaignPackageId is a primitive long. The package must also be stored,
        // since its id is unboxed.
        if (campaignPackage == null) {
            throw new DaoException("To-one property 'campaignPackageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.campaignPackage = campaignPackage;
            campaignPackageId = campaignPackage.getId();
            campaignPackage__resolvedKey = campaignPackageId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a SuggestionSearch.
        if (o == null || getClass() != o.getClass()) return false;

        SuggestionSearch that = (SuggestionSearch) o;

        if (campaignPackageId != that.campaignPackageId) return false;
        // Requires a non-null id. text may be null on either side.
        if (!id.equals(that.id)) return false;
        return text != null ? text.equals(that.text) : that.text == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike. id must be non-null
        // here too.
        int result = id.hashCode();
        result = 31 * result + (text != null ? text.hashCode() : 0);
        // Folds the 64-bit id into 32 bits by XOR of its halves. For example, 5 gives 5, and
        // 4294967297 (2^32+1) gives 0.
        result = 31 * result + (int) (campaignPackageId ^ (campaignPackageId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the session and the cached package, so printing does no loading.
        return "SuggestionSearch{" +
                "_long_id=" + _long_id +
                ", id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", campaignPackageId=" + campaignPackageId +
                '}';
    }
}
