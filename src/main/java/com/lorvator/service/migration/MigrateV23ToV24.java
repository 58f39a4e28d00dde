package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.CampaignPackageDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

/**
 * Moves the schema from version 23 to 24 by dropping and recreating the CampaignPackage table,
 * which empties it.
 */
public class MigrateV23ToV24 extends MigrationImpl {
	private static final String TAG = MigrateV23ToV24.class.getSimpleName();

	@Override
	public Migration getPreviousMigration() {
		return null;
	}

	@Override
	public int getTargetVersion() {
		return 23;
	}

	@Override
	public int getMigratedVersion() {
		return 24;
	}

	@Override
	public int applyMigration(SQLiteDatabase db, int oldVersion) {
		prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        // The drop must precede the create, or the final state would have no CampaignPackage
        // table.
        CampaignPackageDao.dropTable(db,true);
        CampaignPackageDao.createTable(db,true);

		return getMigratedVersion();
	}

}
