/*
 * Moves a database from schema 27 to 28 by creating the product and product price tables and
 * rebuilding the article package table empty, then reports 28 as the resulting version. It links
 * to no previous migration, so UpgradeHelper chains it by calling it directly.
 */
package com.lorvator.service.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.ProductDao;
import com.lorvator.service.model.ProductPriceDao;
import com.brasavan.android.greendao.Migration;
import com.brasavan.android.greendao.MigrationImpl;

public class MigrateV27ToV28 extends MigrationImpl {

    private static final String TAG = MigrateV27ToV28.class.getSimpleName();

    @Override
    public int getTargetVersion() {
        return 27;
    }


    @Override
    public int getMigratedVersion() {
        return 28;
    }

    @Override
    public Migration getPreviousMigration() {
        return null;
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);

        Log.w(TAG, String.format("applyMigration SQLite: version %d", oldVersion));


        ProductDao.createTable(db, false);
        ProductPriceDao.createTable(db, false);
        // Dropping the table and then recreating it discards every stored article package row, so
        // the table starts empty with the current columns.
        ArticlePackageDao.dropTable(db, true);
        ArticlePackageDao.createTable(db, true);

        return getMigratedVersion();
    }
}
