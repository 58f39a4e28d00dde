/*
 * Maps MySchedule rows, each tying together a day, a stage and an event page id plus a nullable
 * remote-updated flag, to the MY_SCHEDULE table for greenDAO's AbstractDao. Writes go through
 * bindValues in Properties ordinal order and reads through the readEntity pair at the same
 * offsets; attachEntity gives each attached entity the stored DaoSession. The three page id
 * columns are NOT NULL and always bound, while the flag keeps three states: true, false and null.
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
 * DAO for table "MY_SCHEDULE".
 */
public class MyScheduleDao extends AbstractDao<MySchedule, Long> {

    public static final String TABLENAME = "MY_SCHEDULE";

    /**
     * Properties of entity MySchedule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DayPageId = new Property(1, long.class, "dayPageId", false, "DAY_PAGE_ID");
        public final static Property StagePageId = new Property(2, long.class, "stagePageId", false, "STAGE_PAGE_ID");
        public final static Property EventPageId = new Property(3, long.class, "eventPageId", false, "EVENT_PAGE_ID");
        /**
         * Boolean kept in an INTEGER column as 1 or 0, and as NULL when the field is null.
         */
        public final static Property RemoteUpdated = new Property(4, Boolean.class, "remoteUpdated", false, "REMOTE_UPDATED");
    };

    /**
     * Set only by the two-argument constructor; with the other one attachEntity hands out null.
     */
    private DaoSession daoSession;

    public MyScheduleDao(DaoConfig config) {
        super(config);
    }

    public MyScheduleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals, the bind indices (ordinal plus one) and
        // the read offsets.
        db.execSQL("CREATE TABLE " + constraint + "'MY_SCHEDULE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'DAY_PAGE_ID' INTEGER NOT NULL," + // 1: dayPageId
                "'STAGE_PAGE_ID' INTEGER NOT NULL," + // 2: stagePageId
                "'EVENT_PAGE_ID' INTEGER NOT NULL," + // 3: eventPageId
                "'REMOTE_UPDATED' INTEGER );"); // 4: remoteUpdated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_SCHEDULE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MySchedule entity) {
        // Clears bindings left by the previous entity so a null id or flag binds as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive longs are bound unconditionally, so a page id never set on the entity is
        // written as 0.
        stmt.bindLong(2, entity.getDayPageId());
        stmt.bindLong(3, entity.getStagePageId());
        stmt.bindLong(4, entity.getEventPageId());
        Boolean remoteUpdated = entity.getRemoteUpdated();
        if (remoteUpdated != null) {
            // Example: true binds 1 and false binds 0; on reading, getShort(...) != 0 turns 1 back
            // into true.
            stmt.bindLong(5, remoteUpdated ? 1L: 0L);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, MySchedule entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(MySchedule entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MySchedule readEntity(Cursor cursor, int offset) {
        // The page id columns are read without isNull checks because they are NOT NULL.
        MySchedule entity = new MySchedule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // dayPageId
            cursor.getLong(offset + 2), // stagePageId
            cursor.getLong(offset + 3), // eventPageId
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // remoteUpdated
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MySchedule entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDayPageId(cursor.getLong(offset + 1));
        entity.setStagePageId(cursor.getLong(offset + 2));
        entity.setEventPageId(cursor.getLong(offset + 3));
        entity.setRemoteUpdated(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }

    @Override
    protected Long updateKeyAfterInsert(MySchedule entity, long rowId) {
        // Writes SQLite's generated rowid back as the entity's id so later updates address that
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MySchedule entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(MySchedule entity) {
        // An entity without an id is treated as new and inserted.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
