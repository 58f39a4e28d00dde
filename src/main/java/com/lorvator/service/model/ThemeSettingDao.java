/*
 * Maps ThemeSetting objects to the THEME_SETTING table for greenDAO and lists the settings of one
 * campaign package. Columns have fixed ordinals shared by Properties, createTable, bindValues and
 * both readEntity methods: ordinal n is read at cursor offset+n and bound at parameter n+1. The
 * numeric value is the only REAL column; a Float goes in as a double and comes back as a float,
 * and null stays null both ways. Unlike the suggestion and user-field DAOs, this one stores no
 * session and does not attach one to entities.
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
 * DAO for table "THEME_SETTING".
 */
public class ThemeSettingDao extends AbstractDao<ThemeSetting, Long> {

    public static final String TABLENAME = "THEME_SETTING";

    /**
     * Properties of entity ThemeSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property ValueString = new Property(2, String.class, "valueString", false, "VALUE_STRING");
        /**
         * Float property over a nullable REAL column, so a key with only a text value has no
         * number.
         */
        public final static Property ValueNumber = new Property(3, Float.class, "valueNumber", false, "VALUE_NUMBER");
        public final static Property CampaignPackageId = new Property(4, long.class, "campaignPackageId", false, "CAMPAIGN_PACKAGE_ID");
    };

    /**
     * Cached query for _queryCampaignPackage_ThemeSettings, created once under the DAO's lock.
     */
    private Query<ThemeSetting> campaignPackage_ThemeSettingsQuery;

    public ThemeSettingDao(DaoConfig config) {
        super(config);
    }

    public ThemeSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'THEME_SETTING' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'KEY' TEXT," + // 1: key
                "'VALUE_STRING' TEXT," + // 2: valueString
                "'VALUE_NUMBER' REAL," + // 3: valueNumber
                "'CAMPAIGN_PACKAGE_ID' INTEGER NOT NULL );"); // 4: campaignPackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'THEME_SETTING'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ThemeSetting entity) {
        // Resets every parameter to NULL first, because the statement is reused and skipped null
        // fields must not keep the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String valueString = entity.getValueString();
        if (valueString != null) {
            stmt.bindString(3, valueString);
        }
        Float valueNumber = entity.getValueNumber();
        if (valueNumber != null) {
            // The float is widened to double for binding: 0.1f is stored as 0.10000000149011612,
            // and getFloat later narrows it back to 0.1f.
            stmt.bindDouble(4, valueNumber);
        }
        // Always bound, as parameter 5, since the long field cannot be null.
        stmt.bindLong(5, entity.getCampaignPackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ThemeSetting entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ThemeSetting readEntity(Cursor cursor, int offset) {
        // Column 3 goes through isNull first so a NULL number comes back as null instead of
        // relying on how getFloat handles NULL.
        ThemeSetting entity = new ThemeSetting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // valueString
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // valueNumber
            cursor.getLong(offset + 4) // campaignPackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ThemeSetting entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValueString(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValueNumber(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setCampaignPackageId(cursor.getLong(offset + 4));
     }

    @Override
    protected Long updateKeyAfterInsert(ThemeSetting entity, long rowId) {
        // Stores SQLite's assigned rowid in id; e.g. inserting with id null into a table whose
        // largest rowid is 4 normally gives 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ThemeSetting entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(ThemeSetting entity) {
        // True exactly when id is non-null.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve a to-many relationship of CampaignPackage. */
    public List<ThemeSetting> _queryCampaignPackage_ThemeSettings(Long campaignPackageId) {
        // Only creation of the shared query is locked; setting the parameter later works on a
        // per-thread copy.
        synchronized (this) {
            if (campaignPackage_ThemeSettingsQuery == null) {
                QueryBuilder<ThemeSetting> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, replaced on every call.
                queryBuilder.where(Properties.CampaignPackageId.eq(null));
                campaignPackage_ThemeSettingsQuery = queryBuilder.build();
            }
        }
        Query<ThemeSetting> query = campaignPackage_ThemeSettingsQuery.forCurrentThread();
        // campaignPackageId is a boxed Long here, unlike SuggestionSearchDao's primitive long;
        // processJson passes the package's getId() straight in.
        query.setParameter(0, campaignPackageId);
        // Lists all settings of that package, or an empty list if there are none.
        return query.list();
    }

}
