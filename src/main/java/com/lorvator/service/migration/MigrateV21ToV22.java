package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.PicturePostDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Moves the schema from version 21 to 22 by rebuilding two tables, ArticlePackage and PicturePost.
 * Each is dropped and then recreated, so both end up empty.
 */
public class MigrateV21ToV22 extends MigrationImpl {
	private static final String TAG = MigrateV21ToV22.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 21;
	}

	@Override
	public int getMigratedVersion() {
		return 22;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        ArticlePackageDao.dropTable(db,true);
        ArticlePackageDao.createTable(db,true);
        // Each table is dropped right before its own create, so swapping the two pairs would not
        // change the result.
        PicturePostDao.dropTable(db,true);
        PicturePostDao.createTable(db,true);

		return getMigratedVersion();
	}

}
