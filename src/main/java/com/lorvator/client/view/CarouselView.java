/*
 * Shows a list of ArticlePackage items as a horizontally paged image carousel. It has an optional
 * title on top, prev/next arrows over the pager and a row of bullet dots below it. setData
 * installs a VideoViewPagerAdapter, and for more than one item it reveals the arrows, builds the
 * dots and starts a Handler tick. Every PERIOD the tick moves one page, bouncing back and forth
 * between the ends. A shared direction field is flipped both by the tick and by page selection. A
 * shared isTouch flag, set by the touch overrides, pauses that movement while the user is
 * touching. Focus loss and detaching from the window cancel pending ticks.
 */
package com.lorvator.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.view.utils.LorvatorViewUtils;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class CarouselView extends LinearLayout {
    public static final String TAG = CarouselView.class.getSimpleName();
    private final ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
    private VideoViewPager videoViewPager;
    private VideoViewPagerAdapter viewPagerAdapter;
    private LinearLayout pagerIndicator;
    private TextView[] dots;
    private TextView title;
    private ScalingUtils.ScaleType scaleType;
    /**
     * Stored by the two-argument setData and handed to the adapter, where a non-null value changes
     * what a tap on an image posts.
     */
    private AvailablePage currentInlinePage;
    /**
     * True from the first event this layout sees until an up, cancel or outside event clears it;
     * while true the auto-advance tick keeps rescheduling but does not move the pager.
     */
    private boolean isTouch = false;
    private ImageView imvButtonNext;
    private ImageView imvButtonPrev;

    public CarouselView(Context context) {
        super(context);
        init();
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the fixed child order: a RelativeLayout holding the pager with both arrows overlaid
     * and centred vertically at its edges, then the dot row. setTitle later inserts the title at
     * index 0, above both.
     */
    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        RelativeLayout videoViewPagerContainer = new RelativeLayout(getContext());
        videoViewPager = new VideoViewPager(getContext());
        // Returns false so the pager still handles the gesture itself; the listener only clears
        // isTouch when the gesture ends.
        videoViewPager.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent e) {
                int action = e.getAction();
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL
                        || action == MotionEvent.ACTION_OUTSIDE) {
                    isTouch = false;
                }

                return false;
            }
        });
        videoViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Keeps the dots, arrow alpha and bounce direction in step with swipes, arrow taps
                // and automatic moves alike.
                updatePagerIndicator(position);
            }
        });

        videoViewPagerContainer.addView(videoViewPager);
        imvButtonPrev = new ImageView(getContext());
        imvButtonPrev.setImageResource(R.drawable.ic_left_arrow);
        imvButtonPrev.setOnClickListener(onClickListener);
        // Arrows start hidden and are only shown by setData when there is more than one item to
        // page through.
        imvButtonPrev.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lpButtonPrev = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpButtonPrev.addRule(RelativeLayout.CENTER_VERTICAL);
        lpButtonPrev.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoViewPagerContainer.addView(imvButtonPrev, lpButtonPrev);

        imvButtonNext = new ImageView(getContext());
        imvButtonNext.setImageResource(R.drawable.ic_right_arrow);
        imvButtonNext.setOnClickListener(onClickListener);
        imvButtonNext.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lpButtonNext = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpButtonNext.addRule(RelativeLayout.CENTER_VERTICAL);
        lpButtonNext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoViewPagerContainer.addView(imvButtonNext, lpButtonNext);

        addView(videoViewPagerContainer);
        pagerIndicator = new LinearLayout(getContext());
        pagerIndicator.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(pagerIndicator );
    }

    /**
     * Creates the title lazily on the first non-empty text and reuses it afterwards; empty or null
     * text removes it entirely, so the layout has no blank row.
     */
    public void setTitle(String titleText){
        if (!TextUtils.isEmpty(titleText)) {
            if(this.title == null){
                this.title = new TextView(getContext());
                this.title.setLayoutParams(new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.title.setGravity(Gravity.CENTER);
                this.title.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
                this.title.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.StreamMessagingThemeKeys.STREAM_NAME_COLOR));
                // Index 0 puts the title above the pager container that init added first.
                addView(this.title, 0);
            }
            this.title.setText(titleText);
        } else if(this.title != null){
            removeView(this.title);
            this.title = null;
        }
    }

    /**
     * Replaces the adapter on each call rather than updating it, so every page is rebuilt. Any
     * previous list is dropped.
     */
    public void setData(List<ArticlePackage> items){
        viewPagerAdapter = new VideoViewPagerAdapter(getContext(), items, null);
        videoViewPager.setAdapter(viewPagerAdapter);
        int count = items.size();
        // With one item there is nothing to page, so the dots are cleared and the arrows hidden.
        // No tick is started in that case.
        if (count > 1) {
            initPagerIndicator(count);
            imvButtonNext.setVisibility(View.VISIBLE);
            imvButtonPrev.setVisibility(View.VISIBLE);
            // Each call queues another tick; handleMessage removes all pending ticks before
            // posting the next, so extras collapse into one after the first tick.
            handler.sendEmptyMessageDelayed(UPDATE_CAROUSEL, PERIOD);
        } else {
            pagerIndicator.removeAllViews();
            imvButtonNext.setVisibility(View.INVISIBLE);
            imvButtonPrev.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same flow as the one-argument setData, but it also records the page the items belong to. The
     * adapter then posts a Bundle instead of the bare item on tap.
     */
    public void setData(List<ArticlePackage> items, AvailablePage currentInlinePage){
        this.currentInlinePage = currentInlinePage;
        viewPagerAdapter = new VideoViewPagerAdapter(getContext(), items, currentInlinePage);
        videoViewPager.setAdapter(viewPagerAdapter);
        int count = items.size();
        if (items.size() > 1) {
            initPagerIndicator(count);
            imvButtonNext.setVisibility(View.VISIBLE);
            imvButtonPrev.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(UPDATE_CAROUSEL, PERIOD);
        } else {
            pagerIndicator.removeAllViews();
            imvButtonNext.setVisibility(View.INVISIBLE);
            imvButtonPrev.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds one bullet TextView per item, so the dot count always matches the adapter's count.
     * The first bullet is then marked as selected.
     */
    private void initPagerIndicator(int count){
        pagerIndicator.removeAllViews();
        this.dots = new TextView[count];
        for(int i = 0; i < count; i++){
            this.dots[i] = new TextView(getContext());
            this.dots[i].setText(Html.fromHtml("&#8226;"));
            // setTextSize with a single argument uses scaled pixels, so the bullets follow the
            // user's font scale.
            this.dots[i].setTextSize(30);
            this.dots[i].setTextColor(getResources().getColor(R.color.dot_indicator));
            pagerIndicator.addView(this.dots[i]);
        }
        if(dots[0] != null){
            dots[0].setTextColor(getResources().getColor(R.color.dot_indicator_selected));
        }
        updatePagerIndicator(0);
    }

    public static final int UPDATE_CAROUSEL = 0;
    /**
     * Four seconds, expressed in milliseconds for the Handler delay.
     */
    public static final long PERIOD = TimeUnit.MILLISECONDS.convert(4, TimeUnit.SECONDS);
    /**
     * Bounce direction for auto-advance. It is reset by the tick when it reaches an end and by
     * updatePagerIndicator whenever an end page is selected.
     */
    private int direction = 1; //1 - to next; -1 - to prev;

    /**
     * Auto-advance loop. Each tick moves one page in the current direction and then always reposts
     * itself, even when skipped. It skips the move if the view is hidden, the user is touching or
     * there is no adapter. With 3 items it goes 0→1→2, then direction turns to -1, so it runs
     * 2→1→0 and direction returns to 1.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_CAROUSEL) {
                if (isShown() && !isTouch && viewPagerAdapter != null) {
                    int currentItem = videoViewPager.getCurrentItem();
                    int newIten = currentItem + direction;
                    videoViewPager.setCurrentItem(newIten);

                    final int count = viewPagerAdapter.getCount();
                    if (newIten == 0) {
                        direction = 1;
                    } else if (newIten == count - 1) {
                        direction = -1;
                    }
                }
                // Dropping every queued tick before posting one keeps a single pending tick,
                // however many setData or focus calls added extras.
                removeMessages(UPDATE_CAROUSEL);
                sendEmptyMessageDelayed(UPDATE_CAROUSEL, PERIOD);
            }
        }
    };

    /**
     * Shared by both arrows, and tells them apart by identity. Removing the pending tick first
     * means a manual step restarts the full four-second wait instead of being followed quickly by
     * an automatic move.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.removeMessages(UPDATE_CAROUSEL);
            int currentItem = videoViewPager.getCurrentItem();
            if(v == imvButtonNext){
                videoViewPager.setCurrentItem(currentItem + 1);
            } else if(v == imvButtonPrev){
                videoViewPager.setCurrentItem(currentItem - 1);
            }
            handler.sendEmptyMessageDelayed(UPDATE_CAROUSEL, PERIOD);
        }
    };

    /**
     * Dims the arrow that points past an end to half alpha and sets direction away from that end.
     * An edge reached by hand therefore makes the next automatic move head back inward. The dot
     * loop then recolours all bullets so that only the one at position stays highlighted.
     */
    private void updatePagerIndicator(int position){
        if(position == 0){
            imvButtonPrev.setAlpha(0.5f);
            imvButtonNext.setAlpha(1f);
            direction = 1;
        } else if(position == viewPagerAdapter.getCount() - 1){
            imvButtonNext.setAlpha(0.5f);
            imvButtonPrev.setAlpha(1f);
            direction = -1;
        } else {
            imvButtonPrev.setAlpha(1f);
            imvButtonNext.setAlpha(1f);
        }

        for(int i=0; i<dots.length; i++){
            dots[i].setTextColor(getResources().getColor(R.color.dot_indicator));
        }
        dots[position].setTextColor(getResources().getColor(R.color.dot_indicator_selected));
    }

    /**
     * Marks every gesture passing through as a touch so auto-advance pauses. When the gesture
     * ends, a press held longer than the long-press timeout returns true: the child gets a cancel
     * and this view's onTouchEvent receives the rest. Shorter presses are left to the default
     * handling so children still get taps and swipes.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        isTouch = true;
        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_UP)
                || (action == MotionEvent.ACTION_CANCEL)
                || (action == MotionEvent.ACTION_OUTSIDE)) {
            isTouch = false;
            final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
            // if the user is not interested in this view anymore
            // (the press was not long enough) pass the touch
            // events back to the parent. In theory the parent
            // may be interested and will check for long press.
            if ((ev.getEventTime() - ev.getDownTime()) <= longPressTimeout) {
                return super.onInterceptTouchEvent(ev);
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        final int action = event.getAction();
        // Cancel is not checked here; the interceptor and the pager's touch listener clear isTouch
        // for it.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_OUTSIDE) {
            isTouch = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Gaining focus restarts the tick and losing it removes pending ticks. The carousel
        // therefore does not page while another window, such as a dialog, has focus.
        if(hasWindowFocus) {
            handler.sendEmptyMessageDelayed(UPDATE_CAROUSEL, PERIOD);
        } else {
            handler.removeMessages(UPDATE_CAROUSEL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending ticks so the Handler stops posting moves for a view no longer in a
        // window.
        handler.removeMessages(UPDATE_CAROUSEL);
    }

    /**
     * Builds one page view per ArticlePackage: a sized thumbnail container, a title and an image
     * loaded through Fresco. The page view itself is the key object returned to the pager.
     */
    static class VideoViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;
        private final List<ArticlePackage> pages;
        private final SimpleDateFormat dateFormat;
        private Context ctx;
        private AvailablePage availablePage;

        public VideoViewPagerAdapter(Context context, List<ArticlePackage> data, AvailablePage currentPage) {
            this.ctx = context;
            this.availablePage = currentPage;
            this.layoutInflater = LayoutInflater.from(context);
            this.pages = data;
            // Formats the post date as day, full month name and year in the device locale from the
            // resource configuration.
            this.dateFormat = new SimpleDateFormat("d MMMM yyyy", context.getResources().getConfiguration().locale);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ArticlePackage articlePackage = pages.get(position);
            // Inflated without a parent and then added by hand, because the pager expects
            // instantiateItem to attach the view itself.
            final View mainLayout = layoutInflater.inflate(R.layout.video_pager_item, null);
            container.addView(mainLayout);

            ViewGroup imageLayoutContainer = (ViewGroup) mainLayout.findViewById(R.id.item_thumb_container_rl);
            TextView txvItemTitle = (TextView) mainLayout.findViewById(R.id.txvItemTitle);
            SimpleDraweeView imVideoPreview = (SimpleDraweeView)mainLayout.findViewById(R.id.imvVideoPreview);

            // Sizes the container and title from screen width before the image loads; the image's
            // own height is set later when Fresco reports its size.
            configureSingleStaticLayoutDimensions(imageLayoutContainer, imVideoPreview, txvItemTitle, articlePackage);

            //configure image view
            GenericDraweeHierarchy draweeHierarchy = new GenericDraweeHierarchyBuilder(ctx.getResources())
                    .setProgressBarImage(new ProgressCircleDrawable())
                    .setOverlay(new OverlayDrawable())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();
            imVideoPreview.setHierarchy(draweeHierarchy);
            LorvatorViewUtils.applyScaleTypeToDraweeView(imVideoPreview, availablePage);
            // A tap posts on the default EventBus. With no page set, the ArticlePackage itself is
            // posted. Otherwise a Bundle is posted holding the item id and the page under fixed
            // keys, and subscribers must read those same keys.
            imVideoPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(availablePage == null) {
                        EventBus.getDefault().post(articlePackage);
                    } else {
                        Bundle b = new Bundle();
                        b.putLong("ArticlePackage_ID", articlePackage.getId());
                        b.putSerializable("com.lorvator.PARAM_PAGE", availablePage);
                        EventBus.getDefault().post(b);
                    }
                }
            });

            String previewUri = articlePackage.getPostPicture();
            if(TextUtils.isEmpty(previewUri)){
                // An empty or null picture clears the image instead of parsing an empty URI.
                imVideoPreview.setImageURI((String)null);
            } else {
                Activity activity = LifeCycleUtils.ensureActivity(imVideoPreview.getContext());
                int windowWidth = DisplayUtils.getAvailableScreenWidth(activity);
                int margin = (int) DisplayUtils.countItemMarginSize(activity);
                // Same width as the container. For example, a 1080 px screen with 24 px margins
                // gives 1080 - 48 = 1032 px.
                int containerWidth = windowWidth - margin * 2;
                loadImageAndAcceptDimensions(previewUri, imVideoPreview, containerWidth);
            }

            TextView txvItemPostDate = (TextView)mainLayout.findViewById(R.id.txvItemPostDate);
            txvItemPostDate.setText(ctx.getString(R.string.video_post_date_patter,
                    dateFormat.format(articlePackage.getMetaTimePosted())));
            // The date text is filled in but then hidden with zero height, so it takes no space in
            // the item.
            txvItemPostDate.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams dateParams = txvItemPostDate.getLayoutParams();
            dateParams.height = 0;
            txvItemPostDate.setLayoutParams(dateParams);
            return mainLayout;
        }

        /**
         * Derives every size from the usable screen width. With containerWidth 1032 and margin 24
         * the container is 1032×774 (3:4) with 24 px side and 12 px top/bottom margins. The title
         * gets a 51 px text size, max(20, 5) = 20 px padding and a height of (1032/16)*3 = 64*3 =
         * 192.
         */
        private void configureSingleStaticLayoutDimensions(ViewGroup thumbContainer, SimpleDraweeView imageView, TextView titleView, ArticlePackage item){
            ViewGroup.MarginLayoutParams  itemLayoutParams = (ViewGroup.MarginLayoutParams) thumbContainer.getLayoutParams();

            Activity activity = LifeCycleUtils.ensureActivity(imageView.getContext());
            int windowWidth = DisplayUtils.getAvailableScreenWidth(activity);
            int margin = (int) DisplayUtils.countItemMarginSize(activity);
            int containerWidth = windowWidth - margin * 2;

            itemLayoutParams.width = containerWidth;
            itemLayoutParams.height = containerWidth * 3 / 4;
            itemLayoutParams.leftMargin = margin;
            itemLayoutParams.rightMargin = margin;
            itemLayoutParams.topMargin = margin/2;
            itemLayoutParams.bottomMargin = margin/2;
            thumbContainer.setLayoutParams(itemLayoutParams);

            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.NORMAL));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, containerWidth / 20);
            titleView.setText(item.getMetaName());
            // The floor of 5 px keeps some padding on very narrow screens, where width/50 would
            // round down to almost nothing.
            int paddingText = Math.max(containerWidth / 50, 5);
            titleView.setPadding(paddingText, paddingText, paddingText, paddingText);

            ViewGroup.MarginLayoutParams title2LayoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            title2LayoutParams.width = containerWidth;
            title2LayoutParams.height = (containerWidth / 16) * 3;
            titleView.setLayoutParams(title2LayoutParams);
        }

        /**
         * Loads the URI without autoplaying animations, and reuses the view's previous controller
         * so rebinding does not pile up controllers. Once the final image arrives, the drawee's
         * height is fitted to the image's shape: 3/4 of the width for a 3:4 image, otherwise 9/16.
         * With width 1032 that gives 774 or 580 px.
         */
        private void loadImageAndAcceptDimensions(String imageUri, final SimpleDraweeView draweeView, final int containerWidth) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(false)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    boolean is_3_4 = DisplayUtils.is3_4Ratio(DisplayUtils.imgRatio(imageInfo.getWidth(), imageInfo.getHeight()));

                    ViewGroup.LayoutParams draweeParams = draweeView.getLayoutParams();
                    draweeParams.width = containerWidth;
                    if (is_3_4) {
                        draweeParams.height = containerWidth * 3 / 4;
                    } else {
                        draweeParams.height = containerWidth * 9 / 16;
                    }
                    draweeView.setLayoutParams(draweeParams);
                }
            })
                    .setCallerContext(null)
                    .setOldController(draweeView.getController())
                    .setUri(Uri.parse(imageUri))
                    .build();
            draweeView.setController(controller);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view returned by instantiateItem, which is also the key the
            // pager passes back here.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on a data change, so it
            // destroys and rebuilds all pages instead of keeping stale views.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * A ViewPager whose height is always three quarters of its given width, matching the 3:4
     * thumbnail containers in the adapter.
     */
    private static class VideoViewPager extends ViewPager {

        public VideoViewPager(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // With a 1080 px width spec this gives 1080*3/4 = 810 px.
            int height = (width * 3 /4);//calculate maxHeight;

            //Now super() has to work out its size to be same as ours, so it will call its child views to measure themselves
            // with this size limit (passed in as the parameter values)
            // the children will then draw themselves at whatever size they choose - up to this maximum size.
            super.onMeasure(width, height);
            // Overrides whatever super settled on, so the pager's size is always width by 3/4
            // width.
            setMeasuredDimension(width, height);

            int measuredWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            int measuredHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);

            // Each child is remeasured at exactly the pager's final size, so all pages fill the
            // same 3:4 box.
            for(int i=0; i<getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(measuredWidth, measuredHeight);
            }
        }
    }
}
