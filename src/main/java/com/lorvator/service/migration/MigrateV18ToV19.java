package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.AvailablePageDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Rebuilds AVAILABLE_PAGE's DAO table for the step from version 18 to 19 by dropping and
 * recreating it. Unlike MigrateV08ToV09, it keeps none of the existing rows.
 */
public class MigrateV18ToV19 extends MigrationImpl {
	private static final String TAG = MigrateV18ToV19.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 18;
	}

	@Override
	public int getMigratedVersion() {
		return 19;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        // No rename or copy precedes the drop, so page rows stored before this step are gone
        // afterwards.
        AvailablePageDao.dropTable(db,true);
        AvailablePageDao.createTable(db,true);

		return getMigratedVersion();
	}

}
