/*
 * Maps SuggestionSearch objects to the SUGGESTION_SEARCH table for greenDAO and loads all
 * suggestions that belong to one campaign package. The primary key is the numeric _long_id in
 * column _id, while the entity's id field is a separate, nullable text column named ID that plays
 * no part in keying. The DAO keeps the session it is built with and hands it to each entity it
 * attaches. It lazily builds one shared parameterised query, which each thread copies and fills
 * in.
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
 * DAO for table "SUGGESTION_SEARCH".
 */
public class SuggestionSearchDao extends AbstractDao<SuggestionSearch, Long> {

    public static final String TABLENAME = "SUGGESTION_SEARCH";

    /**
     * Properties of entity SuggestionSearch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Key property: rows are identified by _long_id, so getKey, hasKey and
         * updateKeyAfterInsert all use it and never the text ID.
         */
        public final static Property _long_id = new Property(0, Long.class, "_long_id", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property CampaignPackageId = new Property(3, long.class, "campaignPackageId", false, "CAMPAIGN_PACKAGE_ID");
    };

    /**
     * Null when the one-argument constructor is used, in which case attachEntity gives entities a
     * null session.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then shared; creation is guarded by the synchronized block in
     * _queryCampaignPackage_SearchSuggestions.
     */
    private Query<SuggestionSearch> campaignPackage_SearchSuggestionsQuery;

    public SuggestionSearchDao(DaoConfig config) {
        super(config);
    }

    public SuggestionSearchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SUGGESTION_SEARCH' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: _long_id
                "'ID' TEXT," + // 1: id
                "'TEXT' TEXT," + // 2: text
                "'CAMPAIGN_PACKAGE_ID' INTEGER NOT NULL );"); // 3: campaignPackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUGGESTION_SEARCH'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SuggestionSearch entity) {
        // Resets all parameters to NULL first, so a null _long_id, id or text skipped below does
        // not keep the previous entity's value.
        stmt.clearBindings();
        Long _long_id = entity.get_long_id();
        if (_long_id != null) {
            stmt.bindLong(1, _long_id);
        }
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
        // campaignPackageId is a primitive long in a NOT NULL column, so it is always bound, as
        // parameter 4.
        stmt.bindLong(4, entity.getCampaignPackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, SuggestionSearch entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(SuggestionSearch entity) {
        // The superclass step runs first; the session set afterwards is whatever this DAO was
        // constructed with, possibly null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SuggestionSearch readEntity(Cursor cursor, int offset) {
        SuggestionSearch entity = new SuggestionSearch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _long_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.getLong(offset + 3) // campaignPackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SuggestionSearch entity, int offset) {
        entity.set_long_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCampaignPackageId(cursor.getLong(offset + 3));
     }

    @Override
    protected Long updateKeyAfterInsert(SuggestionSearch entity, long rowId) {
        // Copies SQLite's assigned rowid into _long_id, not into the text id.
        entity.set_long_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SuggestionSearch entity) {
        if(entity != null) {
            return entity.get_long_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(SuggestionSearch entity) {
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve a to-many relationship of CampaignPackage. */
    public List<SuggestionSearch> _queryCampaignPackage_SearchSuggestions(long campaignPackageId) {
        // Only building the shared Query is locked, so two threads calling at once still create it
        // just once.
        synchronized (this) {
            if (campaignPackage_SearchSuggestionsQuery == null) {
                QueryBuilder<SuggestionSearch> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 as a placeholder; the real package id is set
                // on each call below.
                queryBuilder.where(Properties.CampaignPackageId.eq(null));
                campaignPackage_SearchSuggestionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query instance for the calling thread, so setting its
        // parameter does not disturb other threads using the shared query.
        Query<SuggestionSearch> query = campaignPackage_SearchSuggestionsQuery.forCurrentThread();
        query.setParameter(0, campaignPackageId);
        // Returns every row whose CAMPAIGN_PACKAGE_ID equals the argument, or an empty list if
        // none match.
        return query.list();
    }

}
