/*
 * Maps Product to the 17-column PRODUCT table through greenDAO's AbstractDao. Boolean fields are
 * stored as INTEGER 0 or 1, Date fields as INTEGER epoch milliseconds, and other fields as TEXT or
 * INTEGER. Each column's ordinal fixes its place in createTable, its bind slot (ordinal+1) and its
 * cursor column (offset+ordinal), so those orders must match. attachEntity hands the DAO's session
 * to each entity greenDAO attaches. _queryArticlePackage_Products lists the products whose
 * ARTICLE_ID matches, through a lazily built query that is reused per thread.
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
 * DAO for table "PRODUCT".
 */
public class ProductDao extends AbstractDao<Product, Long> {

    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key property, mapped to the "_id" column that SQLite treats as the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductRemoteId = new Property(1, String.class, "productRemoteId", false, "PRODUCT_REMOTE_ID");
        /**
         * Boxed Boolean so the flag can be unknown; it is stored as NULL, 0 or 1.
         */
        public final static Property IsAquired = new Property(2, Boolean.class, "isAquired", false, "IS_AQUIRED");
        /**
         * Date properties are kept as epoch milliseconds in an INTEGER column, not as text.
         */
        public final static Property StartEntitledDate = new Property(3, java.util.Date.class, "startEntitledDate", false, "START_ENTITLED_DATE");
        public final static Property EndEntitledDate = new Property(4, java.util.Date.class, "endEntitledDate", false, "END_ENTITLED_DATE");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property StartDate = new Property(8, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(9, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property RentUnits = new Property(10, String.class, "rentUnits", false, "RENT_UNITS");
        /**
         * Boxed Integer so a missing value stays NULL.
         */
        public final static Property RentPeriod = new Property(11, Integer.class, "rentPeriod", false, "RENT_PERIOD");
        public final static Property ProductId = new Property(12, String.class, "productId", false, "PRODUCT_ID");
        public final static Property Quality = new Property(13, String.class, "quality", false, "QUALITY");
        public final static Property IsBundle = new Property(14, Boolean.class, "isBundle", false, "IS_BUNDLE");
        public final static Property BundleProductsIds = new Property(15, String.class, "bundleProductsIds", false, "BUNDLE_PRODUCTS_IDS");
        /**
         * The only primitive column, so it is NOT NULL and is read without a null check;
         * _queryArticlePackage_Products filters on it.
         */
        public final static Property ArticleId = new Property(16, long.class, "articleId", false, "ARTICLE_ID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    /**
     * Built on the first _queryArticlePackage_Products call and reused afterwards.
     */
    private Query<Product> articlePackage_ProductsQuery;

    public ProductDao(DaoConfig config) {
        super(config);
    }

    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Adds IF NOT EXISTS only when asked, so a second create on an existing table succeeds
        // instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Property ordinal order; the trailing comments give each ordinal
        // and field.
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'PRODUCT_REMOTE_ID' TEXT," + // 1: productRemoteId
                "'IS_AQUIRED' INTEGER," + // 2: isAquired
                "'START_ENTITLED_DATE' INTEGER," + // 3: startEntitledDate
                "'END_ENTITLED_DATE' INTEGER," + // 4: endEntitledDate
                "'TITLE' TEXT," + // 5: title
                "'DESCRIPTION' TEXT," + // 6: description
                "'TYPE' TEXT," + // 7: type
                "'START_DATE' INTEGER," + // 8: startDate
                "'END_DATE' INTEGER," + // 9: endDate
                "'RENT_UNITS' TEXT," + // 10: rentUnits
                "'RENT_PERIOD' INTEGER," + // 11: rentPeriod
                "'PRODUCT_ID' TEXT," + // 12: productId
                "'QUALITY' TEXT," + // 13: quality
                "'IS_BUNDLE' INTEGER," + // 14: isBundle
                "'BUNDLE_PRODUCTS_IDS' TEXT," + // 15: bundleProductsIds
                "'ARTICLE_ID' INTEGER NOT NULL );"); // 16: articleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRODUCT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        // Clears earlier bindings so every null field skipped below binds as NULL, not as a value
        // left from the last entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound so SQLite picks the rowid on insert.
            stmt.bindLong(1, id);
        }
        String productRemoteId = entity.getProductRemoteId();
        if (productRemoteId != null) {
            stmt.bindString(2, productRemoteId);
        }
        Boolean isAquired = entity.getIsAquired();
        if (isAquired != null) {
            // Example: true is bound as 1 and false as 0; readEntity turns any non-zero value back
            // into true.
            stmt.bindLong(3, isAquired ? 1L: 0L);
        }
        java.util.Date startEntitledDate = entity.getStartEntitledDate();
        if (startEntitledDate != null) {
            // Example: a Date at 1,500 ms after the epoch is stored as 1500 and read back as new
            // Date(1500), so the time survives but no time zone is stored.
            stmt.bindLong(4, startEntitledDate.getTime());
        }
        java.util.Date endEntitledDate = entity.getEndEntitledDate();
        if (endEntitledDate != null) {
            stmt.bindLong(5, endEntitledDate.getTime());
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(9, startDate.getTime());
        }
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(10, endDate.getTime());
        }
        String rentUnits = entity.getRentUnits();
        if (rentUnits != null) {
            stmt.bindString(11, rentUnits);
        }
        Integer rentPeriod = entity.getRentPeriod();
        if (rentPeriod != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(12, rentPeriod);
        }
        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(13, productId);
        }
        String quality = entity.getQuality();
        if (quality != null) {
            stmt.bindString(14, quality);
        }
        Boolean isBundle = entity.getIsBundle();
        if (isBundle != null) {
            stmt.bindLong(15, isBundle ? 1L: 0L);
        }
        String bundleProductsIds = entity.getBundleProductsIds();
        if (bundleProductsIds != null) {
            stmt.bindString(16, bundleProductsIds);
        }
        // Slot 17 is always bound, even when articleId is still 0.
        stmt.bindLong(17, entity.getArticleId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Product entity) {
        // Delegates to the Android overload by unwrapping the raw statement, which must be a
        // SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(Product entity) {
        // Lets greenDAO do its attach step first, then gives the entity this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset, null when the row has none.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // Rebuilds a Product from one cursor row, starting at column offset; every nullable column
        // is checked with isNull so NULL becomes null, not 0, false or the epoch.
        Product entity = new Product( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productRemoteId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isAquired
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // startEntitledDate
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // endEntitledDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // type
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // startDate
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // endDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // rentUnits
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // rentPeriod
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // productId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // quality
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isBundle
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // bundleProductsIds
            cursor.getLong(offset + 16) // articleId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Same column mapping as the constructor path, but it overwrites the fields of an existing
        // instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsAquired(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setStartEntitledDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setEndEntitledDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setEndDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setRentUnits(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRentPeriod(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setProductId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setQuality(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsBundle(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setBundleProductsIds(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setArticleId(cursor.getLong(offset + 16));
     }

    @Override
    protected Long updateKeyAfterInsert(Product entity, long rowId) {
        // Copies the assigned rowid into the entity so it now has a key; a later hasKey check then
        // returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Product entity) {
        // Tolerates a null entity by returning a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(Product entity) {
        // True only when the entity has an id.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update stored Product rows.
        return true;
    }

    /** Internal query to resolve a to-many relationship of ArticlePackage. */
    public List<Product> _queryArticlePackage_Products(Long articleId) {
        // Synchronizing on the DAO keeps two threads from each building and storing the cached
        // query.
        synchronized (this) {
            if (articlePackage_ProductsQuery == null) {
                QueryBuilder<Product> queryBuilder = queryBuilder();
                // Binds null only as a placeholder for parameter 0, which each call replaces.
                queryBuilder.where(Properties.ArticleId.eq(null));
                articlePackage_ProductsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query copy, so concurrent calls with different ids do not
        // overwrite each other's parameter.
        Query<Product> query = articlePackage_ProductsQuery.forCurrentThread();
        query.setParameter(0, articleId);
        // Example: an articleId of 12 returns all Product rows whose ARTICLE_ID is 12, or an empty
        // list.
        return query.list();
    }

}
