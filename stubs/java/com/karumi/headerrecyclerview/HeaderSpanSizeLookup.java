/*
 * Replacement for karumi's HeaderRecyclerView span lookup (com.karumi.headerrecyclerview): in a
 * grid, the header takes the full width and each item one span.
 */
package com.karumi.headerrecyclerview;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderRecyclerViewAdapter<?, ?, ?, ?> adapter;
    private final GridLayoutManager layoutManager;

    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter<?, ?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
    }
}
