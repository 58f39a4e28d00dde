/*
 * Maps UserProfileDefinition objects to rows of the USER_PROFILE_DEFINITION table for greenDAO.
 * createTable and dropTable run the DDL. bindValues writes an entity's four fields into a
 * statement by column position, and readKey and the two readEntity methods read them back from a
 * cursor at a given column offset. The column order 0 to 3 of Properties, the CREATE TABLE and
 * these methods must therefore stay in step. _queryCampaignPackage_UserProfileDefinitions lists
 * one campaign package's rows through a query that is built once and reused.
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
 * DAO for table "USER_PROFILE_DEFINITION".
 */
public class UserProfileDefinitionDao extends AbstractDao<UserProfileDefinition, Long> {

    public static final String TABLENAME = "USER_PROFILE_DEFINITION";

    /**
     * Properties of entity UserProfileDefinition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which readEntity uses as the cursor offset.
         * The true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(2, Integer.class, "sortOrder", false, "SORT_ORDER");
        /**
         * Declared as long.class because the package id is required, matching NOT NULL in
         * createTable.
         */
        public final static Property CampaignPackageId = new Property(3, long.class, "campaignPackageId", false, "CAMPAIGN_PACKAGE_ID");
    };

    /**
     * Built lazily on first use under the DAO's lock and shared afterwards; each thread uses its
     * own copy through forCurrentThread.
     */
    private Query<UserProfileDefinition> campaignPackage_UserProfileDefinitionsQuery;

    public UserProfileDefinitionDao(DaoConfig config) {
        super(config);
    }

    public UserProfileDefinitionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_PROFILE_DEFINITION' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SORT_ORDER' INTEGER," + // 2: sortOrder
                "'CAMPAIGN_PACKAGE_ID' INTEGER NOT NULL );"); // 3: campaignPackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_PROFILE_DEFINITION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserProfileDefinition entity) {
        // The statement is reused, so clearing comes first: a null field is skipped below and must
        // end up NULL, not keep the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so each one is the Properties ordinal plus one.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            // The Integer is widened to long, since SQLite keeps every INTEGER value as a 64-bit
            // number.
            stmt.bindLong(3, sortOrder);
        }
        stmt.bindLong(4, entity.getCampaignPackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, UserProfileDefinition entity) {
        // Unwraps greenDAO's statement to reuse the Android binding above. This works only when
        // the raw statement is a SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserProfileDefinition readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull because getLong and getInt would turn NULL into
        // 0. CAMPAIGN_PACKAGE_ID is NOT NULL, so it is read directly.
        UserProfileDefinition entity = new UserProfileDefinition( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortOrder
            cursor.getLong(offset + 3) // campaignPackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserProfileDefinition entity, int offset) {
        // Fills an existing entity from the same column layout that the constructor above reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCampaignPackageId(cursor.getLong(offset + 3));
     }

    @Override
    protected Long updateKeyAfterInsert(UserProfileDefinition entity, long rowId) {
        // SQLite's row id for an INTEGER PRIMARY KEY column is the _id value itself, so it becomes
        // the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserProfileDefinition entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(UserProfileDefinition entity) {
        // An entity with a null id counts as not yet stored.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve a to-many relationship of CampaignPackage. */
    public List<UserProfileDefinition> _queryCampaignPackage_UserProfileDefinitions(Long campaignPackageId) {
        synchronized (this) {
            if (campaignPackage_UserProfileDefinitionsQuery == null) {
                QueryBuilder<UserProfileDefinition> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real package id is set on each call
                // below.
                queryBuilder.where(Properties.CampaignPackageId.eq(null));
                campaignPackage_UserProfileDefinitionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setParameter here does not
        // change the parameter another thread sees.
        Query<UserProfileDefinition> query = campaignPackage_UserProfileDefinitionsQuery.forCurrentThread();
        query.setParameter(0, campaignPackageId);
        return query.list();
    }

}
