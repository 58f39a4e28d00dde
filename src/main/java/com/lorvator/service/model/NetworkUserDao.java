/*
 * Maps NetworkUser objects to the three-column NETWORK_USER table for greenDAO's AbstractDao,
 * keyed by AB_FB_USER_ID rather than _id. bindValues fills statements in Properties ordinal order,
 * the readEntity pair reads the same positions, and attachEntity hands each attached user the
 * stored DaoSession. Avatar and connection status are nullable text, and a null one round-trips as
 * NULL.
 */
package com.lorvator.service.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NETWORK_USER".
 */
public class NetworkUserDao extends AbstractDao<NetworkUser, Long> {

    public static final String TABLENAME = "NETWORK_USER";

    /**
     * Properties of entity NetworkUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the primary key property, so abFbUserId plays the role that id plays in the
         * other DAOs here.
         */
        public final static Property AbFbUserId = new Property(0, Long.class, "abFbUserId", true, "AB_FB_USER_ID");
        public final static Property Avatar = new Property(1, String.class, "avatar", false, "AVATAR");
        public final static Property ConnectionStatus = new Property(2, String.class, "connectionStatus", false, "CONNECTION_STATUS");
    };

    private DaoSession daoSession;

    public NetworkUserDao(DaoConfig config) {
        super(config);
    }

    public NetworkUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AB_FB_USER_ID declared INTEGER PRIMARY KEY aliases SQLite's rowid: a bound value is
        // stored as given, and a missing one is assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'NETWORK_USER' (" + //
                "'AB_FB_USER_ID' INTEGER PRIMARY KEY," + // 0: abFbUserId
                "'AVATAR' TEXT," + // 1: avatar
                "'CONNECTION_STATUS' TEXT );"); // 2: connectionStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NETWORK_USER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NetworkUser entity) {
        // Clearing keeps a previous user's values from staying bound when this user's key, avatar
        // or status is null.
        stmt.clearBindings();
        Long abFbUserId = entity.getAbFbUserId();
        if (abFbUserId != null) {
            stmt.bindLong(1, abFbUserId);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }
        String connectionStatus = entity.getConnectionStatus();
        if (connectionStatus != null) {
            stmt.bindString(3, connectionStatus);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, NetworkUser entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(NetworkUser entity) {
        super.attachEntity(entity);
        // Users get the session stored by the two-argument constructor; with the one-argument
        // constructor they get null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the key column at the row's offset, or null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NetworkUser readEntity(Cursor cursor, int offset) {
        NetworkUser entity = new NetworkUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // abFbUserId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // avatar
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // connectionStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NetworkUser entity, int offset) {
        entity.setAbFbUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConnectionStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(NetworkUser entity, long rowId) {
        // The key field receives the inserted rowid, e.g. a user inserted without a key as row 5
        // gets abFbUserId 5.
        entity.setAbFbUserId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NetworkUser entity) {
        if(entity != null) {
            return entity.getAbFbUserId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(NetworkUser entity) {
        // A user whose abFbUserId is null has no key and is inserted as new.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
