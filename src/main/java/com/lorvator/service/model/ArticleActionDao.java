/*
 * Maps ArticleAction entities to rows of ARTICLE_ACTION for greenDAO. The column order in
 * Properties, createTable, bindValues and readEntity must agree: property ordinal i is bind index
 * i+1 and cursor column offset+i. The id is a nullable Long primary key, and the row id SQLite
 * assigns on insert is written back to the entity. Entities passing through attachEntity receive
 * the DaoSession so they can resolve their relations. _queryArticlePackage_Actions supplies an
 * ArticlePackage's to-many list of actions.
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
 * DAO for table "ARTICLE_ACTION".
 */
public class ArticleActionDao extends AbstractDao<ArticleAction, Long> {

    public static final String TABLENAME = "ARTICLE_ACTION";

    /**
     * Properties of entity ArticleAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position used as the cursor offset in readEntity; mapping id
         * to "_id" gives cursors the column name Android cursor adapters look for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Action = new Property(1, String.class, "action", false, "ACTION");
        /**
         * Primitive long, because ACTION_ID is NOT NULL; it is always bound and read without a
         * null check.
         */
        public final static Property ActionId = new Property(2, long.class, "actionId", false, "ACTION_ID");
        public final static Property ActionName = new Property(3, String.class, "actionName", false, "ACTION_NAME");
        public final static Property ActionText = new Property(4, String.class, "actionText", false, "ACTION_TEXT");
        public final static Property ActionTitle = new Property(5, String.class, "actionTitle", false, "ACTION_TITLE");
        public final static Property ActionType = new Property(6, String.class, "actionType", false, "ACTION_TYPE");
        /**
         * Stored as TEXT, so counts are compared as strings in queries on this column.
         */
        public final static Property ChildCount = new Property(7, String.class, "childCount", false, "CHILD_COUNT");
        public final static Property EntityId = new Property(8, String.class, "entityId", false, "ENTITY_ID");
        public final static Property MediaId = new Property(9, String.class, "mediaId", false, "MEDIA_ID");
        public final static Property AbCampaignToken = new Property(10, String.class, "abCampaignToken", false, "AB_CAMPAIGN_TOKEN");
        /**
         * Foreign key to the owning ArticlePackage, NOT NULL, used by
         * _queryArticlePackage_Actions.
         */
        public final static Property ArticlePackageId = new Property(11, long.class, "articlePackageId", false, "ARTICLE_PACKAGE_ID");
    };

    private DaoSession daoSession;

    /**
     * Built lazily on first use and then shared; each thread gets its own copy through
     * forCurrentThread.
     */
    private Query<ArticleAction> articlePackage_ActionsQuery;

    public ArticleActionDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used when a DaoSession creates the DAO; with the one-argument constructor daoSession stays
     * null, and attachEntity passes that null on.
     */
    public ArticleActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement can run again on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserting a NULL id lets SQLite
        // pick the key.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE_ACTION' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'ACTION' TEXT," + // 1: action
                "'ACTION_ID' INTEGER NOT NULL," + // 2: actionId
                "'ACTION_NAME' TEXT," + // 3: actionName
                "'ACTION_TEXT' TEXT," + // 4: actionText
                "'ACTION_TITLE' TEXT," + // 5: actionTitle
                "'ACTION_TYPE' TEXT," + // 6: actionType
                "'CHILD_COUNT' TEXT," + // 7: childCount
                "'ENTITY_ID' TEXT," + // 8: entityId
                "'MEDIA_ID' TEXT," + // 9: mediaId
                "'AB_CAMPAIGN_TOKEN' TEXT," + // 10: abCampaignToken
                "'ARTICLE_PACKAGE_ID' INTEGER NOT NULL );"); // 11: articlePackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE_ACTION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ArticleAction entity) {
        // The statement is reused across entities; clearing first makes every unbound parameter
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so on insert SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(2, action);
        }
        // Bind indexes are 1-based: the property with ordinal 2 binds at index 3.
        stmt.bindLong(3, entity.getActionId());
        String actionName = entity.getActionName();
        if (actionName != null) {
            stmt.bindString(4, actionName);
        }
        String actionText = entity.getActionText();
        if (actionText != null) {
            stmt.bindString(5, actionText);
        }
        String actionTitle = entity.getActionTitle();
        if (actionTitle != null) {
            stmt.bindString(6, actionTitle);
        }
        String actionType = entity.getActionType();
        if (actionType != null) {
            stmt.bindString(7, actionType);
        }
        String childCount = entity.getChildCount();
        if (childCount != null) {
            stmt.bindString(8, childCount);
        }
        String entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindString(9, entityId);
        }
        String mediaId = entity.getMediaId();
        if (mediaId != null) {
            stmt.bindString(10, mediaId);
        }
        String abCampaignToken = entity.getAbCampaignToken();
        if (abCampaignToken != null) {
            stmt.bindString(11, abCampaignToken);
        }
        // Always bound, matching the NOT NULL column.
        stmt.bindLong(12, entity.getArticlePackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ArticleAction entity) {
        // Unwraps greenDAO's statement wrapper to reuse the SQLiteStatement version; a
        // DatabaseStatement backed by anything else throws ClassCastException here.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(ArticleAction entity) {
        super.attachEntity(entity);
        // Gives the entity its session so it can load related data later.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor, which is nonzero when
        // rows are joined with other tables.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ArticleAction readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order exactly; nullable columns become null and
        // the two NOT NULL columns are read as plain longs.
        ArticleAction entity = new ArticleAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // action
            cursor.getLong(offset + 2), // actionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // actionName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // actionText
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // actionTitle
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // actionType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // childCount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // entityId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mediaId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // abCampaignToken
            cursor.getLong(offset + 11) // articlePackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ArticleAction entity, int offset) {
        // Refreshes an existing entity in place from the same column layout, for example when
        // reloading a cached instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAction(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setActionId(cursor.getLong(offset + 2));
        entity.setActionName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActionText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setActionTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setActionType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setChildCount(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEntityId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMediaId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAbCampaignToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setArticlePackageId(cursor.getLong(offset + 11));
     }

    @Override
    protected Long updateKeyAfterInsert(ArticleAction entity, long rowId) {
        // Writes SQLite's new row id back, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ArticleAction entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(ArticleAction entity) {
        // An entity without an id counts as not yet stored.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Rows can be changed after insert, so greenDAO may update them in place.
        return true;
    }

    /** Internal query to resolve a to-many relationship of ArticlePackage. */
    public List<ArticleAction> _queryArticlePackage_Actions(Long articlePackageId) {
        // Synchronized so that only one thread builds the shared query.
        synchronized (this) {
            if (articlePackage_ActionsQuery == null) {
                QueryBuilder<ArticleAction> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, replaced on each call by
                // setParameter.
                queryBuilder.where(Properties.ArticlePackageId.eq(null));
                articlePackage_ActionsQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps concurrent callers from overwriting each other's parameter.
        Query<ArticleAction> query = articlePackage_ActionsQuery.forCurrentThread();
        query.setParameter(0, articlePackageId);
        // Example: articlePackageId 7 returns every action row whose ARTICLE_PACKAGE_ID is 7.
        return query.list();
    }

}
