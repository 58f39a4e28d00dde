/*
 * Holds the header text and carousel view found in one carousel item layout, so the adapter can
 * bind them directly each time the item is reused instead of looking them up again.
 */
package com.lorvator.client.modularpage.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvator.client.R;
import com.lorvator.client.view.CarouselView;

/**
 * ViewHolder for a carousel block
 */
public class CarouselViewHolder extends RecyclerView.ViewHolder {

    public final TextView header;
    public final CarouselView carouselView;

    public CarouselViewHolder(View carouselItemViewLayout) {
        super(carouselItemViewLayout);
        header = (TextView) carouselItemViewLayout.findViewById(R.id.rv_modular_tv_header);
        carouselView = (CarouselView) carouselItemViewLayout.findViewById(R.id.rv_modular_carousel);
    }
}
