package com.brasavan.android.greendao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the schema steps: before a step applies itself, the previous steps bring an older
 * database up to the step's target version.
 */
public abstract class MigrationImpl implements Migration {

    /**
     * Runs the previous step when the database is below this step's target version, and returns
     * the version it is at then. A database already at the target is left as it is.
     */
    protected int prepareMigration(SQLiteDatabase db, int currentVersion) {
        Migration previous = getPreviousMigration();
        if (currentVersion < getTargetVersion() && previous != null) {
            return previous.applyMigration(db, currentVersion);
        }
        return currentVersion;
    }
}
