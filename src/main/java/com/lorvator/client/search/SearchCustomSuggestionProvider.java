/*
 * Supplies custom search suggestions by reading the SUGGESTION_SEARCH table for rows whose text
 * contains the typed string and whose campaign package is the application's active outer campaign
 * package. The DAO's column list is copied and re-aliased so the cursor carries the columns the
 * search framework reads: an _id column, SUGGEST_COLUMN_TEXT_1 for the text and
 * SUGGEST_COLUMN_INTENT_DATA_ID for the row id. The DAO and database come from the application on
 * every query. Insert, delete, update and getType do nothing and return null or zero.
 */
package com.lorvator.client.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.SuggestionSearchDao;

import java.util.Arrays;

public class SearchCustomSuggestionProvider extends ContentProvider {

    private static final String TAG = SearchCustomSuggestionProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        // Nothing is set up here, because query fetches the DAO, session and database from the
        // application each time it runs.
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SuggestionSearchDao suggestionDao = LorvatorApplication.getSession().getSuggestionSearchDao();

        // Requires selectionArgs to be non-null and hold at least one element; the first one is
        // taken as the typed search text.
        String query = selectionArgs[0];
        Log.v(TAG, TAG + " jj cursor cursorSuggestions selectionArgs " + selectionArgs[0] + "   selection " + selection + " uri " + uri + " sortOrder " + sortOrder);

        // Only used in the log message below; the real query binds the pattern as an argument
        // instead of inlining this quoted string.
        String requestQueryStr = "'%" + query + "%'";
        // The copy is one slot longer than the DAO's columns, and the new last slot starts as null
        // until it is filled just below.
        String[] destColumns = Arrays.copyOf(suggestionDao.getAllColumns(), suggestionDao.getAllColumns().length + 1);

        // The first column is aliased to _id because suggestion cursors need that column; since
        // the alias is added before the loop, the loop's equality checks no longer match this
        // entry.
        destColumns[0] += " AS _id";
        // The id is selected once more in the extra slot so it can also carry the intent data id alias.
        destColumns[destColumns.length - 1] = SuggestionSearchDao.Properties.Id.columnName;

        // setup fake fields
        for (int i = 0; i < destColumns.length; i++) {
            String columnName = destColumns[i];
            // Only exact column names match, so each plain column is rewritten at most once, for
            // example the text column becomes "<text column> AS suggest_text_1".
            if (columnName.equals(SuggestionSearchDao.Properties.Text.columnName)) {
                destColumns[i] = columnName + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1;
            } else if (columnName.equals(SuggestionSearchDao.Properties.Id.columnName)) {
                destColumns[i] = columnName + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID;
            }
        }
        // Must not be null, since its id is the second query argument below.
        CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();



        // The LIKE argument is "%" + query + "%", so typing "ab" matches the text "cab"; any % or
        // _ in the typed text also act as wildcards. The sort order is passed straight through.
        Cursor cursorSuggestions = LorvatorApplication.getDb().query(
                "SUGGESTION_SEARCH",
                destColumns,
                " " + SuggestionSearchDao.Properties.Text.columnName + " LIKE ?"
                        + " AND " + SuggestionSearchDao.Properties.CampaignPackageId.columnName + " = ?",
                new String[]{"%" + query + "%", String.valueOf(cp.getId())},
                null, null, sortOrder);
        Log.v(TAG, TAG + " jj cursor cursorSuggestions " + cursorSuggestions.getCount() + " for query " + requestQueryStr);
        return cursorSuggestions;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update report zero
        // affected rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
