/*
 * Maps StreamMessage objects to rows of the STREAM_MESSAGE SQLite table for greenDAO's
 * AbstractDao, which calls these overrides when it inserts, updates, loads and refreshes entities.
 * Every column has a fixed ordinal shared by Properties, createTable, bindValues and both
 * readEntity methods: ordinal n is read at cursor offset+n and bound at statement parameter n+1.
 * The _id column is the primary key; a row inserted with a null id gets its key from SQLite, and
 * updateKeyAfterInsert writes that key back into the entity. The four long fields sit in NOT NULL
 * columns and are bound and read without null checks, while the String fields may be null.
 */
package com.lorvator.service.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STREAM_MESSAGE".
 */
public class StreamMessageDao extends AbstractDao<StreamMessage, Long> {

    /**
     * Same name as in the SQL of createTable and dropTable, which spell it out rather than use
     * this constant, so a rename has to change all three.
     */
    public static final String TABLENAME = "STREAM_MESSAGE";

    /**
     * Properties of entity StreamMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are column positions: ordinal 0, the primary key _id, is read at cursor
         * offset+0 and bound at parameter 1; any reordering must be matched in createTable,
         * bindValues and both readEntity methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrimaryKey = new Property(1, String.class, "primaryKey", false, "PRIMARY_KEY");
        public final static Property Target = new Property(2, String.class, "target", false, "TARGET");
        public final static Property Merged_campaign_id = new Property(3, String.class, "merged_campaign_id", false, "MERGED_CAMPAIGN_ID");
        /**
         * Declared with primitive long, so the column is NOT NULL and the entity can never hold
         * null here; the same holds for TimePosted, PictureWidth and PictureHeight.
         */
        public final static Property Sort_column = new Property(4, long.class, "sort_column", false, "SORT_COLUMN");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property SubType = new Property(6, String.class, "subType", false, "SUB_TYPE");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property AvatarUrl = new Property(8, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property AbFbUserId = new Property(9, String.class, "abFbUserId", false, "AB_FB_USER_ID");
        public final static Property TimePosted = new Property(10, long.class, "timePosted", false, "TIME_POSTED");
        public final static Property Text = new Property(11, String.class, "text", false, "TEXT");
        public final static Property TextFull = new Property(12, String.class, "textFull", false, "TEXT_FULL");
        public final static Property Picture = new Property(13, String.class, "picture", false, "PICTURE");
        public final static Property PictureWidth = new Property(14, long.class, "pictureWidth", false, "PICTURE_WIDTH");
        public final static Property PictureHeight = new Property(15, long.class, "pictureHeight", false, "PICTURE_HEIGHT");
        public final static Property LinkText = new Property(16, String.class, "linkText", false, "LINK_TEXT");
        public final static Property LinkType = new Property(17, String.class, "linkType", false, "LINK_TYPE");
        public final static Property LinkValue = new Property(18, String.class, "linkValue", false, "LINK_VALUE");
    };

    public StreamMessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session to AbstractDao only; unlike the SuggestionSearch and UserFieldValue DAOs,
     * this one neither stores it nor hands it to entities.
     */
    public StreamMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the column SQLite's rowid, so inserting NULL there assigns
        // the next free rowid, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "'STREAM_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'PRIMARY_KEY' TEXT," + // 1: primaryKey
                "'TARGET' TEXT," + // 2: target
                "'MERGED_CAMPAIGN_ID' TEXT," + // 3: merged_campaign_id
                "'SORT_COLUMN' INTEGER NOT NULL," + // 4: sort_column
                "'TYPE' TEXT," + // 5: type
                "'SUB_TYPE' TEXT," + // 6: subType
                "'NAME' TEXT," + // 7: name
                "'AVATAR_URL' TEXT," + // 8: avatarUrl
                "'AB_FB_USER_ID' TEXT," + // 9: abFbUserId
                "'TIME_POSTED' INTEGER NOT NULL," + // 10: timePosted
                "'TEXT' TEXT," + // 11: text
                "'TEXT_FULL' TEXT," + // 12: textFull
                "'PICTURE' TEXT," + // 13: picture
                "'PICTURE_WIDTH' INTEGER NOT NULL," + // 14: pictureWidth
                "'PICTURE_HEIGHT' INTEGER NOT NULL," + // 15: pictureHeight
                "'LINK_TEXT' TEXT," + // 16: linkText
                "'LINK_TYPE' TEXT," + // 17: linkType
                "'LINK_VALUE' TEXT );"); // 18: linkValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STREAM_MESSAGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, StreamMessage entity) {
        // The statement is reused across entities; clearing first resets every parameter to NULL,
        // so a null field skipped below is stored as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite chooses the key; with an id set, that exact
        // key is written.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String primaryKey = entity.getPrimaryKey();
        if (primaryKey != null) {
            stmt.bindString(2, primaryKey);
        }
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(3, target);
        }
        String merged_campaign_id = entity.getMerged_campaign_id();
        if (merged_campaign_id != null) {
            stmt.bindString(4, merged_campaign_id);
        }
        // Primitive columns are bound unconditionally: sort_column, ordinal 4, goes to parameter 5
        // because statement parameters count from one.
        stmt.bindLong(5, entity.getSort_column());
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(7, subType);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(9, avatarUrl);
        }
        String abFbUserId = entity.getAbFbUserId();
        if (abFbUserId != null) {
            stmt.bindString(10, abFbUserId);
        }
        // timePosted, ordinal 10, is parameter 11; like the other long fields it needs no null
        // check because a long cannot be null.
        stmt.bindLong(11, entity.getTimePosted());
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(12, text);
        }
        String textFull = entity.getTextFull();
        if (textFull != null) {
            stmt.bindString(13, textFull);
        }
        String picture = entity.getPicture();
        if (picture != null) {
            stmt.bindString(14, picture);
        }
        stmt.bindLong(15, entity.getPictureWidth());
        stmt.bindLong(16, entity.getPictureHeight());
        String linkText = entity.getLinkText();
        if (linkText != null) {
            stmt.bindString(17, linkText);
        }
        String linkType = entity.getLinkType();
        if (linkType != null) {
            stmt.bindString(18, linkType);
        }
        String linkValue = entity.getLinkValue();
        if (linkValue != null) {
            // linkValue, ordinal 18, fills the last parameter, 19, so all nineteen parameters
            // follow column order.
            stmt.bindString(19, linkValue);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, StreamMessage entity) {
        // Unwraps greenDAO's statement wrapper and delegates to the Android overload; the cast
        // assumes the wrapped statement is an android.database.sqlite.SQLiteStatement and throws
        // ClassCastException otherwise.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code reads
        // rows where other columns come first; a NULL _id yields null rather than the 0 getLong
        // would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StreamMessage readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset+0 through offset+18 in constructor argument
        // order; the nullable columns go through isNull first, while the four NOT NULL long
        // columns are read directly.
        StreamMessage entity = new StreamMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // primaryKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // target
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // merged_campaign_id
            cursor.getLong(offset + 4), // sort_column
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // subType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // avatarUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // abFbUserId
            cursor.getLong(offset + 10), // timePosted
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // text
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // textFull
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // picture
            cursor.getLong(offset + 14), // pictureWidth
            cursor.getLong(offset + 15), // pictureHeight
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // linkText
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // linkType
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // linkValue
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StreamMessage entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order as the
        // other readEntity, so a refreshed object ends up holding exactly the row's values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrimaryKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTarget(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMerged_campaign_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSort_column(cursor.getLong(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSubType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAvatarUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAbFbUserId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTimePosted(cursor.getLong(offset + 10));
        entity.setText(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTextFull(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPicture(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPictureWidth(cursor.getLong(offset + 14));
        entity.setPictureHeight(cursor.getLong(offset + 15));
        entity.setLinkText(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLinkType(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLinkValue(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }

    @Override
    protected Long updateKeyAfterInsert(StreamMessage entity, long rowId) {
        // Called after an insert with the rowid SQLite assigned; storing it makes getKey and
        // hasKey treat the entity as persisted, e.g. a first insert with id null and rowId 7
        // leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StreamMessage entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(StreamMessage entity) {
        // True only when id is non-null, so a new entity with id null counts as keyless.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh StreamMessage rows in place.
        return true;
    }

}
