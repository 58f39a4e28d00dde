package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.ArticlePackageDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Rebuilds ArticlePackage for the step from version 16 to 17. Its rows are dropped with the old
 * table and the new table starts empty.
 */
public class MigrateV16ToV17 extends MigrationImpl {
	private static final String TAG = MigrateV16ToV17.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 16;
	}

	@Override
	public int getMigratedVersion() {
		return 17;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		// prepareMigration is called before any table change, with the same db and oldVersion this
		// method received.
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        ArticlePackageDao.dropTable(db,true);
        ArticlePackageDao.createTable(db,true);

		return getMigratedVersion();
	}

}
