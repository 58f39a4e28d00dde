package com.brasavan.android.greendao;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of the schema upgrade chain: it takes a database at its target version to its
 * migrated version.
 */
public interface Migration {

    /**
     * The step that brings the database to this step's target version, or null.
     */
    Migration getPreviousMigration();

    int getTargetVersion();

    int getMigratedVersion();

    /**
     * Applies this step and returns the version the database is at afterwards.
     */
    int applyMigration(SQLiteDatabase db, int currentVersion);
}
