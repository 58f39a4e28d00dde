/*
 * Stores one schedule entry that links three AvailablePage rows by their ids, one for day, one for
 * stage and one for event, plus a remote update flag. After a DaoSession is attached, each page
 * getter loads its page on first access and caches it together with the id it was loaded for, so a
 * later change to that id forces a reload. Each page setter stores a page and its id together.
 * delete, update and refresh pass the entry to its own data-access object and throw while the
 * entry is detached.
 */
package com.lorvator.service.model;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;

public class MySchedule implements Serializable {

    /**
     * Row key; it is null on an entry that has not been inserted yet.
     */
    private Long id;

    /**
     * The three page ids are primitive longs, so they are never null and default to 0 until set.
     */
    private long dayPageId;

    private long stagePageId;

    private long eventPageId;

    /**
     * Boxed flag, so it can be null as well as true or false.
     */
    private Boolean remoteUpdated;


    public MySchedule() {
    }

    public MySchedule(Long id) {
        this.id = id;
    }

    /**
     * None of the constructors attaches a session, so page getters and delete, update and refresh
     * throw until __setDaoSession is called.
     */
    public MySchedule(Long id, long dayPageId, long stagePageId, long eventPageId, Boolean remoteUpdated) {
        this.id = id;
        this.dayPageId = dayPageId;
        this.stagePageId = stagePageId;
        this.eventPageId = eventPageId;
        this.remoteUpdated = remoteUpdated;
    }

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient MyScheduleDao myDao;

    /**
     * Each cached page is paired with a resolved-key field holding the id it was loaded for; while
     * that key is null, nothing has been loaded yet.
     */
    private AvailablePage dayPage;

    private Long dayPage__resolvedKey;

    private AvailablePage stagePage;

    private Long stagePage__resolvedKey;

    private AvailablePage eventPage;

    private Long eventPage__resolvedKey;

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entry by clearing both the session and its own data-access
        // object.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMyScheduleDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDayPageId() {
        return this.dayPageId;
    }

    /**
     * Changing the id leaves the cached page in place; getDayPage notices that the id no longer
     * matches the resolved key and loads the page again.
     */
    public void setDayPageId(long dayPageId) {
        this.dayPageId = dayPageId;
    }

    public long getStagePageId() {
        return this.stagePageId;
    }

    public void setStagePageId(long stagePageId) {
        this.stagePageId = stagePageId;
    }

    public long getEventPageId() {
        return this.eventPageId;
    }

    public void setEventPageId(long eventPageId) {
        this.eventPageId = eventPageId;
    }

    public Boolean getRemoteUpdated() {
        return this.remoteUpdated;
    }

    public void setRemoteUpdated(Boolean remoteUpdated) {
        this.remoteUpdated = remoteUpdated;
    }

    /** To-one relationship, resolved on first access. */
    public AvailablePage getDayPage() {
        // Example: with dayPageId 5 and resolved key null, the page with id 5 is loaded and the
        // key becomes 5; later calls return the cache with no query until setDayPageId(7) makes
        // the key differ, which triggers a load of id 7.
        long __key = this.dayPageId;
        if (dayPage__resolvedKey == null || !dayPage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AvailablePageDao targetDao = daoSession.getAvailablePageDao();
            // The load runs outside the lock, so two threads can both load; only storing the page
            // and its key together is guarded.
            AvailablePage dayPageNew = targetDao.load(__key);
            synchronized (this) {
                dayPage = dayPageNew;
            	dayPage__resolvedKey = __key;
            }
        }
        return dayPage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDayPage(AvailablePage dayPage) {
        // Null is refused because dayPageId is a primitive not-null column. The page must already
        // have an id, since getId() is unboxed into the long field and a null id throws
        // NullPointerException.
        if (dayPage == null) {
            throw new DaoException(
                    "To-one property 'dayPageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.dayPage = dayPage;
            // Setting the key to the new id keeps the cache valid, so the next getDayPage call
            // returns this page without a query.
            dayPageId = dayPage.getId();
            dayPage__resolvedKey = dayPageId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AvailablePage getStagePage() {
        // Same load-and-cache steps as getDayPage, keyed on stagePageId.
        long __key = this.stagePageId;
        if (stagePage__resolvedKey == null || !stagePage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AvailablePageDao targetDao = daoSession.getAvailablePageDao();
            AvailablePage stagePageNew = targetDao.load(__key);
            synchronized (this) {
                stagePage = stagePageNew;
            	stagePage__resolvedKey = __key;
            }
        }
        return stagePage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setStagePage(AvailablePage stagePage) {
        if (stagePage == null) {
            throw new DaoException(
                    "To-one property 'stagePageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.stagePage = stagePage;
            stagePageId = stagePage.getId();
            stagePage__resolvedKey = stagePageId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AvailablePage getEventPage() {
        // Same load-and-cache steps as getDayPage, keyed on eventPageId.
        long __key = this.eventPageId;
        if (eventPage__resolvedKey == null || !eventPage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AvailablePageDao targetDao = daoSession.getAvailablePageDao();
            AvailablePage eventPageNew = targetDao.load(__key);
            synchronized (this) {
                eventPage = eventPageNew;
            	eventPage__resolvedKey = __key;
            }
        }
        return eventPage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setEventPage(AvailablePage eventPage) {
        if (eventPage == null) {
            throw new DaoException(
                    "To-one property 'eventPageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.eventPage = eventPage;
            eventPageId = eventPage.getId();
            eventPage__resolvedKey = eventPageId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // These three methods need an attached session; each checks its own data-access object and
        // throws DaoException when it is null.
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

}
