/*
 * Holds the header and a nested list for one strip block, set up once in the constructor. The list
 * gets a horizontal linear layout, a fixed size, a twenty-view item cache and a high-quality
 * drawing cache, so scrolling along the strip reuses views.
 */
package com.lorvator.client.modularpage.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvator.client.R;

public class StripViewHolder extends RecyclerView.ViewHolder {

    public final TextView header;
    public final RecyclerView stripView;

    public StripViewHolder(View itemView) {
        super(itemView);
        header = (TextView) itemView.findViewById(R.id.rv_modular_tv_header);
        stripView = (RecyclerView) itemView.findViewById(R.id.rv_modular_strip);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        stripView.setLayoutManager(linearLayoutManager);

        stripView.setHasFixedSize(true);
        stripView.setItemViewCacheSize(20);
        stripView.setDrawingCacheEnabled(true);
        stripView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
}
