/*
 * Upgrades the schema in one step that reports 5 as its target version and returns 8 once applied.
 * It creates the MySchedule table and rebuilds ArticlePackage from scratch. getPreviousMigration
 * returns null, so no earlier step is linked from here.
 */
package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.MyScheduleDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

public class MigrateV05ToV08 extends MigrationImpl {
	private static final String TAG = MigrateV05ToV08.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 5;
	}

	@Override
	public int getMigratedVersion() {
		return 8;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));

        MyScheduleDao.createTable(db,false);
        // Dropping before creating gives ArticlePackage its new layout, and any rows it held are
        // discarded.
        ArticlePackageDao.dropTable(db,true);
        ArticlePackageDao.createTable(db,false);

		return getMigratedVersion();
	}

}
