/*
 * Maps CampaignPackage objects to the eleven-column CAMPAIGN_PACKAGE table for greenDAO's
 * AbstractDao. bindValues writes the fields into insert and update statements in Properties
 * ordinal order, the readEntity pair builds or refreshes objects from the same positions, and
 * attachEntity hands each attached package the DaoSession stored at construction. Apart from the
 * key, every column is nullable and a null field round-trips as NULL. UPDATED_AT is the one
 * converted value, stored as a millisecond count rather than as a Date.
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
 * DAO for table "CAMPAIGN_PACKAGE".
 */
public class CampaignPackageDao extends AbstractDao<CampaignPackage, Long> {

    public static final String TABLENAME = "CAMPAIGN_PACKAGE";

    /**
     * Properties of entity CampaignPackage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ClientCode = new Property(1, String.class, "clientCode", false, "CLIENT_CODE");
        public final static Property CouponCode = new Property(2, String.class, "couponCode", false, "COUPON_CODE");
        /**
         * The Date property sits in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property UpdatedAt = new Property(3, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property WhiteLabelId = new Property(4, String.class, "whiteLabelId", false, "WHITE_LABEL_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Token = new Property(6, String.class, "token", false, "TOKEN");
        public final static Property InitialPageId = new Property(7, String.class, "initialPageId", false, "INITIAL_PAGE_ID");
        public final static Property ProvisionalToken = new Property(8, String.class, "provisionalToken", false, "PROVISIONAL_TOKEN");
        public final static Property CampaignSettings = new Property(9, String.class, "campaignSettings", false, "CAMPAIGN_SETTINGS");
        public final static Property CampaignId = new Property(10, String.class, "campaignId", false, "CAMPAIGN_ID");
    };

    /**
     * Only the two-argument constructor sets this; otherwise attachEntity passes null to each
     * package.
     */
    private DaoSession daoSession;

    public CampaignPackageDao(DaoConfig config) {
        super(config);
    }

    public CampaignPackageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid, so an insert without an id gets one
        // assigned; the column order must stay in step with the Properties ordinals and with the
        // bind and read code.
        db.execSQL("CREATE TABLE " + constraint + "'CAMPAIGN_PACKAGE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'CLIENT_CODE' TEXT," + // 1: clientCode
                "'COUPON_CODE' TEXT," + // 2: couponCode
                "'UPDATED_AT' INTEGER," + // 3: updatedAt
                "'WHITE_LABEL_ID' TEXT," + // 4: whiteLabelId
                "'NAME' TEXT," + // 5: name
                "'TOKEN' TEXT," + // 6: token
                "'INITIAL_PAGE_ID' TEXT," + // 7: initialPageId
                "'PROVISIONAL_TOKEN' TEXT," + // 8: provisionalToken
                "'CAMPAIGN_SETTINGS' TEXT," + // 9: campaignSettings
                "'CAMPAIGN_ID' TEXT );"); // 10: campaignId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CAMPAIGN_PACKAGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CampaignPackage entity) {
        // Reused statements keep old bindings, so clearing makes every null field skipped below
        // bind as NULL rather than the previous package's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String clientCode = entity.getClientCode();
        if (clientCode != null) {
            stmt.bindString(2, clientCode);
        }
        String couponCode = entity.getCouponCode();
        if (couponCode != null) {
            stmt.bindString(3, couponCode);
        }
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            // Example: a Date whose getTime() is 1500 binds as the integer 1500 and reads back as
            // new Date(1500), keeping millisecond precision.
            stmt.bindLong(4, updatedAt.getTime());
        }
        String whiteLabelId = entity.getWhiteLabelId();
        if (whiteLabelId != null) {
            stmt.bindString(5, whiteLabelId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
        String initialPageId = entity.getInitialPageId();
        if (initialPageId != null) {
            stmt.bindString(8, initialPageId);
        }
        String provisionalToken = entity.getProvisionalToken();
        if (provisionalToken != null) {
            stmt.bindString(9, provisionalToken);
        }
        String campaignSettings = entity.getCampaignSettings();
        if (campaignSettings != null) {
            stmt.bindString(10, campaignSettings);
        }
        String campaignId = entity.getCampaignId();
        if (campaignId != null) {
            stmt.bindString(11, campaignId);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, CampaignPackage entity) {
        // Unwraps the raw SQLiteStatement so both overloads share one mapping.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(CampaignPackage entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the package, so every attached package receives the
        // stored session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the row's offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CampaignPackage readEntity(Cursor cursor, int offset) {
        // Each argument tests isNull first since Cursor getters cannot return null; the argument
        // order must match the constructor and the column ordinals 0 through 10.
        CampaignPackage entity = new CampaignPackage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // clientCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // couponCode
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // updatedAt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // whiteLabelId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // token
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // initialPageId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // provisionalToken
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // campaignSettings
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // campaignId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CampaignPackage entity, int offset) {
        // Refresh variant that overwrites every field of an existing package in place, reading the
        // same ordinals as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClientCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCouponCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL UPDATED_AT stays null instead of becoming a Date at millisecond 0.
        entity.setUpdatedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setWhiteLabelId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setInitialPageId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProvisionalToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCampaignSettings(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCampaignId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }

    @Override
    protected Long updateKeyAfterInsert(CampaignPackage entity, long rowId) {
        // The returned rowId is the new _id, usually 3 when the largest existing id is 2, and is
        // copied into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CampaignPackage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(CampaignPackage entity) {
        // A null id means the package is treated as new and inserted rather than updated.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Lets greenDAO refresh a loaded package through the in-place readEntity.
        return true;
    }

}
