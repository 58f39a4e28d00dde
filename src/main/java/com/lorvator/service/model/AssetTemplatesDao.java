/*
 * Maps AssetTemplates entities to and from rows of the ASSET_TEMPLATES table through greenDAO's
 * AbstractDao. Each column's Property ordinal serves as the cursor offset when reading and, plus
 * one, as the SQLite bind index when writing. The Properties list, the column order in createTable
 * and the bind and read methods must therefore stay in step. The nullable id is taken from the
 * SQLite row id after an insert, and the session passed to the two-argument constructor is
 * attached to each entity the DAO manages. A lazily built, shared query lists the templates that
 * belong to one campaign package id.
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
 * DAO for table "ASSET_TEMPLATES".
 */
public class AssetTemplatesDao extends AbstractDao<AssetTemplates, Long> {

    public static final String TABLENAME = "ASSET_TEMPLATES";

    /**
     * Properties of entity AssetTemplates.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key in the _id column; because the type is a boxed Long, a null
         * id means hasKey is false and bindValues leaves the key unbound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AssetClass = new Property(1, String.class, "assetClass", false, "ASSET_CLASS");
        public final static Property AssetWidth = new Property(2, Integer.class, "assetWidth", false, "ASSET_WIDTH");
        public final static Property AssetHeight = new Property(3, Integer.class, "assetHeight", false, "ASSET_HEIGHT");
        /**
         * A primitive long, so the column is created NOT NULL and is always bound and read without
         * a null check.
         */
        public final static Property CampaignPackageId = new Property(4, long.class, "campaignPackageId", false, "CAMPAIGN_PACKAGE_ID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryCampaignPackage_AssetTemplates and then reused for every
     * campaign package id; access is guarded by synchronizing on this DAO.
     */
    private Query<AssetTemplates> campaignPackage_AssetTemplatesQuery;

    public AssetTemplatesDao(DaoConfig config) {
        super(config);
    }

    public AssetTemplatesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ASSET_TEMPLATES' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'ASSET_CLASS' TEXT," + // 1: assetClass
                "'ASSET_WIDTH' INTEGER," + // 2: assetWidth
                "'ASSET_HEIGHT' INTEGER," + // 3: assetHeight
                "'CAMPAIGN_PACKAGE_ID' INTEGER NOT NULL );"); // 4: campaignPackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET_TEMPLATES'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AssetTemplates entity) {
        // The statement is reused across entities, so old values are cleared first; any nullable
        // field skipped below is then bound as SQL NULL and does not keep the previous entity's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each is the Property ordinal plus one; for example,
            // assetHeight has ordinal 3 and is bound at index 4.
            stmt.bindLong(1, id);
        }
        String assetClass = entity.getAssetClass();
        if (assetClass != null) {
            stmt.bindString(2, assetClass);
        }
        Integer assetWidth = entity.getAssetWidth();
        if (assetWidth != null) {
            stmt.bindLong(3, assetWidth);
        }
        Integer assetHeight = entity.getAssetHeight();
        if (assetHeight != null) {
            stmt.bindLong(4, assetHeight);
        }
        stmt.bindLong(5, entity.getCampaignPackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, AssetTemplates entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(AssetTemplates entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AssetTemplates readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so the same entity can be read from a wider
        // joined row; isNull checks turn NULL columns into null fields rather than 0.
        AssetTemplates entity = new AssetTemplates( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // assetClass
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // assetWidth
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // assetHeight
            cursor.getLong(offset + 4) // campaignPackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AssetTemplates entity, int offset) {
        // Overwrites every field of an existing entity in place with the row's values, using the
        // same offsets and null handling as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssetClass(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAssetWidth(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAssetHeight(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCampaignPackageId(cursor.getLong(offset + 4));
     }

    @Override
    protected Long updateKeyAfterInsert(AssetTemplates entity, long rowId) {
        // After an insert, the row id SQLite assigned becomes the entity's id, so a later update
        // or delete finds the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AssetTemplates entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(AssetTemplates entity) {
        // Only a null id counts as having no key, so an entity without an id reports no key here.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve a to-many relationship of CampaignPackage. */
    public List<AssetTemplates> _queryCampaignPackage_AssetTemplates(Long campaignPackageId) {
        synchronized (this) {
            if (campaignPackage_AssetTemplatesQuery == null) {
                QueryBuilder<AssetTemplates> queryBuilder = queryBuilder();
                // The eq(null) condition is a placeholder that makes parameter 0; its real value
                // is set on each call.
                queryBuilder.where(Properties.CampaignPackageId.eq(null));
                campaignPackage_AssetTemplatesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the shared query, so setting the
        // parameter below cannot change a query that another thread is running.
        Query<AssetTemplates> query = campaignPackage_AssetTemplatesQuery.forCurrentThread();
        query.setParameter(0, campaignPackageId);
        return query.list();
    }

}
