/*
 * Maps ProductPrice rows (currency, amount, symbol and the owning product's productFkId) to the
 * PRODUCT_PRICE table through greenDAO's AbstractDao. Property ordinals fix each column's place in
 * createTable, its bind slot (ordinal+1) and its cursor column (offset+ordinal). Amounts are
 * stored as REAL doubles. attachEntity passes the DAO's session to attached entities.
 * _queryProduct_Prices lists one product's prices with a cached query.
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
 * DAO for table "PRODUCT_PRICE".
 */
public class ProductPriceDao extends AbstractDao<ProductPrice, Long> {

    public static final String TABLENAME = "PRODUCT_PRICE";

    /**
     * Properties of entity ProductPrice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Currency = new Property(1, String.class, "currency", false, "CURRENCY");
        /**
         * Double property in a REAL column, so the stored value keeps floating-point precision
         * limits.
         */
        public final static Property Amount = new Property(2, Double.class, "amount", false, "AMOUNT");
        public final static Property Symbol = new Property(3, String.class, "symbol", false, "SYMBOL");
        /**
         * Primitive long, so the column is NOT NULL; _queryProduct_Prices filters on it.
         */
        public final static Property ProductFkId = new Property(4, long.class, "productFkId", false, "PRODUCT_FK_ID");
    };

    /**
     * Null when the DAO is built with the one-argument constructor, and then attachEntity hands
     * entities a null session.
     */
    private DaoSession daoSession;

    /**
     * Created on the first _queryProduct_Prices call and reused afterwards.
     */
    private Query<ProductPrice> product_PricesQuery;

    public ProductPriceDao(DaoConfig config) {
        super(config);
    }

    public ProductPriceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when requested, so creating an existing table can succeed.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT_PRICE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'CURRENCY' TEXT," + // 1: currency
                "'AMOUNT' REAL," + // 2: amount
                "'SYMBOL' TEXT," + // 3: symbol
                "'PRODUCT_FK_ID' INTEGER NOT NULL );"); // 4: productFkId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRODUCT_PRICE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ProductPrice entity) {
        // Clearing first makes every skipped null field bind as NULL instead of an older value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Slot 1 is the _id column; leaving it unbound for a null id lets SQLite assign the
            // rowid.
            stmt.bindLong(1, id);
        }
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(2, currency);
        }
        Double amount = entity.getAmount();
        if (amount != null) {
            // Example: an amount of 9.99 is bound as the double 9.99, and a null amount leaves
            // AMOUNT NULL.
            stmt.bindDouble(3, amount);
        }
        String symbol = entity.getSymbol();
        if (symbol != null) {
            stmt.bindString(4, symbol);
        }
        // Always bound, so an unset productFkId is stored as 0.
        stmt.bindLong(5, entity.getProductFkId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ProductPrice entity) {
        // Works only when the wrapper holds an Android SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(ProductPrice entity) {
        // The base attach runs first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProductPrice readEntity(Cursor cursor, int offset) {
        // Reads one row starting at column offset; isNull keeps NULL currency, amount or symbol as
        // null instead of 0 or empty.
        ProductPrice entity = new ProductPrice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // currency
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // amount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // symbol
            cursor.getLong(offset + 4) // productFkId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProductPrice entity, int offset) {
        // Refills an existing instance using the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCurrency(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setSymbol(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProductFkId(cursor.getLong(offset + 4));
     }

    @Override
    protected Long updateKeyAfterInsert(ProductPrice entity, long rowId) {
        // Writes the rowid back so the entity carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProductPrice entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(ProductPrice entity) {
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows greenDAO to update existing ProductPrice rows.
        return true;
    }

    /** Internal query to resolve a to-many relationship of Product. */
    public List<ProductPrice> _queryProduct_Prices(Long productFkId) {
        // Only one thread at a time may check and build the cached query.
        synchronized (this) {
            if (product_PricesQuery == null) {
                QueryBuilder<ProductPrice> queryBuilder = queryBuilder();
                // The null is only a placeholder; each call sets parameter 0 to the real id.
                queryBuilder.where(Properties.ProductFkId.eq(null));
                product_PricesQuery = queryBuilder.build();
            }
        }
        // A per-thread instance keeps concurrent callers from overwriting each other's parameter.
        Query<ProductPrice> query = product_PricesQuery.forCurrentThread();
        query.setParameter(0, productFkId);
        // Example: a productFkId of 3 returns every price row with PRODUCT_FK_ID 3.
        return query.list();
    }

}
