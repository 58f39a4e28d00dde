/*
 * Moves the schema from version 11 to 12 by dropping and recreating the NetworkUser and
 * UserFieldValue tables, which empties both. The version numbers are fixed constants, and
 * applyMigration returns 12 whatever oldVersion it is given. oldVersion only reaches
 * prepareMigration and the log line.
 */
package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.NetworkUserDao;
import com.lorvator.service.model.UserFieldValueDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

public class MigrateV11ToV12 extends MigrationImpl {
	private static final String TAG = MigrateV11ToV12.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 11;
	}

	@Override
	public int getMigratedVersion() {
		return 12;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));

        NetworkUserDao.dropTable(db,true);
        NetworkUserDao.createTable(db,true);
        UserFieldValueDao.dropTable(db,true);
        UserFieldValueDao.createTable(db,true);

		return getMigratedVersion();
	}

}
