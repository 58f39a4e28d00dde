/*
 * Binds a mixed list into rows of three layouts: a lone ArticlePackage, a two-slot ArticlePackage
 * array shown side by side, or a List of ArticlePackage shown in a CarouselView. getItemViewType
 * picks the layout from each item's runtime type, and getView hands off to a per-layout builder
 * that inflates a view when none is recycled, caches its children in a ViewHolder tag and resizes
 * them on each bind. Sizes come from the available screen width minus item margins. Fresco image
 * loads then reset the image view's height to a 3:4 or 16:9 shape once the picture's dimensions
 * are known. Tapping an image posts its tagged ArticlePackage to the default EventBus, and no rows
 * appear until setData supplies a list.
 */
package com.lorvator.client.videostream;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvator.client.R;
import com.lorvator.client.view.CarouselView;
import com.lorvator.client.view.OverlayDrawable;
import com.lorvator.client.view.ProgressCircleDrawable;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class VideoStreamAdapter extends BaseAdapter {

    public static final String TAG = VideoStreamAdapter.class.getSimpleName();
    private final Context ctx;
    /**
     * Kept so that every carousel row can be handed the page alongside its items; its component
     * data map also supplies the two group titles.
     */
    private AvailablePage availablePage;

    /**
     * Each element must be an ArticlePackage, a List of ArticlePackage, or an ArticlePackage[] of
     * length two; any element that is not an ArticlePackage or a List is treated as PAIR and cast
     * to an array.
     */
    private List<Object> items;
    private final LayoutInflater layoutInflater;
    /**
     * View type ids must stay within 0 to 2, since getViewTypeCount reports 3 and the list
     * recycler indexes its scrap views by these values.
     */
    public static final int SINGLE = 0;
    public static final int PAIR = 1;
    public static final int CAROUSEL = 2;
    /**
     * Four seconds expressed in milliseconds, that is 4000.
     */
    public static final long PERIOD = TimeUnit.MILLISECONDS.convert(4, TimeUnit.SECONDS);
    final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");
    /**
     * One listener serves every image view; the tag it posts is reset to the bound ArticlePackage
     * on each bind, so a recycled view posts its current item rather than an earlier one.
     */
    private View.OnClickListener clickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(view.getTag());
                }
            };

    /**
     * Both titles are null when the page has no component data map or lacks the key; a non-String
     * value under either key fails the cast in the constructor.
     */
    private final String carouselViewTitle;
    private final String singleViewTitle;
    private boolean isCategoryPage;

    /**
     * Titles are read once here, so later changes to the page's component data map do not reach
     * this adapter.
     */
    public VideoStreamAdapter(Context context, AvailablePage availablePage, boolean isCategoryPAge) {
        this.ctx = context;
        this.availablePage = availablePage;
        layoutInflater = LayoutInflater.from(ctx);
        isCategoryPage = isCategoryPAge;
        Map componentDataMap = availablePage.getComponentDataMap();
        carouselViewTitle = componentDataMap != null ? (String) componentDataMap.get("carouselTitle") : null;

        singleViewTitle = componentDataMap != null ? (String) componentDataMap.get("singleWidthListTitle") : null;


    }

    @Override
    public int getCount() {
        // Reports zero before setData is called or after it is given null, so getItem is never
        // reached while items is null.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when setData reorders or replaces
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case SINGLE:
                ArticlePackage articlePack = (ArticlePackage) getItem(position);
                convertView = getSingleView(convertView, articlePack);
                // The first row gets -1, which differs from SINGLE, so a leading single row can
                // show the group title.
                int previousViewType = position != 0 ? getItemViewType(position - 1) : -1;

                TextView txvGroupTitle = (TextView) convertView.findViewById(R.id.txvGroupTitle);
                // The title marks only the start of a run of single rows: for types CAROUSEL,
                // SINGLE, SINGLE it shows on position 1 and not on position 2, and it never shows
                // on category pages or when the title is empty.
                if (!isCategoryPage && previousViewType != SINGLE && !TextUtils.isEmpty(singleViewTitle)) {
                    txvGroupTitle.setVisibility(View.VISIBLE);
                    txvGroupTitle.setText(singleViewTitle);
                } else {
                    // Hiding must be explicit because a recycled single row may still have the
                    // title visible from its previous position.
                    txvGroupTitle.setVisibility(View.GONE);
                }

                break;
            case PAIR:
                ArticlePackage[] pagerItems = (ArticlePackage[]) getItem(position);
                convertView = getPairView(convertView, pagerItems);
                break;
            case CAROUSEL:
                List<ArticlePackage> carouselItems = (List<ArticlePackage>) getItem(position);
                convertView = getCarouselView(convertView, carouselItems);
                break;
            default:
                break;

        }

        return convertView;
    }

    /**
     * Reuses convertView only when getView matched it to SINGLE, so its tag is a ViewHolder filled
     * by the single layout.
     */
    private View getSingleView(View convertView, ArticlePackage articlePack) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.video_single, null);

            SimpleDraweeView postImageLeft = (SimpleDraweeView) convertView.findViewById(R.id.imvVideoPreview);
            Resources resources = ctx.getResources();
            // The hierarchy is built once per inflated view: a progress drawable shows while
            // loading, an overlay sits on top, and the picture is fitted inside without cropping.
            GenericDraweeHierarchy draweeHierarchy =
                    new GenericDraweeHierarchyBuilder(resources)
                            .setProgressBarImage(new ProgressCircleDrawable())
                            .setOverlay(new OverlayDrawable())
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            postImageLeft.setHierarchy(draweeHierarchy);

            holder = new ViewHolder();
            holder.imageViewLeft = postImageLeft;
            holder.leftThumbContainer = (ViewGroup) convertView.findViewById(R.id.item_thumb_container_rl);
            holder.txvItemTitleLeft = (TextView) convertView.findViewById(R.id.txvItemTitle);
            holder.txvItemPostDateLeft = (TextView) convertView.findViewById(R.id.txvItemPostDateLeft);
            convertView.setTag(holder);
            postImageLeft.setOnClickListener(clickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // The click listener posts this tag, so it must be refreshed on every bind.
        holder.imageViewLeft.setTag(articlePack);

        holder.txvItemTitleLeft.setText(articlePack.getMetaName());
        // The date label is hidden and collapsed to zero height; setLayoutParams is called again
        // so the changed height is applied.
        holder.txvItemPostDateLeft.setVisibility(View.INVISIBLE);
        holder.txvItemPostDateLeft.getLayoutParams().height = 0;
        holder.txvItemPostDateLeft.setLayoutParams(holder.txvItemPostDateLeft.getLayoutParams());


        Activity activity =
                LifeCycleUtils.ensureActivity(holder.imageViewLeft.getContext());
        int margin = (int) DisplayUtils.countItemMarginSize(activity);
        // The container spans the screen less one margin at each side; for example, a width of
        // 1080 and a margin of 24 give 1032.
        int containerWidth = DisplayUtils.getAvailableScreenWidth(activity) - 2 * margin;

        // Runs on every bind, like the paired layout, so recycled single rows always get current
        // sizes.
        configureSingleStaticLayoutDimensions(holder, articlePack);
        // Clearing the URI stops a recycled row from keeping the previous item's picture when this
        // item has none.
        if (TextUtils.isEmpty(articlePack.getPostPicture())) {
            holder.imageViewLeft.setImageURI((String) null);
        } else {
            loadImageAndAcceptDimensions(articlePack.getPostPicture(),
                    holder.imageViewLeft,
                    containerWidth);
        }


        return convertView;
    }

    /**
     * Sizes the thumbnail container and title from the screen width. With a container width of
     * 1032 and a margin of 24: the height is 774, the side margins are 24, the top and bottom
     * margins are 12, the text size is 51 px, the padding is 20 and the title height is 192.
     */
    private void configureSingleStaticLayoutDimensions(ViewHolder holder, ArticlePackage item) {
        //keep aspect ratio image, setup text size and positions
        ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) holder.leftThumbContainer.getLayoutParams();
        Activity activity = LifeCycleUtils.ensureActivity(holder.imageViewLeft.getContext());
        int windowWidth = DisplayUtils.getAvailableScreenWidth(activity);
        int margin = (int) DisplayUtils.countItemMarginSize(activity);
        int containerWidth = windowWidth - margin * 2;

        itemLayoutParams.width = containerWidth;

        // A fixed 3:4 box that doesn't depend on the picture; the image view inside it is resized
        // separately once the image loads.
        itemLayoutParams.height = 3 * containerWidth / 4;
        itemLayoutParams.leftMargin = margin;
        itemLayoutParams.rightMargin = margin;
        itemLayoutParams.topMargin = margin / 2;
        itemLayoutParams.bottomMargin = margin / 2;
        holder.leftThumbContainer.setLayoutParams(itemLayoutParams);

        TextView leftTvTitle = holder.txvItemTitleLeft;
        leftTvTitle.setGravity(Gravity.CENTER_VERTICAL);

        // Resets the style to normal while keeping the family, in case a recycled view was styled
        // otherwise.
        leftTvTitle.setTypeface(Typeface.create(leftTvTitle.getTypeface(), Typeface.NORMAL));
        leftTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, containerWidth / 20);
        leftTvTitle.setText(item.getMetaName());
        // The padding scales with width but never falls below 5 px.
        int paddingText = Math.max(containerWidth / 50, 5);
        leftTvTitle.setPadding(paddingText, paddingText, paddingText, paddingText);

        ViewGroup.MarginLayoutParams title2LayoutParams = (ViewGroup.MarginLayoutParams) leftTvTitle.getLayoutParams();
        title2LayoutParams.width = containerWidth;
        // Dividing before multiplying truncates first: 1032 / 16 is 64, giving 192 rather than
        // 193.5.
        title2LayoutParams.height = containerWidth / 16 * 3;
        leftTvTitle.setLayoutParams(title2LayoutParams);
    }

    /**
     * Builds a Fresco controller that loads the URI without auto-playing animations, reusing the
     * view's existing controller. When the final image arrives, the listener fixes the view's
     * width to containerWidth and picks its height from the image's aspect.
     */
    private void loadImageAndAcceptDimensions(String imageUri, final SimpleDraweeView draweeView,
                                              final int containerWidth) {
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder)
                Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(false);
        AbstractDraweeController draweeController = builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                boolean is_3_4 =
                        DisplayUtils.is3_4Ratio(DisplayUtils.imgRatio(
                                imageInfo.getWidth(), imageInfo.getHeight()));

                ViewGroup.LayoutParams draweeParams = draweeView.getLayoutParams();
                draweeParams.width = containerWidth;
                // With containerWidth 1032, a 3:4 image gets a height of 774; any other ratio gets
                // 9 * 1032 / 16, which is 580 after integer division.
                if (is_3_4) {

                    draweeParams.height = 3 * containerWidth / 4;

                } else {
                    draweeParams.height = 9 * containerWidth / 16;
                }
                draweeView.setLayoutParams(draweeParams);
            }

        })
                .setCallerContext(null)
                .setOldController(draweeView.getController())
                .setUri(Uri.parse(imageUri))
                .build();
        // Attaching the controller starts the load; the listener runs later, on the final image,
        // so the view keeps its previous size until then.
        draweeView.setController(draweeController);
    }

    /**
     * items[0] must be non-null; items[1] may be null, in which case the right side is hidden.
     */
    private View getPairView(View convertView, ArticlePackage[] items) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.video_pair, null);
            holder = new ViewHolder();


            holder.imageViewLeft = (SimpleDraweeView) convertView.findViewById(R.id.postImageLeft);
            holder.leftThumbContainer = (ViewGroup) convertView.findViewById(R.id.left_image_thumb_container_rl);
            Resources ctxResources = ctx.getResources();
            holder.
                    txvItemTitleLeft = (TextView) convertView.findViewById(R.id.txvItemTitleLeft);

            holder.imageViewRight = (SimpleDraweeView) convertView.findViewById(R.id.postImageRight);
            holder.rightThumbContainer = (ViewGroup) convertView.findViewById(R.id.right_image_thumb_container_rl);
            holder.
                    txvItemTitleRight = (TextView) convertView.findViewById(R.id.txvItemTitleRight);

            // Dimensions are applied when the pair view is inflated and again when it is recycled,
            // using the current items. The right side is sized only if the pair has a second item.
            configurePairedStaticLayoutDimensions(holder, items);

            // Both image views share the click listener and get the same hierarchy setup as single
            // rows, one hierarchy instance per view.
            holder.imageViewLeft.setOnClickListener(clickListener);
            GenericDraweeHierarchy draweeHierarchyLeft =
                    new GenericDraweeHierarchyBuilder(ctxResources)
                            .setProgressBarImage(new ProgressCircleDrawable())
                            .setOverlay(new OverlayDrawable())
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            holder.imageViewLeft.setHierarchy(draweeHierarchyLeft);


            holder.imageViewRight.setOnClickListener(clickListener);
            GenericDraweeHierarchy draweeHierarchyRight =
                    new GenericDraweeHierarchyBuilder(ctx.getResources())
                            .setProgressBarImage(new ProgressCircleDrawable())
                            .setOverlay(new OverlayDrawable())
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            holder.imageViewRight.setHierarchy(draweeHierarchyRight);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            // Recycled pair rows are resized for the current items, because the right side's
            // presence may differ from the previous bind.
            configurePairedStaticLayoutDimensions(holder, items);

        }

        Activity activity =
                LifeCycleUtils.ensureActivity(holder.imageViewLeft.getContext());
        int margin = (int) DisplayUtils.countItemMarginSize(activity);
        // Two columns share the width less three margins, one outside each column and two half
        // margins between them; 1080 and 24 give (1080 - 72) / 2 = 504.
        int containerWidth = (DisplayUtils.getAvailableScreenWidth(activity) - 3 * margin) / 2;

        holder.imageViewLeft.setTag(items[0]);
        String leftImageUriStr = items[0].getPostPicture();
        holder.txvItemTitleLeft.setText(items[0].getMetaName());

        // Visibility is restored here because a recycled pair may have hidden its right side on an
        // earlier bind.
        if (items[1] != null) {
            holder.imageViewRight.setVisibility(View.VISIBLE);
            holder.txvItemTitleRight.setVisibility(View.VISIBLE);
            holder.rightThumbContainer.setVisibility(View.VISIBLE);

            holder.imageViewRight.setTag(items[1]);
            String rightImageUriStr = items[1].getPostPicture();
            if (TextUtils.isEmpty(rightImageUriStr)) {
                holder.imageViewRight.setImageURI((String) null);
            } else {
                loadImageAndAcceptDimensions(rightImageUriStr, holder.imageViewRight, containerWidth
                );

            }

            holder.txvItemTitleRight.setText(items[1].getMetaName());

        } else {
            holder.imageViewRight.setVisibility(View.GONE);
            holder.txvItemTitleRight.setVisibility(View.GONE);
            holder.rightThumbContainer.setVisibility(View.GONE);
        }

        // An empty left picture clears the view, just as an empty right picture does.
        if (TextUtils.isEmpty(leftImageUriStr)) {
            holder.imageViewLeft.setImageURI((String) null);
        } else {
            loadImageAndAcceptDimensions(leftImageUriStr, holder.imageViewLeft, containerWidth);


        }


        return convertView;
    }

    /**
     * Gives each column a 3:4 box with an outer margin of a full margin and an inner margin of
     * half, so the two halves form one gap. With a width of 504 the height is 378, the text size
     * is 504 / 14 = 36 px, the title height is 31 * 3 = 93 and the side padding is 10.
     */
    private void configurePairedStaticLayoutDimensions(ViewHolder holder,
                                                       ArticlePackage[] items) {
        //keep aspect ratio image, setup text size and positions
        ViewGroup.MarginLayoutParams leftLayoutParams = (ViewGroup.MarginLayoutParams) holder.leftThumbContainer.getLayoutParams();
        Activity activity = LifeCycleUtils.ensureActivity(holder.imageViewLeft.getContext());
        int windowWidth = DisplayUtils.getAvailableScreenWidth(activity);
        int margin = (int) DisplayUtils.countItemMarginSize(activity);
        int containerWidth = (windowWidth - 3 * margin) / 2;

        leftLayoutParams.width = containerWidth;
        leftLayoutParams.height = 3 * containerWidth / 4;
        leftLayoutParams.leftMargin = margin;
        leftLayoutParams.topMargin = margin / 2;
        leftLayoutParams.rightMargin = margin / 2;
        leftLayoutParams.bottomMargin = margin / 2;
        holder.leftThumbContainer.setLayoutParams(leftLayoutParams);

        TextView leftTvTitle = holder.txvItemTitleLeft;
        leftTvTitle.setGravity(Gravity.CENTER_VERTICAL);

        leftTvTitle.setTypeface(Typeface.create(leftTvTitle.getTypeface(), Typeface.NORMAL));
        leftTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, containerWidth / 14);
        leftTvTitle.setText(items[0].getMetaName());

        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) leftTvTitle.getLayoutParams();
        titleLayoutParams.width = containerWidth;
        titleLayoutParams.height = containerWidth / 16 * 3;
        leftTvTitle.setLayoutParams(titleLayoutParams);
        int paddingText = Math.max(containerWidth / 50, 5);
        leftTvTitle.setPadding(paddingText, 0, paddingText, 0);

        // The right column is sized only when a second item exists; otherwise its views keep their
        // old parameters while getPairView hides them.
        if (items[1] != null) {
            ViewGroup.MarginLayoutParams rightLayoutParams = (ViewGroup.MarginLayoutParams) holder.rightThumbContainer.getLayoutParams();
            rightLayoutParams.width = containerWidth;
            rightLayoutParams.height = 3 * containerWidth / 4;
            rightLayoutParams.leftMargin = margin / 2;
            rightLayoutParams.topMargin = margin / 2;
            rightLayoutParams.rightMargin = margin;
            rightLayoutParams.bottomMargin = margin / 2;
            holder.rightThumbContainer.setLayoutParams(rightLayoutParams);
            TextView rightTvTitle = holder.txvItemTitleRight;
            rightTvTitle.setGravity(Gravity.CENTER_VERTICAL);

            rightTvTitle.setTypeface(Typeface.create(rightTvTitle.getTypeface(), Typeface.NORMAL));
            rightTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, containerWidth / 14);
            rightTvTitle.setText(items[1].getMetaName());
            ViewGroup.MarginLayoutParams rightTvLayoutParams = (ViewGroup.MarginLayoutParams) rightTvTitle.getLayoutParams();
            rightTvLayoutParams.width = containerWidth;
            rightTvLayoutParams.height = containerWidth / 16 * 3;
            rightTvTitle.setLayoutParams(rightTvLayoutParams);
            rightTvTitle.setPadding(paddingText, 0, paddingText, 0);

        }

    }

    /**
     * Carousel rows are built in code rather than inflated, and their ViewHolder holds only the
     * CarouselView.
     */
    @NonNull
    private View getCarouselView(View convertView, List<ArticlePackage> items) {
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            CarouselView carouselView = new CarouselView(ctx);
            convertView = carouselView;
            holder.carouselView = carouselView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // setTitle is not called on category pages.
        if (!isCategoryPage) {
            holder.carouselView.setTitle(carouselViewTitle);
        }
        // Items and page are passed on each bind, so a recycled carousel shows the current list.
        holder.carouselView.setData(items, availablePage);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        // The type comes only from the item's class: an ArticlePackage gives SINGLE, any List
        // gives CAROUSEL, and everything else gives PAIR.
        return obj instanceof ArticlePackage ? SINGLE : (obj instanceof List ? CAROUSEL : PAIR);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three type constants, which must stay below this count.
        return 3;
    }

    /**
     * Stores the caller's list by reference, then triggers a rebind; later edits to that list need
     * another notifyDataSetChanged to show.
     */
    public void setData(List<Object> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    /**
     * One holder class serves all three layouts. Single rows fill the left fields and the date
     * label, pair rows fill the left and right fields, and carousel rows fill only carouselView.
     */
    static class ViewHolder {


        TextView txvItemPostDateLeft;
        SimpleDraweeView imageViewLeft;
        TextView txvItemTitleLeft;
        SimpleDraweeView imageViewRight;
        CarouselView carouselView;
        private TextView txvItemTitleRight;

        private ViewGroup leftThumbContainer;
        private ViewGroup rightThumbContainer;

    }

}
