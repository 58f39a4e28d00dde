/*
 * Builds a SimpleCursorAdapter over surnames held in an in-memory MatrixCursor. It checks that
 * SectionIndexerImpl, reading column 1, maps a letter section to the first row with that letter
 * and a row back to its section, and that updateIndexer picks up a swapped cursor.
 */
package com.lorvator.client.view.alphabeticlist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.MatrixCursor;
import android.support.v4.widget.SimpleCursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionIndexerImplTest {

    /**
     * Gives each name a row whose _id is its index, since CursorAdapter needs an _id column.
     */
    private static MatrixCursor names(String... names) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "Last Name"});
        for (int i = 0; i < names.length; i++) {
            cursor.addRow(new Object[]{i, names[i]});
        }
        return cursor;
    }

    @Test
    public void sectionsFollowTheFirstLetterAndTheAdaptersNewRows() {
        Context context = RuntimeEnvironment.getApplication();
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1,
                names("Adams", "Baker", "Brown", "Clark"), new String[]{"Last Name"}, new int[]{android.R.id.text1}, 0);
        SectionIndexerImpl indexer = new SectionIndexerImpl(context, adapter, 1);
        // B is at index 2, after '#' and 'A'. The first B name, Baker, is row 1.
        int b = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('B');
        assertEquals(1, indexer.getPositionForSection(b));
        // Row 3 is Clark, so the expected section is b + 1, the index of C.
        assertEquals(b + 1, indexer.getSectionForPosition(3));

        // After the swap Baker is row 0. updateIndexer is called so that the same section now maps
        // to 0.
        adapter.swapCursor(names("Baker", "Clark"));
        indexer.updateIndexer();
        assertEquals(0, indexer.getPositionForSection(b));
    }
}
