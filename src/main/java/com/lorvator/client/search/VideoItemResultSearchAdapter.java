/*
 * Adapter for article search results with a text header, built on HeaderRecyclerViewAdapter.
 * setArticles replaces the items and redraws the list, and each bound row shows the article's meta
 * name and post picture. A click on the row or on the picture goes to the supplied listener. The
 * picture's size is set only once Fresco reports the decoded image: the height is three quarters
 * or nine sixteenths of the screen width, and then both width and height are divided by the number
 * of items in a row.
 */
package com.lorvator.client.search;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvator.client.R;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.ArticlePackage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.List;

public class VideoItemResultSearchAdapter extends HeaderRecyclerViewAdapter<VideoSearchResultHolder, TextView, ArticlePackage, View> {

    OnItemClickListener ocItemClickListener;
    /**
     * Items per row; both image sides are divided by it, so it must not be zero.
     */
    int rowItemsAmount;
    String query;

    VideoItemResultSearchAdapter(OnItemClickListener ocItemClickListener, int elementsInARow) {
        this.ocItemClickListener = ocItemClickListener;
        this.rowItemsAmount = elementsInARow;

    }

    /**
     * Refreshes every row at once rather than reporting changes item by item.
     */
    public void setArticles(List<ArticlePackage> articles) {
        setItems(articles);
        notifyDataSetChanged();
    }
    public void setQuery(String query){
        this.query = query;
    }

    @Override
    protected VideoSearchResultHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.video_search_result_item_layout, parent, false);
        VideoSearchResultHolder holder = new VideoSearchResultHolder(view);
        return holder;
    }

    @Override
    protected VideoSearchResultHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the adapter's own header TextView instead of inflating the item
        // layout.
        VideoSearchResultHolder holderHeader = new VideoSearchResultHolder(getHeader());
        return holderHeader;
    }

    @Override
    protected void onBindHeaderViewHolder(VideoSearchResultHolder holder, int position) {
        final TextView header = getHeader();
    }


    @SuppressWarnings("CheckResult")
    @Override
    protected void onBindItemViewHolder(VideoSearchResultHolder holder, final int position) {
        final ArticlePackage article = getItem(position);
        // A tap on the row shows a toast and then forwards the article. Because the picture has
        // its own listener, a tap on the picture forwards the article without the toast.
        holder.itemView.setOnClickListener(v -> {
            Toast.makeText(holder.itemView.getContext(), "Item Clicked", Toast.LENGTH_LONG).show();
            ocItemClickListener.onItemClick(article);
        });
        holder.draweeView.setOnClickListener(v -> ocItemClickListener.onItemClick(article));
        holder.title.setText(article.getMetaName());

        // The container width is the available screen width of the activity behind the item's
        // context.
        loadImageAndAcceptDimensions(article.getPostPicture(), holder.draweeView, DisplayUtils.getAvailableScreenWidth(LifeCycleUtils
                .ensureActivity(holder.itemView.getContext())), rowItemsAmount);

    }
    /**
     * *********************image/item sizing
     */
    private void loadImageAndAcceptDimensions(String imageUri, SimpleDraweeView draweeView, final int containerWidth, final int
            itemsInContainerCount) {
        // Autoplay is off so animated images stay still, and passing the view's old controller
        // lets Fresco reuse it when a recycled row is bound again.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(false)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                        // The shape is chosen from the decoded image's width and height, so the
                        // size is only known after loading; until then the view keeps its layout
                        // size.
                        boolean is_3_4 = DisplayUtils.is3_4Ratio(DisplayUtils.imgRatio(imageInfo.getWidth
                                (), imageInfo
                                .getHeight()));
                        ViewGroup.LayoutParams draweeParams = draweeView.getLayoutParams();
                        // Example with width 1080 and 2 items per row: the 3/4 case gives 810, so
                        // 540 by 405, and the 9/16 case gives 607, so 540 by 303.
                        draweeParams.width = containerWidth;
                        if (is_3_4)
                            draweeParams.height = containerWidth * 3 / 4;
                        else
                            draweeParams.height = containerWidth * 9 / 16;

                        // Integer division truncates at each step, so small remainders are lost.
                        draweeParams.width = draweeParams.width / itemsInContainerCount;
                        draweeParams.height = draweeParams.height / itemsInContainerCount;
                        draweeView.setLayoutParams(draweeParams);
                    }
                })
                .setCallerContext(null)
                .setOldController(draweeView.getController())
                .setUri(Uri.parse(imageUri))
                .build();
        draweeView.setController(controller);

    }
}
