package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.AssetTemplatesDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Rebuilds the AssetTemplates table for the step from version 24 to 25. The table is dropped and
 * then created anew, so its rows are discarded.
 */
public class MigrateV24ToV25 extends MigrationImpl {
	private static final String TAG = MigrateV24ToV25.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 24;
	}

	@Override
	public int getMigratedVersion() {
		return 25;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        // The boolean passed to both calls is true here, matching most steps in this package.
        AssetTemplatesDao.dropTable(db,true);
        AssetTemplatesDao.createTable(db,true);

		return getMigratedVersion();
	}

}
