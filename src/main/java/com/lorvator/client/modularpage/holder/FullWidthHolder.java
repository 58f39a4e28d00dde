package com.lorvator.client.modularpage.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * This is a {@link RecyclerView.ViewHolder} for a block that spans the full width of the list.
 */
public class FullWidthHolder extends RecyclerView.ViewHolder {

    /**
     * Adds no view lookups; the whole itemView is the block.
     */
    public FullWidthHolder(View itemView) {
        super(itemView);
    }
}
