/*
 * Maps PicturePost to the PICTURE_POST table through greenDAO's AbstractDao. Properties gives each
 * column an ordinal. createTable lays the columns out in that order, bindValues fills statement
 * slot ordinal+1, and readEntity reads cursor column offset+ordinal, so all four must keep the
 * same order. After an insert, updateKeyAfterInsert writes the row id back into the entity.
 * _queryArticlePackage_Pictures lists one package's rows through a query that is built once,
 * cached, and reused per thread.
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
 * DAO for table "PICTURE_POST".
 */
public class PicturePostDao extends AbstractDao<PicturePost, Long> {

    /**
     * Table name that matches the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "PICTURE_POST";

    /**
     * Properties of entity PicturePost.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The boolean true marks the primary key, mapped to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Width = new Property(1, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(2, Integer.class, "height", false, "HEIGHT");
        public final static Property Role = new Property(3, String.class, "role", false, "ROLE");
        public final static Property Link = new Property(4, String.class, "link", false, "LINK");
        /**
         * Declared with long.class because the column is NOT NULL, which is why readEntity reads
         * it without a null check.
         */
        public final static Property ArticlePackageId = new Property(5, long.class, "articlePackageId", false, "ARTICLE_PACKAGE_ID");
    };

    /**
     * Built lazily on the first call to _queryArticlePackage_Pictures and shared by every later
     * call.
     */
    private Query<PicturePost> articlePackage_PicturesQuery;

    public PicturePostDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps no session reference of its own, so entities read here are not given one.
     */
    public PicturePostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so an insert with a NULL _id
        // gets a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "'PICTURE_POST' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'WIDTH' INTEGER," + // 1: width
                "'HEIGHT' INTEGER," + // 2: height
                "'ROLE' TEXT," + // 3: role
                "'LINK' TEXT," + // 4: link
                "'ARTICLE_PACKAGE_ID' INTEGER NOT NULL );"); // 5: articlePackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PICTURE_POST'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PicturePost entity) {
        // Clears earlier bindings, so any slot skipped below for a null value is bound as NULL and
        // not as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Statement slots are 1-based, one more than the Property ordinal; a null id stays
            // unbound so SQLite assigns one.
            stmt.bindLong(1, id);
        }
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(2, width);
        }
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(3, height);
        }
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(4, role);
        }
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(5, link);
        }
        // Always bound because the field is primitive and the column is NOT NULL.
        stmt.bindLong(6, entity.getArticlePackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, PicturePost entity) {
        // Unwraps greenDAO's statement wrapper; this works only when it wraps an Android
        // SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code also
        // reads rows whose columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PicturePost readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps a NULL column as null instead of turning it into 0.
        PicturePost entity = new PicturePost( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // width
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // height
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // role
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // link
            cursor.getLong(offset + 5) // articlePackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PicturePost entity, int offset) {
        // Refills an existing instance in place instead of creating one, using the same column
        // offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWidth(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHeight(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRole(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArticlePackageId(cursor.getLong(offset + 5));
     }

    @Override
    protected Long updateKeyAfterInsert(PicturePost entity, long rowId) {
        // Example: inserting an entity with a null id that SQLite stores as row 7 sets its id to
        // 7, and 7 is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PicturePost entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(PicturePost entity) {
        // False for an entity that was never inserted and has no id set.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve a to-many relationship of ArticlePackage. */
    public List<PicturePost> _queryArticlePackage_Pictures(Long articlePackageId) {
        // Locking on the DAO lets only one thread build and store the shared query.
        synchronized (this) {
            if (articlePackage_PicturesQuery == null) {
                QueryBuilder<PicturePost> queryBuilder = queryBuilder();
                // The null is a placeholder; each call binds the real id as parameter 0.
                queryBuilder.where(Properties.ArticlePackageId.eq(null));
                articlePackage_PicturesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setParameter here does not
        // change another thread's query.
        Query<PicturePost> query = articlePackage_PicturesQuery.forCurrentThread();
        query.setParameter(0, articlePackageId);
        // Example: an articlePackageId of 5 returns every row with ARTICLE_PACKAGE_ID 5, and an
        // empty list if there are none.
        return query.list();
    }

}
