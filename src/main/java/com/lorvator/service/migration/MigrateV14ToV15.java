package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.BootstrapActionDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Rebuilds the BootstrapAction table to move the schema from version 14 to 15, emptying it in the
 * process.
 */
public class MigrateV14ToV15 extends MigrationImpl {
	private static final String TAG = MigrateV14ToV15.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		// Returning null links no earlier migration from this step.
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 14;
	}

	@Override
	public int getMigratedVersion() {
		return 15;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        BootstrapActionDao.dropTable(db,true);
        BootstrapActionDao.createTable(db,true);

		// The returned 15 comes from getMigratedVersion, so changing that constant changes what
		// this method reports.
		return getMigratedVersion();
	}

}
