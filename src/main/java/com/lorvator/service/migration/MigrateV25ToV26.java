package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.AvailablePageDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Moves the schema from version 25 to 26 by dropping and recreating the AvailablePage table,
 * discarding its rows as MigrateV18ToV19 also does.
 */
public class MigrateV25ToV26 extends MigrationImpl {
	private static final String TAG = MigrateV25ToV26.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 25;
	}

	@Override
	public int getMigratedVersion() {
		return 26;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        // No rows are preserved, unlike the rename-and-copy approach in MigrateV08ToV09.
        AvailablePageDao.dropTable(db,true);
        AvailablePageDao.createTable(db,true);

		return getMigratedVersion();
	}

}
