/*
 * Maps UserFieldValue objects to the USER_FIELD_VALUE table for greenDAO and lists every value
 * stored for one user. profileFieldId and abFbUserId are primitive longs in NOT NULL columns and
 * are always bound; only the key and fieldValue may be null. The DAO keeps the session it is
 * constructed with and passes it to each entity it attaches, which sets both the entity's session
 * and its myDao. The per-user query is built once, shared, and copied per thread before its
 * parameter is set.
 */
package com.lorvator.service.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "USER_FIELD_VALUE".
 */
public class UserFieldValueDao extends AbstractDao<UserFieldValue, Long> {

    public static final String TABLENAME = "USER_FIELD_VALUE";

    /**
     * Properties of entity UserFieldValue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProfileFieldId = new Property(1, long.class, "profileFieldId", false, "PROFILE_FIELD_ID");
        public final static Property FieldValue = new Property(2, String.class, "fieldValue", false, "FIELD_VALUE");
        public final static Property AbFbUserId = new Property(3, long.class, "abFbUserId", false, "AB_FB_USER_ID");
    };

    /**
     * Null when the one-argument constructor was used; attachEntity then clears each attached
     * entity's session and DAO.
     */
    private DaoSession daoSession;

    /**
     * Shared query behind _queryNetworkUser_DefinedFieldValues, built lazily under the DAO's lock.
     */
    private Query<UserFieldValue> networkUser_DefinedFieldValuesQuery;

    public UserFieldValueDao(DaoConfig config) {
        super(config);
    }

    public UserFieldValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_FIELD_VALUE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'PROFILE_FIELD_ID' INTEGER NOT NULL," + // 1: profileFieldId
                "'FIELD_VALUE' TEXT," + // 2: fieldValue
                "'AB_FB_USER_ID' INTEGER NOT NULL );"); // 3: abFbUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_FIELD_VALUE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserFieldValue entity) {
        // Clears earlier bindings so that a null id or fieldValue is stored as NULL rather than
        // the last entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // profileFieldId is parameter 2 and abFbUserId parameter 4, each one more than its
        // ordinal.
        stmt.bindLong(2, entity.getProfileFieldId());
        String fieldValue = entity.getFieldValue();
        if (fieldValue != null) {
            stmt.bindString(3, fieldValue);
        }
        stmt.bindLong(4, entity.getAbFbUserId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, UserFieldValue entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(UserFieldValue entity) {
        // The superclass attach runs before the session is handed over through the entity's
        // __setDaoSession, which also looks up its myDao.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserFieldValue readEntity(Cursor cursor, int offset) {
        // Builds the entity in column order; only _id and FIELD_VALUE can be NULL, and the two id
        // columns are read as plain longs.
        UserFieldValue entity = new UserFieldValue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // profileFieldId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fieldValue
            cursor.getLong(offset + 3) // abFbUserId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserFieldValue entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProfileFieldId(cursor.getLong(offset + 1));
        entity.setFieldValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAbFbUserId(cursor.getLong(offset + 3));
     }

    @Override
    protected Long updateKeyAfterInsert(UserFieldValue entity, long rowId) {
        // Writes SQLite's rowid into id so that hasKey is true for the entity afterward.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserFieldValue entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(UserFieldValue entity) {
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve a to-many relationship of NetworkUser. */
    public List<UserFieldValue> _queryNetworkUser_DefinedFieldValues(Long abFbUserId) {
        // Locks only while the shared query is first built.
        synchronized (this) {
            if (networkUser_DefinedFieldValuesQuery == null) {
                QueryBuilder<UserFieldValue> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, set on each call below.
                queryBuilder.where(Properties.AbFbUserId.eq(null));
                networkUser_DefinedFieldValuesQuery = queryBuilder.build();
            }
        }
        Query<UserFieldValue> query = networkUser_DefinedFieldValuesQuery.forCurrentThread();
        // The Long argument is bound to that placeholder in this thread's copy of the query.
        query.setParameter(0, abFbUserId);
        // Returns all values whose AB_FB_USER_ID matches, or an empty list if the user has none.
        return query.list();
    }

}
