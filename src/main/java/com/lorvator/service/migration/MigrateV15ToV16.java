package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.BootstrapActionDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Moves the schema from version 15 to 16 by dropping and recreating BootstrapAction, the same
 * table the 14-to-15 step rebuilds, so it is emptied again.
 */
public class MigrateV15ToV16 extends MigrationImpl {
	private static final String TAG = MigrateV15ToV16.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 15;
	}

	@Override
	public int getMigratedVersion() {
		return 16;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        // Both calls run outside any explicit transaction, unlike the table copy in
        // MigrateV08ToV09.
        BootstrapActionDao.dropTable(db,true);
        BootstrapActionDao.createTable(db,true);

		return getMigratedVersion();
	}

}
