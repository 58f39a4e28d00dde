/*
 * Pads every search result by the same amount on all four sides, with the value read once from
 * resources at construction.
 */
package com.lorvator.client.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvator.client.R;

/**
 * Keeps the app's primary margin around each search result.
 */
public class SearchResultsMarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public SearchResultsMarginDecoration(Context context) {
        // Half the primary margin, so two neighbouring items together leave one full margin
        // between them.
        margin = context.getResources().getDimensionPixelSize(R.dimen.ab_margin_primary) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
