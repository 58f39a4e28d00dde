/*
 * Replacement for ActiveAndroid (com.activeandroid), which no registry serves: opens the
 * configured SQLite database, with a table for each Model class, and runs transactions on it.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {

    private static SQLiteDatabase database;

    private ActiveAndroid() {
    }

    /**
     * Opens the database, creating the missing tables; a later call replaces the database.
     */
    public static synchronized void initialize(final Configuration configuration) {
        if (database != null) {
            database.close();
        }
        database = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        for (Class<? extends Model> modelClass : configuration.modelClasses) {
            database.execSQL(TableInfo.of(modelClass).createSql());
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return database;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
