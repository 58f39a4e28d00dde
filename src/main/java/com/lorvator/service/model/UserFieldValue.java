/*
 * Holds one user's value for one profile field as a greenDAO row: the user and field ids are longs
 * that UserFieldValueDao stores in NOT NULL columns, and the value is nullable text.
 */
package com.lorvator.service.model;

import java.io.Serializable;

/**
 * greenDAO entity for the value a NetworkUser (abFbUserId) has in one profile field
 * (profileFieldId).
 */
public class UserFieldValue implements Serializable {

    private Long id;
    private long profileFieldId;
    private String fieldValue;
    private long abFbUserId;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    /**
     * Both session fields are transient, so after Java deserialization they are null until
     * __setDaoSession runs again.
     */
    private transient UserFieldValueDao myDao;

    public UserFieldValue() {
    }

    public UserFieldValue(Long id, long profileFieldId, String fieldValue, long abFbUserId) {
        this.id = id;
        this.profileFieldId = profileFieldId;
        this.fieldValue = fieldValue;
        this.abFbUserId = abFbUserId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so this method sets or clears the two together.
        myDao = daoSession != null ? daoSession.getUserFieldValueDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getProfileFieldId() {
        return profileFieldId;
    }

    public void setProfileFieldId(long profileFieldId) {
        this.profileFieldId = profileFieldId;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public long getAbFbUserId() {
        return abFbUserId;
    }

    public void setAbFbUserId(long abFbUserId) {
        this.abFbUserId = abFbUserId;
    }
}
