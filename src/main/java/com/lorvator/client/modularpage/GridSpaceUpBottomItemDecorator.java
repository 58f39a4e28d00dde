package com.lorvator.client.modularpage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the given space above and below each cell of a grid.
 */
public class GridSpaceUpBottomItemDecorator extends RecyclerView.ItemDecoration {

    private final int space;

    public GridSpaceUpBottomItemDecorator(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
        outRect.bottom = space;
    }
}
