/*
 * Binds a list of article packages into RecyclerView rows, each with a Fresco preview image, a
 * hidden title and a collapsed date label. The constructor fixes the row layout, the strip-or-grid
 * mode and an asset template taken from the page, and setData later swaps the page and list.
 * onBindViewHolder picks the picture link, works out a container width from the screen width minus
 * two margins, and starts the image load. Only when the final image arrives does the controller
 * listener size the preview, title and row from the image's aspect ratio and the template. Tapping
 * a preview posts a Bundle with the page and article id on the default EventBus.
 */
package com.lorvator.client.modularpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvator.client.R;
import com.lorvator.client.view.OverlayDrawable;
import com.lorvator.client.view.ProgressCircleDrawable;
import com.lorvator.client.view.utils.LorvatorViewUtils;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AssetTemplates;
import com.lorvator.service.model.AvailablePage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the process of {@link VideoItemHolder} creation, items bind.
 *
 */

public class VideoItemModularAdapter extends RecyclerView.Adapter< VideoItemModularAdapter.VideoItemHolder > {

    private final static String TAG = VideoItemModularAdapter.class.getSimpleName();
    private List< ArticlePackage > componentsContent;
    private LayoutInflater inflater;
    private int videoItemLayout;
    private Context ctx;
    private AvailablePage videoItemsPage;

    /**
     * Computed once from the page given to the constructor; setData replaces videoItemsPage but
     * leaves this value as it was.
     */
    private final AssetTemplates currentAssetTemplate;
    private ModularTypePreview modularTypePreview;

    /**
     * Picks which AssetTemplates sizing routine runs after an image loads; a null mode leaves the
     * aspect-ratio size from onFinalImageSet unchanged.
     */
    enum ModularTypePreview {
        STRIP, GRID,
    }

    /**
     * Caches the four views looked up once per inflated row, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    public static class VideoItemHolder extends RecyclerView.ViewHolder {

        public final ViewGroup video_item_ll;

        public final SimpleDraweeView imvVideoPreview;

        public final TextView txvItemPostDateLeft;

        public final TextView txvItemTitle;

        public VideoItemHolder( View itemView ) {
            super( itemView );

            imvVideoPreview = (SimpleDraweeView) itemView.findViewById( R.id.imvVideoPreview );

            txvItemPostDateLeft = (TextView) itemView.findViewById( R.id.txvItemPostDateLeft );

            txvItemTitle = (TextView) itemView.findViewById( R.id.txvItemTitle );

            video_item_ll = (ViewGroup) itemView.findViewById( R.id.video_item_ll );

        }
    }

    public VideoItemModularAdapter( Context ctx, AvailablePage currentInlinePage, List< ArticlePackage > componentsContent,
                                    int videoItemLayout, ModularTypePreview modularTypePreview ) {
        videoItemsPage = currentInlinePage;
        this.modularTypePreview = modularTypePreview;

        currentAssetTemplate = AssetTemplates.fetchTempplateFromPage( currentInlinePage );

        this.componentsContent = componentsContent;
        this.videoItemLayout = videoItemLayout;
        this.ctx = ctx;
        this.inflater = LayoutInflater.from( ctx );
    }

    /**
     * Stores the given references without copying them, and notifyDataSetChanged rebinds every
     * visible row, which restarts each row's image load.
     */
    public void setData( AvailablePage currentInlinePage, List< ArticlePackage > componentsContent ) {
        this.videoItemsPage = currentInlinePage;

        this.componentsContent = componentsContent;
        notifyDataSetChanged();
    }

    @Override
    public VideoItemHolder onCreateViewHolder( ViewGroup parent,
            int viewType ) {

        View viewItemVideo = inflater.inflate( videoItemLayout, parent, false );

        return new VideoItemHolder( viewItemVideo );
    }

    @Override
    public void onBindViewHolder( VideoItemHolder holder, int position ) {

        // RecyclerView passes a position in [0, getItemCount()), so this get stays within the
        // current list.
        final ArticlePackage article = componentsContent.get( position );

        String pictureUrl = resolveWithAssetClassPicture( article );

        // The title is hidden on every bind; its text and padding are still set, and the image
        // listener still sets its width.
        holder.txvItemTitle.setVisibility( View.GONE );

        String title = article.getMetaName();

        Activity activity = LifeCycleUtils.ensureActivity( ctx );
        int margin = (int) DisplayUtils.countItemMarginSize( activity );

        // Example: a 1080 px usable width and a 20 px margin give a container width of 1080 - 40 =
        // 1040.
        final int containerWidth = DisplayUtils.getAvailableScreenWidth( activity ) - ( margin * 2 );

        // Integer division: 1040 / 50 = 20 px of padding, while a 200 px container gives 4, which
        // is raised to the floor of 5.
        int paddingText = Math.max( containerWidth / 50, 5 );
        holder.txvItemTitle.setPadding( paddingText, paddingText, paddingText, paddingText );

        holder.txvItemTitle.setText( title );

        final Resources resources = ctx.getResources();

        // The lambda captures the article of this bind and is replaced on each rebind;
        // videoItemsPage is read at click time, so after setData it carries the new page.
        holder.imvVideoPreview.setOnClickListener( x -> {
            Bundle bundleArticleAvailable = new Bundle();
            bundleArticleAvailable.putSerializable( "com.lorvator.PARAM_PAGE", videoItemsPage );
            // These keys match the ones that the fragment's Bundle handler reads to open the
            // details screen.
            bundleArticleAvailable.putLong( "ArticlePackage_ID", article.getId() );

            EventBus.getDefault()
                    .post( bundleArticleAvailable );
        } );

        holder.txvItemPostDateLeft.setVisibility( View.GONE );

        // The height is zeroed and the params set again so the label takes no vertical space, and
        // the change is applied to the layout.
        holder.txvItemPostDateLeft.getLayoutParams().height = 0;
        holder.txvItemPostDateLeft.setLayoutParams( holder.txvItemPostDateLeft.getLayoutParams() );

        loadImageAndAcceptDimensions( holder, pictureUrl, holder.imvVideoPreview, containerWidth, margin );

        LorvatorViewUtils.applyScaleTypeToDraweeView( holder.imvVideoPreview, videoItemsPage );

        // Each bind builds a new hierarchy with a progress circle and overlay that starts at
        // FIT_CENTER; the listener switches it to CENTER_CROP once the final image is set.
        GenericDraweeHierarchy draweeHierarchy =
                new GenericDraweeHierarchyBuilder( resources )
                        .setProgressBarImage( new ProgressCircleDrawable() )
                        .setOverlay( new OverlayDrawable() )
                        .setActualImageScaleType( ScalingUtils.ScaleType.FIT_CENTER )
                        .build();

        holder.imvVideoPreview.setHierarchy( draweeHierarchy );
    }

    /**
     * Uses the link of the picture class named by the page's component asset class when the page
     * is non-null, the class name is non-empty, the article has that class and its link is
     * non-empty. Otherwise it falls back to getPostPicture, for example when the page has no asset
     * class.
     */
    private String resolveWithAssetClassPicture( ArticlePackage article ) {
        String pictureUrl = videoItemsPage != null && !TextUtils.isEmpty( videoItemsPage.getComponentAssetClass() ) &&
                ( videoItemsPage == null || article.findPictureClass( videoItemsPage.getComponentAssetClass() ) != null ) &&
                !TextUtils.isEmpty( article.findPictureClass( videoItemsPage.getComponentAssetClass() )
                        .getLink() ) ?
                article.findPictureClass( videoItemsPage.getComponentAssetClass() ).getLink() : article.getPostPicture();
        return pictureUrl;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null from the constructor or setData onward, or this call throws.
        return componentsContent.size();
    }

    private void loadImageAndAcceptDimensions( final VideoItemHolder holder, final String imageUri,
            final SimpleDraweeView draweeView, final int containerWidth, int margin ) {

        // The old controller of a recycled view is passed in so Fresco can reuse it, and autoplay
        // is off, so animated images do not start by themselves.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations( false )
                .setControllerListener( new BaseControllerListener< ImageInfo >() {

                    @Override
                    public void onFinalImageSet( String s,
                            ImageInfo imageInfo,
                            Animatable animatable ) {

                        // The loaded image's own width and height decide between a 4:3 and a 16:9
                        // height for the preview.
                        final boolean is_3_4 = DisplayUtils.is3_4Ratio( DisplayUtils.imgRatio( imageInfo.getWidth(), imageInfo.getHeight() ) );
                        final ViewGroup.LayoutParams draweeParams = draweeView.getLayoutParams();

                        draweeParams.width = containerWidth;
                        if ( is_3_4 ) {
                            // With a container width of 1040: 1040 * 3 / 4 = 780 px.
                            draweeParams.height = containerWidth * 3 / 4;
                        } else {
                            // With a container width of 1040: 1040 * 9 / 16 = 585 px.
                            draweeParams.height = containerWidth * 9 / 16;
                        }

                        // A template may then overwrite the ratio-based size, using the strip or
                        // grid routine chosen by the mode.
                        if ( currentAssetTemplate != null ) {
                            if ( modularTypePreview == ModularTypePreview.STRIP ) {
                                AssetTemplates.applyTemplateForParamsStrip( currentAssetTemplate, draweeParams, containerWidth, margin );
                            } else if ( modularTypePreview == ModularTypePreview.GRID ) {
                                AssetTemplates.applyTemplateForParamsGrid( currentAssetTemplate, draweeParams, containerWidth, margin );
                            }
                        }
                        else {
                            Log.w( TAG, TAG + " jj aset template is null. Accepting default portraits " );
                        }

                        final ViewGroup.LayoutParams txtTitleParams = holder.txvItemTitle.getLayoutParams();
                        // The title width follows the final image width, including any change the
                        // template made.
                        txtTitleParams.width = draweeParams.width;
                        holder.txvItemTitle.setLayoutParams( txtTitleParams );

                        final ViewGroup.LayoutParams video_item_ll_params = holder.video_item_ll.getLayoutParams();
                        // Example: an image 1040 px wide with a 20 px margin gives a row 1060 px
                        // wide.
                        video_item_ll_params.width = draweeParams.width + margin;

                        ( (GenericDraweeHierarchy) draweeView.getHierarchy() )
                                .setActualImageScaleType( ScalingUtils.ScaleType.CENTER_CROP );

                        // The drawee params are applied last, so one layout pass picks up both the
                        // width and the height set above.
                        draweeView.setLayoutParams( draweeParams );

                    }// onFinalImageSet
                } )
                .setCallerContext( null )
                .setOldController( draweeView.getController() )
                .setUri( Uri.parse( imageUri ) )
                .build();
        draweeView.setController( controller );
    }
}
