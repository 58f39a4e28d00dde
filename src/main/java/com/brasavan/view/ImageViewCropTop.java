package com.brasavan.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An image view that scales its image to fill the view and keeps the image's top edge: what
 * doesn't fit is cut off at the bottom or equally at both sides.
 */
public class ImageViewCropTop extends ImageView {

    public ImageViewCropTop(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float scale = Math.max((float) (r - l) / drawable.getIntrinsicWidth(),
                    (float) (b - t) / drawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(((r - l) - drawable.getIntrinsicWidth() * scale) / 2, 0);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
