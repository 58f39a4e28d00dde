/*
 * Maps CampaignAuth objects to and from the CAMPAIGN_AUTH table for greenDAO's AbstractDao, which
 * calls bindValues to fill insert and update statements and readKey or readEntity to turn cursor
 * rows back into objects. Column positions follow the Properties ordinals (id 0, token 1, package
 * id 2), and every bind and read uses that same order. After an insert, updateKeyAfterInsert
 * copies the generated row id back into the entity.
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
 * DAO for table "CAMPAIGN_AUTH".
 */
public class CampaignAuthDao extends AbstractDao<CampaignAuth, Long> {

    public static final String TABLENAME = "CAMPAIGN_AUTH";

    /**
     * Properties of entity CampaignAuth.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property CampaignPackageId = new Property(2, long.class, "campaignPackageId", false, "CAMPAIGN_PACKAGE_ID");
    };

    public CampaignAuthDao(DaoConfig config) {
        super(config);
    }

    public CampaignAuthDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns one when no id
        // is bound; CAMPAIGN_PACKAGE_ID is NOT NULL to match the primitive long field.
        db.execSQL("CREATE TABLE " + constraint + "'CAMPAIGN_AUTH' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'TOKEN' TEXT," + // 1: token
                "'CAMPAIGN_PACKAGE_ID' INTEGER NOT NULL );"); // 2: campaignPackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CAMPAIGN_AUTH'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CampaignAuth entity) {
        // The statement is reused between entities, so clearing first makes a skipped null field
        // bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
        stmt.bindLong(3, entity.getCampaignPackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, CampaignAuth entity) {
        // Unwraps the raw SQLiteStatement so both binding paths share one column mapping.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so other columns may come
        // before them in the same row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CampaignAuth readEntity(Cursor cursor, int offset) {
        CampaignAuth entity = new CampaignAuth( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // token
            cursor.getLong(offset + 2) // campaignPackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CampaignAuth entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCampaignPackageId(cursor.getLong(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(CampaignAuth entity, long rowId) {
        // rowId is the value SQLite gave _id, e.g. 7, so the object now carries its database key
        // for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CampaignAuth entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(CampaignAuth entity) {
        // An entity with a null id has no key, and inserting it lets SQLite choose one.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
