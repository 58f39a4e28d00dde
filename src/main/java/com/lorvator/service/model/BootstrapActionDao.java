/*
 * Maps BootstrapAction entities to and from rows of the BOOTSTRAP_ACTION table through greenDAO's
 * AbstractDao, using the same pattern as the asset template DAO. Eleven columns are kept aligned
 * by their Property ordinal, which is the cursor offset when reading and, plus one, the SQLite
 * bind index when writing. The id is a primitive long, so it is always written and read as a
 * value. The nullable isRequired flag is stored as an INTEGER 1 or 0. The session from the
 * two-argument constructor is attached to managed entities. A lazily built query shared across
 * threads lists the actions for one campaign package id.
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
 * DAO for table "BOOTSTRAP_ACTION".
 */
public class BootstrapActionDao extends AbstractDao<BootstrapAction, Long> {

    public static final String TABLENAME = "BOOTSTRAP_ACTION";

    /**
     * Properties of entity BootstrapAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Unlike the asset template key, this id is a primitive long; a non-null entity therefore
         * always has a key, and an unset id is 0.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property SortOrder = new Property(1, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Action = new Property(2, String.class, "action", false, "ACTION");
        public final static Property EventName = new Property(3, String.class, "eventName", false, "EVENT_NAME");
        public final static Property AvailablePageId = new Property(4, String.class, "availablePageId", false, "AVAILABLE_PAGE_ID");
        public final static Property IncludeMode = new Property(5, String.class, "includeMode", false, "INCLUDE_MODE");
        /**
         * A boxed Boolean kept in an INTEGER column: true becomes 1 and false becomes 0 when
         * written, and null stays NULL.
         */
        public final static Property IsRequired = new Property(6, Boolean.class, "isRequired", false, "IS_REQUIRED");
        public final static Property ShowMode = new Property(7, String.class, "showMode", false, "SHOW_MODE");
        public final static Property FontChoice = new Property(8, String.class, "fontChoice", false, "FONT_CHOICE");
        public final static Property DismissOnTouch = new Property(9, String.class, "dismissOnTouch", false, "DISMISS_ON_TOUCH");
        /**
         * A primitive long, so the column is created NOT NULL and is bound and read with no null
         * check.
         */
        public final static Property CampaignPackageId = new Property(10, long.class, "campaignPackageId", false, "CAMPAIGN_PACKAGE_ID");
    };

    /**
     * Set only by the two-argument constructor; otherwise null, and attachEntity then passes null
     * to each entity.
     */
    private DaoSession daoSession;

    /**
     * Lazily built once by _queryCampaignPackage_BootstrapActions and reused for every campaign
     * package id under a lock on this DAO.
     */
    private Query<BootstrapAction> campaignPackage_BootstrapActionsQuery;

    public BootstrapActionDao(DaoConfig config) {
        super(config);
    }

    public BootstrapActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BOOTSTRAP_ACTION' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'SORT_ORDER' INTEGER," + // 1: sortOrder
                "'ACTION' TEXT," + // 2: action
                "'EVENT_NAME' TEXT," + // 3: eventName
                "'AVAILABLE_PAGE_ID' TEXT," + // 4: availablePageId
                "'INCLUDE_MODE' TEXT," + // 5: includeMode
                "'IS_REQUIRED' INTEGER," + // 6: isRequired
                "'SHOW_MODE' TEXT," + // 7: showMode
                "'FONT_CHOICE' TEXT," + // 8: fontChoice
                "'DISMISS_ON_TOUCH' TEXT," + // 9: dismissOnTouch
                "'CAMPAIGN_PACKAGE_ID' INTEGER NOT NULL );"); // 10: campaignPackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOOTSTRAP_ACTION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BootstrapAction entity) {
        // The statement is reused between entities, so previous bindings are cleared; each
        // nullable field skipped below then goes in as SQL NULL and does not repeat the last
        // entity's value.
        stmt.clearBindings();
        // The id is always bound, so an insert stores exactly the entity's id, including 0, and
        // does not leave SQLite to choose one.
        stmt.bindLong(1, entity.getId());
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(2, sortOrder);
        }
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(4, eventName);
        }
        String availablePageId = entity.getAvailablePageId();
        if (availablePageId != null) {
            stmt.bindString(5, availablePageId);
        }
        String includeMode = entity.getIncludeMode();
        if (includeMode != null) {
            stmt.bindString(6, includeMode);
        }
        Boolean isRequired = entity.getIsRequired();
        if (isRequired != null) {
            // For example, Boolean.TRUE is bound at index 7 (ordinal 6 plus one) as 1L, and
            // Boolean.FALSE as 0L.
            stmt.bindLong(7, isRequired ? 1L: 0L);
        }
        String showMode = entity.getShowMode();
        if (showMode != null) {
            stmt.bindString(8, showMode);
        }
        String fontChoice = entity.getFontChoice();
        if (fontChoice != null) {
            stmt.bindString(9, fontChoice);
        }
        String dismissOnTouch = entity.getDismissOnTouch();
        if (dismissOnTouch != null) {
            stmt.bindString(10, dismissOnTouch);
        }
        // Index 11 is ordinal 10 plus one, the last column in createTable.
        stmt.bindLong(11, entity.getCampaignPackageId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, BootstrapAction entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(BootstrapAction entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only a NULL _id gives a null key here; a row read with readEntity gets its id from
        // getLong, which has no null branch.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BootstrapAction readEntity(Cursor cursor, int offset) {
        // Values are read at offset plus ordinal so the entity can also be taken from part of a
        // joined row; each nullable column becomes null when NULL, not 0 or false.
        BootstrapAction entity = new BootstrapAction( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // sortOrder
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // action
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // eventName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // availablePageId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // includeMode
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isRequired
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // showMode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fontChoice
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // dismissOnTouch
            cursor.getLong(offset + 10) // campaignPackageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BootstrapAction entity, int offset) {
        // Refreshes every field of an existing entity in place from the row, with the same offsets
        // and null rules as the constructor form above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setSortOrder(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEventName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvailablePageId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIncludeMode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any non-zero stored value reads as true, so a stored 1 gives true, 0 gives false, and
        // NULL gives null.
        entity.setIsRequired(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setShowMode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFontChoice(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDismissOnTouch(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCampaignPackageId(cursor.getLong(offset + 10));
     }

    @Override
    protected Long updateKeyAfterInsert(BootstrapAction entity, long rowId) {
        // Copies the row id SQLite returns after insert into the entity, so its id matches the
        // stored row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BootstrapAction entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(BootstrapAction entity) {
        // getKey boxes the primitive id, so this is true for every non-null entity; only a null
        // entity reports no key.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve a to-many relationship of CampaignPackage. */
    public List<BootstrapAction> _queryCampaignPackage_BootstrapActions(Long campaignPackageId) {
        synchronized (this) {
            if (campaignPackage_BootstrapActionsQuery == null) {
                QueryBuilder<BootstrapAction> queryBuilder = queryBuilder();
                // eq(null) creates parameter 0 as a placeholder; the real campaign package id is
                // set for each call below.
                queryBuilder.where(Properties.CampaignPackageId.eq(null));
                campaignPackage_BootstrapActionsQuery = queryBuilder.build();
            }
        }
        // The shared query is built once, but forCurrentThread gives each thread its own copy, so
        // concurrent callers with different ids do not overwrite each other's parameter.
        Query<BootstrapAction> query = campaignPackage_BootstrapActionsQuery.forCurrentThread();
        query.setParameter(0, campaignPackageId);
        return query.list();
    }

}
