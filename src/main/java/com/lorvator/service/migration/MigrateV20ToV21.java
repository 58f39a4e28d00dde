package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.BootstrapActionDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Rebuilds BootstrapAction for the step from version 20 to 21. The table is dropped and recreated,
 * so it holds no rows afterwards.
 */
public class MigrateV20ToV21 extends MigrationImpl {
	private static final String TAG = MigrateV20ToV21.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 20;
	}

	@Override
	public int getMigratedVersion() {
		return 21;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        // The drop runs before the create, so the new table takes the DAO's current layout instead
        // of keeping the old one.
        BootstrapActionDao.dropTable(db,true);
        BootstrapActionDao.createTable(db,true);

		return getMigratedVersion();
	}

}
