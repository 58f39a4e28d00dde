package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.StreamMessageDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Takes the schema from version 12 to 13 by rebuilding the StreamMessage table. The table is
 * dropped and then created again, so its stored rows do not survive the step.
 */
public class MigrateV12ToV13 extends MigrationImpl {
	private static final String TAG = MigrateV12ToV13.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 12;
	}

	@Override
	public int getMigratedVersion() {
		return 13;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        // The drop must come first, because creating before dropping would leave the table removed
        // at the end.
        StreamMessageDao.dropTable(db,true);
        StreamMessageDao.createTable(db,true);

		return getMigratedVersion();
	}

}
