/*
 * Maps CampaignLink objects to the twelve-column CAMPAIGN_LINK table and also runs the query that
 * loads every link belonging to one campaign package. AbstractDao calls bindValues to fill
 * statements, the readEntity pair to build or refresh objects from a cursor, and attachEntity to
 * hand each attached link the DaoSession. The cursor offset of a column is its Properties ordinal
 * and its bind index is the ordinal plus one. Besides the key, SORT_ORDER and CAMPAIGN_PACKAGE_ID
 * are the only NOT NULL columns; every other field may be null and comes back as null.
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
 * DAO for table "CAMPAIGN_LINK".
 */
public class CampaignLinkDao extends AbstractDao<CampaignLink, Long> {

    public static final String TABLENAME = "CAMPAIGN_LINK";

    /**
     * Properties of entity CampaignLink.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Background = new Property(1, String.class, "background", false, "BACKGROUND");
        public final static Property Background2x = new Property(2, String.class, "background2x", false, "BACKGROUND2X");
        public final static Property BackgroundHeight = new Property(3, Integer.class, "backgroundHeight", false, "BACKGROUND_HEIGHT");
        public final static Property Coupon = new Property(4, String.class, "coupon", false, "COUPON");
        /**
         * A Boolean property kept in an INTEGER column as 1 or 0.
         */
        public final static Property Followed = new Property(5, Boolean.class, "followed", false, "FOLLOWED");
        public final static Property Icon = new Property(6, String.class, "icon", false, "ICON");
        public final static Property RemoteId = new Property(7, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(9, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Token = new Property(10, String.class, "token", false, "TOKEN");
        /**
         * Holds the _id of the owning CAMPAIGN_PACKAGE row; the child-link query filters on this
         * column.
         */
        public final static Property CampaignPackageId = new Property(11, long.class, "campaignPackageId", false, "CAMPAIGN_PACKAGE_ID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor attachEntity
     * hands null to every link.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use by _queryCampaignPackage_ChildCampaigns and then reused for every
     * package id.
     */
    private Query<CampaignLink> campaignPackage_ChildCampaignsQuery;

    public CampaignLinkDao(DaoConfig config) {
        super(config);
    }

    public CampaignLinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, the bind indices in bindValues and
        // both readEntity methods; adding a column means changing all of them together.
        db.execSQL("CREATE TABLE " + constraint + "'CAMPAIGN_LINK' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'BACKGROUND' TEXT," + // 1: background
                "'BACKGROUND2X' TEXT," + // 2: background2x
                "'BACKGROUND_HEIGHT' INTEGER," + // 3: backgroundHeight
                "'COUPON' TEXT," + // 4: coupon
                "'FOLLOWED' INTEGER," + // 5: followed
                "'ICON' TEXT," + // 6: icon
                "'REMOTE_ID' TEXT," + // 7: remoteId
                "'NAME' TEXT," + // 8: name
                "'SORT_ORDER' INTEGER NOT NULL," + // 9: sortOrder
                "'TOKEN' TEXT," + // 10: token
                "'CAMPAIGN_PACKAGE_ID' INTEGER NOT NULL );"); // 11: campaignPackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CAMPAIGN_LINK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CampaignLink entity) {
        // Clearing is required because the statement is reused: nullable fields skipped below then
        // bind as NULL instead of the previous link's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(2, background);
        }
        String background2x = entity.getBackground2x();
        if (background2x != null) {
            stmt.bindString(3, background2x);
        }
        Integer backgroundHeight = entity.getBackgroundHeight();
        if (backgroundHeight != null) {
            stmt.bindLong(4, backgroundHeight);
        }
        String coupon = entity.getCoupon();
        if (coupon != null) {
            stmt.bindString(5, coupon);
        }
        Boolean followed = entity.getFollowed();
        if (followed != null) {
            // Example: true binds 1, false binds 0, and null binds nothing and stays NULL, so the
            // column keeps three distinct states.
            stmt.bindLong(6, followed ? 1L: 0L);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(8, remoteId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
        // sortOrder is a primitive int in a NOT NULL column, so it is always bound, as 0 when
        // never set.
        stmt.bindLong(10, entity.getSortOrder());
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(11, token);
        }
        stmt.bindLong(12, entity.getCampaignPackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, CampaignLink entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(CampaignLink entity) {
        super.attachEntity(entity);
        // Each link the base class attaches also receives the session stored by the constructor.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CampaignLink readEntity(Cursor cursor, int offset) {
        // Arguments follow the column ordinals; nullable columns are tested with isNull first
        // because getInt, getLong and getShort cannot return null, and a FOLLOWED value of 1 reads
        // back as true, 0 as false.
        CampaignLink entity = new CampaignLink( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // background
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // background2x
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // backgroundHeight
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coupon
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // followed
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // icon
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remoteId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.getInt(offset + 9), // sortOrder
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // token
            cursor.getLong(offset + 11) // campaignPackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CampaignLink entity, int offset) {
        // Refresh variant that overwrites every field of an existing link in place, reading the
        // same column positions as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBackground(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBackground2x(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBackgroundHeight(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCoupon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFollowed(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemoteId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSortOrder(cursor.getInt(offset + 9));
        entity.setToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCampaignPackageId(cursor.getLong(offset + 11));
     }

    @Override
    protected Long updateKeyAfterInsert(CampaignLink entity, long rowId) {
        // For an INTEGER PRIMARY KEY the insert's row id is the new _id, e.g. 12, written back so
        // later updates and deletes target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CampaignLink entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(CampaignLink entity) {
        // A link whose id is null counts as new, so greenDAO inserts it and SQLite picks the id.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO refresh a loaded link through the in-place readEntity.
        return true;
    }

    /** Internal query to resolve a to-many relationship of CampaignPackage. */
    public List<CampaignLink> _queryCampaignPackage_ChildCampaigns(Long campaignPackageId) {
        // Only the lazy build is synchronized, so concurrent first calls still end up sharing a
        // single Query.
        synchronized (this) {
            if (campaignPackage_ChildCampaignsQuery == null) {
                QueryBuilder<CampaignLink> queryBuilder = queryBuilder();
                // The comparison value is set per call as parameter 0, so one compiled query
                // serves every package id.
                queryBuilder.where(Properties.CampaignPackageId.eq(null));
                campaignPackage_ChildCampaignsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy bound to this thread, so setting the parameter cannot
        // clash with another thread running the same query.
        Query<CampaignLink> query = campaignPackage_ChildCampaignsQuery.forCurrentThread();
        query.setParameter(0, campaignPackageId);
        // Returns all links whose CAMPAIGN_PACKAGE_ID equals the argument, with no ordering added;
        // an id with no links gives an empty list.
        return query.list();
    }

}
