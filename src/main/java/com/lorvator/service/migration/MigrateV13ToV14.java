package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.ArticlePackageDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Rebuilds ArticlePackage for the step that reports 13 as its target version and 14 as the version
 * reached.
 */
public class MigrateV13ToV14 extends MigrationImpl {
	private static final String TAG = MigrateV13ToV14.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 13;
	}

	@Override
	public int getMigratedVersion() {
		return 14;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        // The drop discards the ArticlePackage rows and nothing copies them back, unlike the
        // rename-and-copy route MigrateV08ToV09 uses for AVAILABLE_PAGE.
        ArticlePackageDao.dropTable(db,true);
        ArticlePackageDao.createTable(db,true);

		return getMigratedVersion();
	}

}
