package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.SuggestionSearchDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Rebuilds the SuggestionSearch table to take the schema from version 21 to 23's predecessor step,
 * reporting 22 as its target version and 23 as the version reached.
 */
public class MigrateV22ToV23 extends MigrationImpl {
	private static final String TAG = MigrateV22ToV23.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 22;
	}

	@Override
	public int getMigratedVersion() {
		return 23;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        // Dropping discards any stored suggestion rows, and no copy brings them back.
        SuggestionSearchDao.dropTable(db,true);
        SuggestionSearchDao.createTable(db,true);

		return getMigratedVersion();
	}

}
