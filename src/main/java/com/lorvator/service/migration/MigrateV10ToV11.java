/*
 * Advances the schema from version 10 to 11 by rebuilding ArticlePackage and adding the
 * UserProfileDefinition table. getPreviousMigration returns null, so unlike MigrateV09ToV10 this
 * step names no earlier one.
 */
package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.UserProfileDefinitionDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

public class MigrateV10ToV11 extends MigrationImpl {
	private static final String TAG = MigrateV10ToV11.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 10;
	}

	@Override
	public int getMigratedVersion() {
		return 11;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));

        ArticlePackageDao.dropTable(db,true);
        ArticlePackageDao.createTable(db,false);
        // UserProfileDefinition gets only a create, with no drop before it, so any table already
        // under that name is not dropped here.
        UserProfileDefinitionDao.createTable(db,false);

		return getMigratedVersion();
	}

}
