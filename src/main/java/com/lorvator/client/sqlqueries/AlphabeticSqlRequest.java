/*
 * Runs one fixed raw SQLite query that picks one scheduled-event row from ARTICLE_PACKAGE for each
 * distinct POST_TEXT and returns the rows as a cursor.
 */
package com.lorvator.client.sqlqueries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AlphabeticSqlRequest {

    private static final String TAG = AlphabeticSqlRequest.class.getSimpleName();

    /**
     * For each POST_TEXT, the first branch yields the earliest entry at or after now, and the
     * second yields that upcoming entry if there is one, else the latest past entry.
     * META_TIME_POSTED is in milliseconds, so it is divided by 1000 before the local-time
     * comparison. For example, times of yesterday, tomorrow and next week give tomorrow's row,
     * while only last month and last week give last week's.
     */
    private static final String ARTIST_RELEVANT_DATE_REQUEST = " select * from ARTICLE_PACKAGE where INFO_SUB_TYPE = 'event' and INFO_TYPE = 'schedule' and _id in (         select ifnull(t1._id, t2._id) id  from         (select _id, POST_TEXT, min(META_TIME_POSTED) as time_ms from ARTICLE_PACKAGE  where (select datetime(META_TIME_POSTED / 1000, 'unixepoch', 'localtime') ) >=( select datetime('now', 'localtime'))  group by  POST_TEXT) t1  left join   (select _id, POST_TEXT, min(META_TIME_POSTED) as time_ms  from ARTICLE_PACKAGE  where (select datetime(META_TIME_POSTED / 1000, 'unixepoch', 'localtime'))  < (select datetime('now', 'localtime'))  group by  POST_TEXT) t2  on t1.POST_TEXT = t2.POST_TEXT  union  select ifnull(t1._id, t2._id) as id from (select _id, POST_TEXT, max(META_TIME_POSTED) as time_ms from ARTICLE_PACKAGE where (select datetime(META_TIME_POSTED / 1000, 'unixepoch', 'localtime') ) < (select datetime('now', 'localtime')) group by  POST_TEXT) t2 left join (select _id, POST_TEXT, min(META_TIME_POSTED) as time_ms from ARTICLE_PACKAGE  where (select datetime(META_TIME_POSTED / 1000, 'unixepoch', 'localtime') ) >=( select datetime('now', 'localtime')) group by  POST_TEXT) t1 on t1.POST_TEXT = t2.POST_TEXT ) ORDER BY POST_TEXT;";

    private AlphabeticSqlRequest() {
    }

    public static Cursor retrieveArtistsRelevantDate(SQLiteDatabase db) {
        // The caller must close the returned cursor.
        Cursor c = db.rawQuery(ARTIST_RELEVANT_DATE_REQUEST, null);
        Log.v(TAG, TAG + "jj retrieveArtistsRelevantDate cursor count " + c.getCount());
        return c;
    }

}
