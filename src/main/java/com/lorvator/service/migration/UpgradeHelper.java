/*
 * Opens the app database and, when the stored schema is older, brings it up to version 28 by
 * running each stepwise migration from the stored version onward in a single pass. Each step
 * receives the version returned by the step before it, so the cases must stay in ascending order
 * with no gaps.
 */
package com.lorvator.service.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvator.service.model.DaoMaster;

public class UpgradeHelper extends DaoMaster.OpenHelper {

    private static final String TAG = UpgradeHelper.class.getSimpleName();

    public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Only oldVersion chooses which steps run; newVersion is only logged, so every step through 28
     * runs whatever newVersion is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, String.format("onUpgrade SQLite: from %d to %d", oldVersion, newVersion));


        // apply individual updates, falling through to each later step
        switch (oldVersion + 1) {
            // The switch enters at the first step the database still lacks and falls through every
            // later case, because only the last case breaks. For example, oldVersion 25 enters
            // case 26 and runs MigrateV25ToV26, MigrateV26ToV27 and MigrateV27ToV28 in turn. A
            // stored version below 7 or above 27 matches no case, and nothing runs.
            case 8:
                oldVersion = new MigrateV05ToV08().applyMigration(db, oldVersion);
            case 9:
                oldVersion = new MigrateV08ToV09().applyMigration(db, oldVersion);
            case 10:
                oldVersion = new MigrateV09ToV10().applyMigration(db, oldVersion);
            case 11:
                oldVersion = new MigrateV10ToV11().applyMigration(db, oldVersion);
            case 12:
                oldVersion = new MigrateV11ToV12().applyMigration(db, oldVersion);
            case 13:
                oldVersion = new MigrateV12ToV13().applyMigration(db, oldVersion);
            case 14:
                oldVersion = new MigrateV13ToV14().applyMigration(db, oldVersion);
            case 15:
                oldVersion = new MigrateV14ToV15().applyMigration(db, oldVersion);
            case 16:
                oldVersion = new MigrateV15ToV16().applyMigration(db, oldVersion);
            case 17:
                oldVersion = new MigrateV16ToV17().applyMigration(db, oldVersion);
            case 18:
                oldVersion = new MigrateV17ToV18().applyMigration(db, oldVersion);
            case 19:
                oldVersion = new MigrateV18ToV19().applyMigration(db, oldVersion);
            case 20:
                oldVersion = new MigrateV19ToV20().applyMigration(db, oldVersion);
            case 21:
                oldVersion = new MigrateV20ToV21().applyMigration(db, oldVersion);
            case 22:
                oldVersion = new MigrateV21ToV22().applyMigration(db, oldVersion);
            case 23:
                oldVersion = new MigrateV22ToV23().applyMigration(db, oldVersion);
            case 24:
                oldVersion = new MigrateV23ToV24().applyMigration(db, oldVersion);
            case 25:
                oldVersion = new MigrateV24ToV25().applyMigration(db, oldVersion);
            case 26:
                oldVersion = new MigrateV25ToV26().applyMigration(db, oldVersion);
            case 27:
                oldVersion = new MigrateV26ToV27().applyMigration(db, oldVersion);
            case 28:
                // This is the last step, so its returned version is not kept; nothing runs after
                // it.
                new MigrateV27ToV28().applyMigration(db, oldVersion);
                break;
            default:
                break;

        }
    }
}
