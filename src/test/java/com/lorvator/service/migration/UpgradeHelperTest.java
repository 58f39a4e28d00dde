/*
 * Builds an in-memory database with the tables of schema version 9 and one MY_SCHEDULE row, then
 * runs UpgradeHelper.onUpgrade from 9 to DaoMaster.SCHEMA_VERSION. DaoMaster then creates any
 * tables that are still missing. The test checks the total table count, checks that eight tables
 * of the newer schema exist and are empty, and checks that the schedule row survives.
 */
package com.lorvator.service.migration;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvator.service.model.ArticleActionDao;
import com.lorvator.service.model.ArticleAttachmentDao;
import com.lorvator.service.model.AvailablePageDao;
import com.lorvator.service.model.CampaignAuthDao;
import com.lorvator.service.model.CampaignLinkDao;
import com.lorvator.service.model.DaoMaster;
import com.lorvator.service.model.MyScheduleDao;
import com.lorvator.service.model.ThemeSettingDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst is not checked before the value is
     * read.
     */
    private static long count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * The tables a version 9 database holds, with a bookmarked event in MY_SCHEDULE.
     */
    private static SQLiteDatabase version9Database() {
        // A null path gives an in-memory database, which disappears when it is closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        AvailablePageDao.createTable(db, false);
        db.execSQL("CREATE TABLE ARTICLE_PACKAGE (_id INTEGER PRIMARY KEY, POST_TEXT TEXT)");
        MyScheduleDao.createTable(db, false);
        // Only the three page ids are given. The row's other columns take their defaults.
        db.execSQL("INSERT INTO MY_SCHEDULE (DAY_PAGE_ID, STAGE_PAGE_ID, EVENT_PAGE_ID) VALUES (1, 2, 3)");
        CampaignLinkDao.createTable(db, false);
        CampaignAuthDao.createTable(db, false);
        ThemeSettingDao.createTable(db, false);
        ArticleAttachmentDao.createTable(db, false);
        ArticleActionDao.createTable(db, false);
        return db;
    }

    @Test
    public void aVersion9DatabaseKeepsTheScheduleAndGetsTheTablesOfVersion28() {
        SQLiteDatabase db = version9Database();
        // onUpgrade is called directly with old version 9, as SQLiteOpenHelper would call it when
        // it opens an older file.
        new UpgradeHelper(RuntimeEnvironment.getApplication(), null, null).onUpgrade(db, 9, DaoMaster.SCHEMA_VERSION);
        // With true, greenDAO's createAllTables uses IF NOT EXISTS, so tables the upgrade already
        // made are left alone and only missing ones are added.
        DaoMaster.createAllTables(db, true);
        // SQLite's own sqlite_ tables and Android's android_metadata are excluded, so only the
        // schema's tables are counted.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' "
                + "AND name != 'android_metadata'", null)) {
            assertEquals(19, c.getCount());
        }
        for (String table : new String[]{"PRODUCT", "PRODUCT_PRICE", "USER_PROFILE_DEFINITION", "STREAM_MESSAGE",
                "SUGGESTION_SEARCH", "ASSET_TEMPLATES", "PICTURE_POST", "BOOTSTRAP_ACTION"}) {
            // COUNT(*) on a missing table makes rawQuery throw, so this loop checks both that each
            // table exists and that it is empty.
            assertEquals(table, 0, count(db, table));
        }
        // The bookmarked event inserted before the upgrade must still be there.
        assertEquals(1, count(db, "MY_SCHEDULE"));
    }
}
