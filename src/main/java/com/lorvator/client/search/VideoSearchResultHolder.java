/*
 * Holds one search result row's preview image and title, looked up by id once when the holder is
 * created so the adapter can bind them directly through these package-visible fields.
 */
package com.lorvator.client.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvator.client.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class VideoSearchResultHolder extends RecyclerView.ViewHolder {
    public VideoSearchResultHolder(View itemView) {
        super(itemView);
        draweeView = (SimpleDraweeView) itemView.findViewById(R.id.video_item_preview_drawee);
        title = (TextView) itemView.findViewById(R.id.video_item_title);

    }

    SimpleDraweeView draweeView;
    TextView title;
}
