/*
 * Prepares one grid block of the modular list. It finds the header and the nested list, shifts the
 * list right by half the computed item margin, adds spacing between rows and sets a three-column
 * vertical grid. All of this happens once in the constructor, so a reused holder keeps its layout
 * and only its data changes.
 */
package com.lorvator.client.modularpage.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvator.client.R;
import com.lorvator.client.modularpage.GridSpaceUpBottomItemDecorator;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.client.view.utils.LifeCycleUtils;

public class GridItemViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = GridItemViewHolder.class.getSimpleName();
    public final TextView header;
    public final RecyclerView gridView;

    public GridItemViewHolder(View itemView) {
        super(itemView);
        header = (TextView) itemView.findViewById(R.id.rv_modular_tv_header);
        gridView = (RecyclerView) itemView.findViewById(R.id.rv_modular_grid);

        // left margin of half the computed item margin
        int margin = (int) DisplayUtils.countItemMarginSize(LifeCycleUtils.ensureActivity(itemView.getContext()));
        // The margin is applied only when the nested list already has layout params, and the cast
        // requires the parent layout to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams rvParams = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
        if (rvParams != null) {
            rvParams.setMargins(margin/2, 0, 0, 0);
            gridView.setLayoutParams(rvParams);
            Log.v(TAG, TAG + " jj rvParams " + rvParams.leftMargin);
        }

        gridView.addItemDecoration(new GridSpaceUpBottomItemDecorator(itemView.getResources().getDimensionPixelOffset(R.dimen.recycler_item_spacing)));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 3, GridLayoutManager.VERTICAL, false);
        gridView.setLayoutManager(gridLayoutManager);

        gridView.setHasFixedSize(true);
        gridView.setHasFixedSize(true);

        // Keeps up to twenty off-screen item views ready, so scrolling back shows them without
        // binding again.
        gridView.setItemViewCacheSize(20);
        gridView.setDrawingCacheEnabled(true);
        gridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
}
