/*
 * Rebuilds the ArticlePackage table for the step from version 9 to 10 by dropping and recreating
 * it, which discards its rows. getPreviousMigration returns a new MigrateV08ToV09, linking this
 * step to the 8-to-9 one.
 */
package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.ArticlePackageDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

public class MigrateV09ToV10 extends MigrationImpl {
	private static final String TAG = MigrateV09ToV10.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV08ToV09();
	}

	@Override
	public int getTargetVersion() {
		return 9;
	}

	@Override
	public int getMigratedVersion() {
		return 10;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));

        // Unlike every other dropTable call in these migrations, this one passes false.
        ArticlePackageDao.dropTable(db,false);
        ArticlePackageDao.createTable(db,false);

		return getMigratedVersion();
	}

}
