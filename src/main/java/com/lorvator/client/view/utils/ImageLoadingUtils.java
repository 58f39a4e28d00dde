/*
 * Fetches a remote image through the Fresco pipeline and, when the target view is a CheckBox,
 * turns the decoded bitmap into a tinted, fixed-size button drawable. The fetch is asynchronous:
 * the subscriber runs on the UI thread once the pipeline finishes, and it holds the image
 * reference only until its finally block closes it. After subscribing, the same request is issued
 * again against the disk-cache level, and anything already available there is only logged and then
 * released.
 */
package com.lorvator.client.view.utils;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoadingUtils {

    private static final String TAG = ImageLoadingUtils.class.toString();

    private ImageLoadingUtils() {

    }

    /**
     * Returns at once for a null or empty imageNormal; otherwise the view is updated later from
     * the subscriber, not before this method returns. width and height set the final pixel size of
     * the button drawable, separately from the 1000 by 1000 decode hint.
     */
    public static void loadImagesModular(final View view, final String imageNormal, String imageSelected,
                                         final int width, final int height) {
        if(!TextUtils.isEmpty(imageSelected)) {
            new StateListDrawable();
        }

        if(TextUtils.isEmpty(imageNormal)) {
            return;
        } else {

            Uri uri = Uri.parse(imageNormal);
            // FULL_FETCH lets the pipeline go to the network when no cache holds the image;
            // ResizeOptions lets the decoder downsample large sources toward 1000 by 1000 before
            // the final scale to width by height.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setProgressiveRenderingEnabled(false)
                    .setResizeOptions(new ResizeOptions(1000, 1000))
                    .build();


            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
            // UiThreadImmediateExecutorService delivers the callbacks on the main thread, running
            // them inline when already there, which the setButtonDrawable call below requires.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // Intermediate results are ignored; only the finished result is turned into a
                    // drawable.
                    if (dataSource.isFinished()) {

                        CloseableReference<CloseableImage> imageRef = dataSource.getResult();
                        try {
                        // The cast expects a static decoded image, and the underlying bitmap
                        // belongs to the pipeline, so it is used only while imageRef is still
                        // open.
                        Bitmap bitmap = ((CloseableStaticBitmap) imageRef.get()).getUnderlyingBitmap();

                        if(bitmap != null) {
                            if(view instanceof CheckBox) {
                                CheckBox check = (CheckBox) view;

                                // Scales to exactly width by height with filtering off, so pixels
                                // are sampled rather than smoothed; a width or height of zero or
                                // less makes createScaledBitmap throw.
                                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, width, height, false);

                                BitmapDrawable bDrawable = new BitmapDrawable(view.getResources(), bmp);
                                bDrawable.setBounds(0, 0, width, height);

                                check.getButtonDrawable().getColorFilter();

                                // SRC_ATOP paints the constant color only where the bitmap has
                                // coverage and keeps each pixel's alpha, so the icon's shape
                                // survives as one flat color.
                                bDrawable.setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);

                                check.setButtonDrawable(bDrawable);
                                Log.v(TAG, TAG + " jj onNewResultImpl" +
                                        " result w " + bitmap.getWidth() + " h " + bitmap.getHeight() +
                                        " drawable bounds " + bDrawable.getBounds() +
                                        " width " + width + " height " + height + " imageNormal url " + imageNormal);

                            }

                        }
                        } finally {
                            // Releasing the reference lets the pipeline evict or reuse its bitmap;
                            // it runs even if the drawable code above throws.
                            CloseableReference.closeSafely(imageRef);
                        }

                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }
            }, UiThreadImmediateExecutorService.getInstance());


            // probe the disk cache for an already decoded bitmap; the result is only logged
            Supplier<DataSource<CloseableReference<CloseableImage>>> dataSource2 = Fresco.getImagePipeline().getDataSourceSupplier(request, null, ImageRequest.RequestLevel.DISK_CACHE);
            // DISK_CACHE as the lowest permitted level means this data source never goes to the
            // network.
            DataSource<CloseableReference<CloseableImage>> supplierRef = dataSource2.get();
            // The check runs right after get(), so only a result that is already available
            // synchronously is read; otherwise nothing is logged.
            if (supplierRef.isFinished()) {
                CloseableReference<CloseableImage> ref = supplierRef.getResult();

                if (ref != null) {

                    CloseableImage image = ref.get();

                    if (image instanceof CloseableBitmap) {
                        Log.v(TAG, TAG + " jj getUnderlyingBitmap " + ((CloseableBitmap) image).getUnderlyingBitmap() );
                    }
                    CloseableReference.closeSafely(ref);

                }
            }
            // Closing the data source releases it whether or not it finished, cancelling any read
            // still pending.
            supplierRef.close();
        }
    }



}
