/*
 * Derives sizes from the screen: one margin unit is a 64th of the display width, and toolbar
 * margins and modular drawable widths are three units each. requiredDrawableDensity gives the
 * target density that fits a bitmap to a wanted width. The remaining methods compute image ratios,
 * the visible window height, a quad-HD check and TV detection.
 */
package com.lorvator.client.view.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.CheckBox;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.Constants;

public class DisplayUtils {

    private final static String TAG = DisplayUtils.class.getSimpleName();
    private final static boolean DEBUGGABLE = false;

    private DisplayUtils() {
        // restrict instantiation
    }

    public static int getAvailableScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static float countItemMarginSize(Activity activity) {
        // Example: a 1080 px wide display gives 16.875.
        float marginPx = getAvailableScreenWidth(activity) / 64F;
        return marginPx;
    }

    public static int modularToolbarItemMarginRight(Activity activity) {
        // The cast comes before the multiplication: 16.875 becomes 16, so the result is 48, while
        // modularDrawableWidth gives (int) 50.625 = 50.
        final int margin = (int) countItemMarginSize(activity) * 3;
        return margin;
    }

    public static int modularDrawableWidth(Activity activity) {
        final int modularDrawableWidth = (int)(countItemMarginSize(activity) * 3F);
        return modularDrawableWidth;
    }

    public static int requiredDrawableDensity(int requiredDrawableWidth, int bitmapWidth, int currentDensityDpi) {
        // Computed in double and truncated: required 48, bitmap 96 and 480 dpi give 240. A zero
        // bitmapWidth with a positive required width gives infinity, which the cast turns into
        // Integer.MAX_VALUE.
        final int requiredDensity = (int) (1D * requiredDrawableWidth / bitmapWidth * currentDensityDpi);
        return requiredDensity;
    }

    public static void setCheckBoxPadding(Activity activity, CheckBox checkBox) {
        if ((checkBox != null) && (activity != null)) {
            // Only the left padding changes, to one margin unit; null arguments do nothing.
            checkBox.setPadding((int) countItemMarginSize(activity), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
        }
    }

    public static float imgRatio(int width, int height) {
        final float imgRatio = 1F * width / height;
        return imgRatio;
    }

    public static boolean is3_4Ratio(float imgRatio) {
        // Ratios below 16/9 give true, so 4:3 (1.333) is true. 1920x1080 rounds to exactly this
        // float and is false, as is NaN, which Float.compare places above every number.
        final float bound = 1.7777778F;
        return (Float.compare(imgRatio, bound) < 0);
    }

    public static int getAvailableScreenHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.height();
    }

    public static boolean isHighestQuadHdDeviceResolution(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // True when either side of the visible frame reaches the constant, so orientation does not
        // matter.
        final boolean isHighestQuadHd = (rectangle.width() >= Constants.SCREEN_QUAD_HD_CONSTANT_MOST_BIGGEST_SIDE) ||
                (rectangle.height() >= Constants.SCREEN_QUAD_HD_CONSTANT_MOST_BIGGEST_SIDE);
        return isHighestQuadHd;
    }

    public static boolean isDirectToTV() {
        boolean isTv;
        // Leanback is checked from API 21 on, and FEATURE_TELEVISION before it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            isTv = LorvatorApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        } else {
            isTv = LorvatorApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION);
        }
        return isTv;
    }


}
