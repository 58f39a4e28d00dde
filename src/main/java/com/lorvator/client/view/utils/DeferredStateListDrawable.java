/*
 * Builds a two-state checked/unchecked StateListDrawable whose images arrive later from the Fresco
 * pipeline, with every callback run on the executor passed in. If either resource id is
 * NO_RESOURCE, both states are added at once with null drawables and each non-empty URL is fetched
 * straight into its slot. Otherwise each resource is decoded and added as a state when it arrives,
 * and only then is its URL fetched. initSubscriber puts a fetched image into the container state's
 * child array at a fixed index and reselects the current child so it is redrawn. The drawable's
 * own bounds grow to fit each bitmap.
 */
package com.lorvator.client.view.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * Two states, checked and unchecked. Indices follow addState order, and initSubscriber writes the
 * remote image to the index of its state.
 */
public class DeferredStateListDrawable extends StateListDrawable {

    private final static String TAG = DeferredStateListDrawable.class.getSimpleName();
    /**
     * Name of the DrawableContainer method that initSubscriber finds and calls by reflection to
     * read the selected child index.
     */
    private final String methodNameCurrentIndex = "getCurrentIndex";
    /**
     * Passing this for either resource id selects the branch with null placeholders.
     */
    public static final int NO_RESOURCE = -1;

    public DeferredStateListDrawable(Context appContext, int usualDrawableResourceDefault, int checkedDrawableResourceDefault, final String usualDrawableUrl, final String checkedDrawableUrl, final int requiredDrawableWidthPx, Executor defaultSerialExecutorService) {
        super();
        // Captured by the resource subscribers below; initSubscriber reads the density again when
        // its image arrives.
        final int currentDensityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
        // If only one id is NO_RESOURCE, the other resource is ignored as well and only the URLs
        // can supply images.
        if ((usualDrawableResourceDefault == NO_RESOURCE) || (checkedDrawableResourceDefault == NO_RESOURCE)) {
            // Added in this order, so the checked state is child 0 and the unchecked one is child
            // 1, the indices the fetches below write to.
            addState(new int[]{android.R.attr.state_checked}, null);
            addState(new int[]{-android.R.attr.state_checked}, null);
            if (!TextUtils.isEmpty(checkedDrawableUrl)) {
                final int indexCheckedDrawable = 0;
                final BaseBitmapDataSubscriber subscriber = initSubscriber(appContext, indexCheckedDrawable, requiredDrawableWidthPx);
                loadBitmapWithCallback(checkedDrawableUrl, subscriber, defaultSerialExecutorService);
            }
            if (!TextUtils.isEmpty(usualDrawableUrl)) {
                final int indexCheckedDrawable = 1;
                final BaseBitmapDataSubscriber subscriber = initSubscriber(appContext, indexCheckedDrawable, requiredDrawableWidthPx);
                loadBitmapWithCallback(usualDrawableUrl, subscriber, defaultSerialExecutorService);
            }

        } else {

            // Here each state is added only when its resource bitmap loads, so its index is the
            // last child's at that time. A remote fetch starts only after its resource loads, so a
            // failed resource means its URL is never tried.
            final BaseBitmapDataSubscriber subscriberChecked = new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {

                    final BitmapDrawable drawableChecked = new BitmapDrawable(appContext.getResources(), bitmap.copy(bitmap.getConfig(), false));
                    final int computedDensity = DisplayUtils.requiredDrawableDensity(requiredDrawableWidthPx, bitmap.getWidth(), currentDensityDpi);
                    drawableChecked.setTargetDensity(computedDensity);
                    // The index this child gets depends on completion order: 0 if the checked
                    // resource finishes first, 1 if the unchecked one was added before it.
                    addState(new int[]{android.R.attr.state_checked}, drawableChecked);

                    refreshBoundsIfNeed(bitmap);

                            if (!TextUtils.isEmpty(checkedDrawableUrl)) {
                                // Read right after addState in the same callback, so it is the
                                // index of the child just added.
                                final int indexCheckedDrawable = ((DrawableContainer.DrawableContainerState) getConstantState()).getChildCount() - 1;
                                final BaseBitmapDataSubscriber subscriber = initSubscriber(appContext, indexCheckedDrawable, requiredDrawableWidthPx);
                                loadBitmapWithCallback(checkedDrawableUrl, subscriber, defaultSerialExecutorService);
                            }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // The checked state is then never added and its URL is not fetched.
                    Log.i(TAG, TAG + " onFailureImpl did not load drawable from resource");
                }
            };
            // Requested before the unchecked resource, but the child indices follow completion
            // order, not request order.
            final DataSource<CloseableReference<CloseableImage>> imageSourceChecked = Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithResourceId(checkedDrawableResourceDefault).build(), null);
            imageSourceChecked.subscribe(subscriberChecked, defaultSerialExecutorService);

            final BaseBitmapDataSubscriber subscriberUsual = new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    final int computedDensity = DisplayUtils.requiredDrawableDensity(requiredDrawableWidthPx, bitmap.getWidth(), currentDensityDpi);

                    final BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bitmap.copy(bitmap.getConfig(), false));
                    drawable.setTargetDensity(computedDensity);
                    addState(new int[]{-android.R.attr.state_checked}, drawable);

                    refreshBoundsIfNeed(bitmap);

                            if (!TextUtils.isEmpty(usualDrawableUrl)) {
                                final int indexCheckedDrawable = ((DrawableContainer.DrawableContainerState) getConstantState()).getChildCount() - 1;
                                final BaseBitmapDataSubscriber subscriber = initSubscriber(appContext, indexCheckedDrawable, requiredDrawableWidthPx);
                                loadBitmapWithCallback(usualDrawableUrl, subscriber, defaultSerialExecutorService);
                            }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    Log.i(TAG, TAG + " onFailureImpl did not load drawable from resource");
                }
            };
            final DataSource<CloseableReference<CloseableImage>> imageSourceUsual = Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithResourceId(usualDrawableResourceDefault).build(), null);
            imageSourceUsual.subscribe(subscriberUsual, defaultSerialExecutorService);

        }
    }

    /**
     * Returns a subscriber that swaps the image for the child at the given index. It writes to the
     * child array instead of calling addState, so the state spec at that index stays and only its
     * drawable changes.
     */
    private BaseBitmapDataSubscriber initSubscriber(final Context appContext, final int indexSelectedUsualDrawable, final int requiredDrawableWidthPx) {
        return new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline may reuse the bitmap once this callback returns, so the drawable
                // keeps a copy.
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(appContext.getResources(), bitmap.copy(bitmap.getConfig(), false));
                // Same scaling rule as the resource images. Example: required width 48, a bitmap
                // 96 wide and 480 dpi give 240.
                final int computedDensity = DisplayUtils.requiredDrawableDensity(requiredDrawableWidthPx, bitmap.getWidth(), appContext.getResources().getDisplayMetrics().densityDpi);

                bitmapDrawable.setTargetDensity(computedDensity);

                final Drawable.ConstantState constantState = getConstantState();

                //----- the next lines is trick to add custom Drawable to StateListDrawable
                if (constantState instanceof DrawableContainer.DrawableContainerState) {
                    final DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) constantState;
                    final Drawable[] drawables = drawableContainerState.getChildren();

                    // getChildren is the backing array, which has room for more children than
                    // were added, so the state's index is within it.
                    if (drawables.length >= 2) {
                        // The index is 0 or 1 in the placeholder branch, or the child count minus
                        // one taken when the resource state was added.
                        drawables[indexSelectedUsualDrawable] = bitmapDrawable;

                        // Stays -1 if no method of that name is declared or the call throws.
                        int currIndexState = -1;
                        for (Method m : DrawableContainer.class.getDeclaredMethods()) {
                            if (m.getName().equals(methodNameCurrentIndex)) {
                                try {
                                    currIndexState = (Integer) m.invoke(DeferredStateListDrawable.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        refreshBoundsIfNeed(bitmap);

                        // DrawableContainer ignores a request to select the index already shown,
                        // so a different index is selected first to make it take up the new child.
                        // Example: current 1 selects 0, then 1; current -1 selects 0, then -1,
                        // which leaves no child shown.
                        selectDrawable(currIndexState == 0 ? 1 : 0);
                        selectDrawable(currIndexState);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // The slot keeps what it held before: a null placeholder or the resource image.
                Log.v(TAG, TAG + " onFailureImpl dataSource " + dataSource);
            }
        };
    }

    /**
     * Grows this drawable's bounds to the bitmap's size when either side is smaller; it never
     * shrinks them.
     */
    private void refreshBoundsIfNeed(Bitmap bitmap) {
        final Rect currentBounds = getBounds();
        if ((currentBounds != null) && (bitmap != null)) {
            if ((currentBounds.width() < bitmap.getWidth()) ||
                    (currentBounds.height() < bitmap.getHeight())) {
                this.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    /**
     * Parses the URL, requests the decoded image and delivers the result to the subscriber on the
     * given executor.
     */
    private void loadBitmapWithCallback(String url, BaseBitmapDataSubscriber subscriber, Executor defaultSerialExecutorService) {
        final DataSource<CloseableReference<CloseableImage>> imageSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build(), null);
        imageSource.subscribe(subscriber, defaultSerialExecutorService);
    }


}
