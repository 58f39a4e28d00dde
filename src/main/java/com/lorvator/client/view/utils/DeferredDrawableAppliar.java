/*
 * Sets a TextView's left compound drawable in two stages through the Fresco pipeline: a local
 * resource image is decoded and shown first, and only after it arrives is the image at drawableUrl
 * fetched to replace it. Both subscribers run on the UI thread executor, since they change the
 * view. Each one builds a BitmapDrawable from a copy of the bitmap and sets a target density from
 * DisplayUtils so the image is scaled against requiredDrawableWidth. It then tints the drawable
 * with SRC_IN and sets the padding.
 */
package com.lorvator.client.view.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class DeferredDrawableAppliar {

    private final static String TAG = DeferredDrawableAppliar.class.getSimpleName();
    public static final int NO_RESOURCE = -1;
    private final static String METHOD_NAME_SET_BITMAP = "setBitmap";

    private DeferredDrawableAppliar() {
    }

    /**
     * colorFilter is a primitive int boxed to Integer on the way in, so the null checks never skip
     * the tint and every drawable gets the SRC_IN filter.
     */
    public static void applyDeferred(final TextView tv, final Context appContext, final int resourceIdDefault, final String drawableUrl, int requiredDrawableWidth, int paddingDrawablePx, int colorFilter) {

        final DataSource<CloseableReference<CloseableImage>> imageSource =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithResourceId(resourceIdDefault).build(), null);

        imageSource.subscribe(initResourceSubscriber(tv, appContext, drawableUrl, requiredDrawableWidth, paddingDrawablePx, colorFilter), UiThreadImmediateExecutorService.getInstance());
    }

    private static BaseBitmapDataSubscriber initResourceSubscriber(final TextView tv, final Context appContext, final String drawableUrl,
                                                                   final int requiredDrawableWidth, final int paddingDrawablePx, final Integer colorFilter) {
        return new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                final int currentDensityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
                // Example: requiredDrawableWidth 48, a bitmap 96 px wide and a 480 dpi screen give
                // 240.
                final int targetDensity = DisplayUtils.requiredDrawableDensity(requiredDrawableWidth, bitmap.getWidth(), currentDensityDpi);

                // The bitmap handed to a BaseBitmapDataSubscriber is only valid during this
                // callback, so the drawable holds an immutable copy.
                final Bitmap ownedBitmap = bitmap.copy(bitmap.getConfig(), false);
                BitmapDrawable resourceBitmapDrawable = new BitmapDrawable(ownedBitmap);
                // This constructor is given no Resources, so the explicit target density is what
                // sets the scaling.
                resourceBitmapDrawable.setTargetDensity(targetDensity);

                if (colorFilter != null) {
                    resourceBitmapDrawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
                }

                refreshBoundsIfNeed(resourceBitmapDrawable, bitmap);
                tv.setCompoundDrawablesWithIntrinsicBounds(resourceBitmapDrawable, null, null, null);
                tv.setCompoundDrawablePadding(paddingDrawablePx);

                try {
                    // The remote fetch starts only after the resource image has loaded, so if the
                    // resource fails the URL is never tried. Any exception while starting the
                    // fetch is printed and the resource image stays.
                    if (!TextUtils.isEmpty(drawableUrl)) {
                        final DataSource<CloseableReference<CloseableImage>> imageSourceRemote =
                                Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(drawableUrl)).build(), null);
                        imageSourceRemote.subscribe(initRemoteSubscriber(tv, appContext, requiredDrawableWidth, paddingDrawablePx, colorFilter), UiThreadImmediateExecutorService.getInstance());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Leaves the TextView unchanged.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        };
    }

    /**
     * Replaces the resource drawable once the remote image decodes; on failure the resource
     * drawable stays. Unlike the resource path, it passes the app Resources to BitmapDrawable.
     */
    private static BaseBitmapDataSubscriber initRemoteSubscriber(final TextView tv, final Context appContext, final int requiredDrawableWidth, final int paddingDrawablePx, final Integer colorFilter) {
        BaseBitmapDataSubscriber baseBitmapDataSubscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                final int currentDensityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
                final int targetDensity = DisplayUtils.requiredDrawableDensity(requiredDrawableWidth, bitmap.getWidth(), currentDensityDpi);

                final Bitmap ownedBitmap = bitmap.copy(bitmap.getConfig(), false);
                BitmapDrawable remoteBitmapDrawable = new BitmapDrawable(appContext.getResources(), ownedBitmap);

                if (colorFilter != null) {
                    remoteBitmapDrawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
                }

                remoteBitmapDrawable.setTargetDensity(targetDensity);

                refreshBoundsIfNeed(remoteBitmapDrawable, bitmap);
                tv.setCompoundDrawablesWithIntrinsicBounds(remoteBitmapDrawable, null, null, null);
                tv.setCompoundDrawablePadding(paddingDrawablePx);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        };
        return baseBitmapDataSubscriber;
    }



    /**
     * Grows the bounds to the bitmap's size when either side is smaller, and never shrinks them.
     * Example: empty 0x0 bounds and a 96x64 bitmap become 0,0,96,64. A null drawable or bitmap is
     * ignored.
     */
    private static void refreshBoundsIfNeed(Drawable drawable, Bitmap bitmap) {
        if (drawable != null) {
            final Rect currentBounds = drawable.getBounds();
            if ((currentBounds != null) && (bitmap != null)) {
                if ((currentBounds.width() < bitmap.getWidth()) ||
                        (currentBounds.height() < bitmap.getHeight())) {
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
    }



}
