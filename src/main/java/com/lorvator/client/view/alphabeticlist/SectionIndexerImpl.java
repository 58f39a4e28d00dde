package com.lorvator.client.view.alphabeticlist;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

/**
 * The A to Z sections of a cursor adapter's rows, by the first letter of the given column; rows
 * that start with another character go to "#".
 */
public class SectionIndexerImpl implements SectionIndexer {

    private static final String ALPHABET = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final CursorAdapter adapter;
    private final AlphabetIndexer indexer;

    public SectionIndexerImpl(Context context, CursorAdapter adapter, int columnIndex) {
        this.adapter = adapter;
        this.indexer = new AlphabetIndexer(adapter.getCursor(), columnIndex, ALPHABET);
    }

    /**
     * Takes the adapter's current cursor, after its rows changed.
     */
    public void updateIndexer() {
        indexer.setCursor(adapter.getCursor());
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return adapter.getCursor() == null ? 0 : indexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return adapter.getCursor() == null ? 0 : indexer.getSectionForPosition(position);
    }
}
