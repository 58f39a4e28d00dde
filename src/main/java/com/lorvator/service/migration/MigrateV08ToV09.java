/*
 * Moves the AVAILABLE_PAGE table from version 8 to 9 while keeping its rows. The old table is
 * renamed aside, a fresh one is created with the DAO's schema, the rows are copied across, and the
 * renamed copy is dropped. Each of the three phases runs in its own transaction and commits
 * independently. getPreviousMigration links back to MigrateV05ToV08.
 */
package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.AvailablePageDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

public class MigrateV08ToV09 extends MigrationImpl {
	private static final String TAG = MigrateV08ToV09.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV05ToV08();
	}

	@Override
	public int getTargetVersion() {
		return 8;
	}

	@Override
	public int getMigratedVersion() {
		return 9;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));

        // Renaming first frees the AVAILABLE_PAGE name, so createTable can build the new layout
        // while the old rows survive under AVAILABLE_PAGE_TMP.
        db.beginTransaction();
        try {
            Log.w(TAG, String.format("applyMigration SQLite: version %d renaming available_page", oldVersion));
            db.execSQL("ALTER TABLE " + "AVAILABLE_PAGE" + " RENAME TO " + "AVAILABLE_PAGE" + "_TMP");
            // Without this mark, endTransaction rolls the rename back.
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

        // The INSERT names 40 target columns but copies with SELECT *, so it depends on
        // AVAILABLE_PAGE_TMP having exactly 40 columns in this same order. SQLite rejects the
        // statement if the counts differ, and a matching count in a different order would put
        // values into the wrong columns.
        db.beginTransaction();
        try {
            // Recreate the table with the current schema
            AvailablePageDao.createTable(db, false);
            // Copy every row of the renamed table back into the new one
            db.execSQL("INSERT INTO " + "AVAILABLE_PAGE" + " (" +
                    "_id," +
                    "CELL_BACKGROUND_COLOR_STRING," +
                    "ICON," +
                    "LAYOUT," +
                    "MENU_OPTION," +
                    "PAGE_KEY," +
                    "PAGE_TYPE," +
                    "REMOTE_PRIMARY_KEY," +
                    "SECTION_PAGE_PK," +
                    "SHOWS_ADD_CONTENT_BUTTON," +
                    "SHOWS_TOGGLE_BAR," +
                    "SORT_ORDER," +
                    "TEXT_COLOR_STRING," +
                    "TITLE," +
                    "URL," +
                    "CLIENT_CODE," +
                    "CAMPAIGN_TOKEN," +
                    "COMPONENT_TYPE," +
                    "FOLLOW_BUTTON_ENABLED," +
                    "GALLERY_CELL_INFO," +
                    "LAYOUT_TARGET," +
                    "MEDIA_FILTER," +
                    "MEDIA_TICKER_ENABLED," +
                    "MENU_LAYOUT," +
                    "MENU_OPTION_BACKGROUND_IMAGE," +
                    "MENU_OPTION_BACKGROUND_IMAGE_HEIGHT," +
                    "MENU_OPTION_BACKGROUND_IMAGE_RETINA," +
                    "MENU_OPTION_BACKGROUND_IMAGE_WIDTH," +
                    "MENU_OPTION_ICON_IMAGE," +
                    "MENU_TITLE," +
                    "PARENT_ID," +
                    "REMOTE_ID," +
                    "STREAM_NO_CONTENT_TEXT," +
                    "USER_FOLLOW_ENABLED," +
                    "WEB_TRANSPORT_CONTROLS_ENABLED," +
                    "WEBVIEW_TRANSPORT_HOME_ENABLED," +
                    "WEBVIEW_TRANSPORT_BACK_ENABLED," +
                    "WEBVIEW_TRANSPORT_FORWARD_ENABLED," +
                    "WEBVIEW_TRANSPORT_BACK_BEHAVIOUR," +
                    "CAMPAIGN_PACKAGE_ID" +
                    ") SELECT * FROM " + "AVAILABLE_PAGE" + "_TMP");
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

        // The temporary table is dropped only after the copy's transaction has ended. If the copy
        // throws, execution never reaches here and the rows remain in AVAILABLE_PAGE_TMP.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE " + "AVAILABLE_PAGE" + "_TMP");
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

		return getMigratedVersion();
	}

}
