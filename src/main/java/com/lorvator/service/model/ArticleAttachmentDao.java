/*
 * Stores ArticleAttachment objects in the ARTICLE_ATTACHMENT table through greenDAO's AbstractDao,
 * keyed by a Long row id. The static methods create or drop the table. bindValues copies an
 * entity's fields into a prepared statement, and the two readEntity methods either build a new
 * entity from a cursor row or refill an existing one. The column order in createTable, the
 * Properties ordinals, the bind indexes (ordinal plus one) and the cursor offsets all describe one
 * layout, so they must change together. After an insert, the row id SQLite assigns is written back
 * into the entity, and a cached query lists the rows whose ARTICLE_PACKAGE_ID equals a given
 * value.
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
 * DAO for table "ARTICLE_ATTACHMENT".
 */
public class ArticleAttachmentDao extends AbstractDao<ArticleAttachment, Long> {

    /**
     * The same name is also written as a quoted literal in createTable and dropTable, so a rename
     * has to touch all three places.
     */
    public static final String TABLENAME = "ARTICLE_ATTACHMENT";

    /**
     * Properties of entity ArticleAttachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key; it is a Long so that null can
         * mean the entity has no row yet, which hasKey relies on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Active = new Property(1, String.class, "active", false, "ACTIVE");
        public final static Property AttachmentId = new Property(2, String.class, "attachmentId", false, "ATTACHMENT_ID");
        public final static Property AttachmentType = new Property(3, String.class, "attachmentType", false, "ATTACHMENT_TYPE");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property CampaignId = new Property(5, String.class, "campaignId", false, "CAMPAIGN_ID");
        /**
         * Declared as a Date but stored in an INTEGER column as milliseconds since the epoch:
         * getTime converts it when binding and new Date converts it back when reading.
         */
        public final static Property DateAdded = new Property(6, java.util.Date.class, "dateAdded", false, "DATE_ADDED");
        public final static Property FbUserId = new Property(7, String.class, "fbUserId", false, "FB_USER_ID");
        public final static Property FbUserName = new Property(8, String.class, "fbUserName", false, "FB_USER_NAME");
        public final static Property FromAvatar = new Property(9, String.class, "fromAvatar", false, "FROM_AVATAR");
        public final static Property FromId = new Property(10, String.class, "fromId", false, "FROM_ID");
        public final static Property FromName = new Property(11, String.class, "fromName", false, "FROM_NAME");
        public final static Property FromToken = new Property(12, String.class, "fromToken", false, "FROM_TOKEN");
        public final static Property MediaId = new Property(13, String.class, "mediaId", false, "MEDIA_ID");
        public final static Property MediaOwnerId = new Property(14, String.class, "mediaOwnerId", false, "MEDIA_OWNER_ID");
        public final static Property PrimaryKey = new Property(15, String.class, "primaryKey", false, "PRIMARY_KEY");
        public final static Property SortColumn = new Property(16, String.class, "sortColumn", false, "SORT_COLUMN");
        public final static Property Text = new Property(17, String.class, "text", false, "TEXT");
        public final static Property Token = new Property(18, String.class, "token", false, "TOKEN");
        /**
         * A primitive long, so it is never null: the column is NOT NULL, it is always bound and it
         * is read without a null check. It is also the column the to-many query filters on.
         */
        public final static Property ArticlePackageId = new Property(19, long.class, "articlePackageId", false, "ARTICLE_PACKAGE_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity passes this value, null
     * or not, to every entity it attaches.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryArticlePackage_Attachments and reused by every later call;
     * its creation is guarded by this DAO's monitor.
     */
    private Query<ArticleAttachment> articlePackage_AttachmentsQuery;

    public ArticleAttachmentDao(DaoConfig config) {
        super(config);
    }

    public ArticleAttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS the statement does nothing when the table is already there; without
        // it, creating an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Properties ordinal order, which bindValues and readEntity depend
        // on because they address columns by position; _id as INTEGER PRIMARY KEY is SQLite's
        // rowid, and only ARTICLE_PACKAGE_ID is declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE_ATTACHMENT' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'ACTIVE' TEXT," + // 1: active
                "'ATTACHMENT_ID' TEXT," + // 2: attachmentId
                "'ATTACHMENT_TYPE' TEXT," + // 3: attachmentType
                "'AVATAR' TEXT," + // 4: avatar
                "'CAMPAIGN_ID' TEXT," + // 5: campaignId
                "'DATE_ADDED' INTEGER," + // 6: dateAdded
                "'FB_USER_ID' TEXT," + // 7: fbUserId
                "'FB_USER_NAME' TEXT," + // 8: fbUserName
                "'FROM_AVATAR' TEXT," + // 9: fromAvatar
                "'FROM_ID' TEXT," + // 10: fromId
                "'FROM_NAME' TEXT," + // 11: fromName
                "'FROM_TOKEN' TEXT," + // 12: fromToken
                "'MEDIA_ID' TEXT," + // 13: mediaId
                "'MEDIA_OWNER_ID' TEXT," + // 14: mediaOwnerId
                "'PRIMARY_KEY' TEXT," + // 15: primaryKey
                "'SORT_COLUMN' TEXT," + // 16: sortColumn
                "'TEXT' TEXT," + // 17: text
                "'TOKEN' TEXT," + // 18: token
                "'ARTICLE_PACKAGE_ID' INTEGER NOT NULL );"); // 19: articlePackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE_ATTACHMENT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ArticleAttachment entity) {
        // A statement can be reused for several entities, and a null field is skipped rather than
        // bound, so clearing first is what leaves that slot NULL instead of holding the previous
        // entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so on insert SQLite picks the next rowid itself;
        // updateKeyAfterInsert then stores that rowid in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String active = entity.getActive();
        if (active != null) {
            // Bind indexes are one-based, one above each Properties ordinal: active has ordinal 1
            // and is bound at 2, and token, ordinal 18, is bound at 19.
            stmt.bindString(2, active);
        }
        String attachmentId = entity.getAttachmentId();
        if (attachmentId != null) {
            stmt.bindString(3, attachmentId);
        }
        String attachmentType = entity.getAttachmentType();
        if (attachmentType != null) {
            stmt.bindString(4, attachmentType);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        String campaignId = entity.getCampaignId();
        if (campaignId != null) {
            stmt.bindString(6, campaignId);
        }
        java.util.Date dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            // A Date one second after the epoch is stored as 1000, and readEntity turns it back
            // into new Date(1000).
            stmt.bindLong(7, dateAdded.getTime());
        }
        String fbUserId = entity.getFbUserId();
        if (fbUserId != null) {
            stmt.bindString(8, fbUserId);
        }
        String fbUserName = entity.getFbUserName();
        if (fbUserName != null) {
            stmt.bindString(9, fbUserName);
        }
        String fromAvatar = entity.getFromAvatar();
        if (fromAvatar != null) {
            stmt.bindString(10, fromAvatar);
        }
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(11, fromId);
        }
        String fromName = entity.getFromName();
        if (fromName != null) {
            stmt.bindString(12, fromName);
        }
        String fromToken = entity.getFromToken();
        if (fromToken != null) {
            stmt.bindString(13, fromToken);
        }
        String mediaId = entity.getMediaId();
        if (mediaId != null) {
            stmt.bindString(14, mediaId);
        }
        String mediaOwnerId = entity.getMediaOwnerId();
        if (mediaOwnerId != null) {
            stmt.bindString(15, mediaOwnerId);
        }
        String primaryKey = entity.getPrimaryKey();
        if (primaryKey != null) {
            stmt.bindString(16, primaryKey);
        }
        String sortColumn = entity.getSortColumn();
        if (sortColumn != null) {
            stmt.bindString(17, sortColumn);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(18, text);
        }
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(19, token);
        }
        // Bound with no null check because the property is a primitive long, which keeps the NOT
        // NULL constraint on the last column satisfied.
        stmt.bindLong(20, entity.getArticlePackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ArticleAttachment entity) {
        // Unwraps greenDAO's statement wrapper and delegates; the cast throws ClassCastException
        // unless the raw statement is an Android SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(ArticleAttachment entity) {
        // Runs the superclass hook first, then hands the entity this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, and a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ArticleAttachment readEntity(Cursor cursor, int offset) {
        // Builds a new entity from twenty consecutive columns starting at offset, in Properties
        // order; with offset 5, id comes from column 5 and articlePackageId from column 24. isNull
        // turns SQL NULL in numeric or date columns into null rather than 0 or the epoch.
        ArticleAttachment entity = new ArticleAttachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // active
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // attachmentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // attachmentType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // campaignId
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // dateAdded
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fbUserId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fbUserName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fromAvatar
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fromId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // fromName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fromToken
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // mediaId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // mediaOwnerId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // primaryKey
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // sortColumn
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // text
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // token
            cursor.getLong(offset + 19) // articlePackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ArticleAttachment entity, int offset) {
        // Refills an existing instance from the same column layout; every field is overwritten, so
        // a NULL column clears a value the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActive(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAttachmentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttachmentType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCampaignId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDateAdded(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setFbUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFbUserName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFromAvatar(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFromId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFromName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFromToken(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMediaId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMediaOwnerId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPrimaryKey(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSortColumn(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setText(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setToken(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // Needs no isNull check, because the property is a primitive long and the column is NOT
        // NULL.
        entity.setArticlePackageId(cursor.getLong(offset + 19));
     }

    @Override
    protected Long updateKeyAfterInsert(ArticleAttachment entity, long rowId) {
        // Receives the rowid SQLite assigned on insert; once it is stored in the entity, later
        // getKey and hasKey calls see the entity as saved.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ArticleAttachment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(ArticleAttachment entity) {
        // True only when the entity carries a non-null id, so a null entity, or one not yet
        // inserted, reports no key.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returns a constant true to AbstractDao, marking these entities as updatable.
        return true;
    }

    /** Internal query to resolve a to-many relationship of ArticlePackage. */
    public List<ArticleAttachment> _queryArticlePackage_Attachments(Long articlePackageId) {
        // Because of the lock and the null check, two threads calling for the first time cannot
        // both build the query; later calls only read the field.
        synchronized (this) {
            if (articlePackage_AttachmentsQuery == null) {
                QueryBuilder<ArticleAttachment> queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0, which setParameter below
                // replaces with the requested id on each call.
                queryBuilder.where(Properties.ArticlePackageId.eq(null));
                articlePackage_AttachmentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance of the cached query, so setting the
        // parameter on one thread does not change what another thread's call runs.
        Query<ArticleAttachment> query = articlePackage_AttachmentsQuery.forCurrentThread();
        query.setParameter(0, articlePackageId);
        // Runs the query and returns every matching attachment; an id that matches no rows gives
        // an empty list.
        return query.list();
    }

}
