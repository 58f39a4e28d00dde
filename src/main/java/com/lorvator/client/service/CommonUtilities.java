/*
 * Static helpers with no shared state beyond the compiled anchor pattern. Time labels go through
 * PrettyTime, images through Fresco drawee views, snackbars through the Snackbar library, and the
 * keyboard through InputMethodManager. fastBlur blurs in two separable passes, horizontal then
 * vertical, which share one channel-averaging routine.
 */
package com.lorvator.client.service;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: time labels, images, colours, the keyboard and snackbars.
 */
public class CommonUtilities {

    /**
     * Group 1 captures the quoted href value and group 2 the anchor text, matched lazily up to the
     * first closing tag; DOTALL lets the text span lines.
     */
    private static final Pattern HREF = Pattern.compile("<a\\s+[^>]*href=[\"']([^\"']*)[\"'][^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * "1500000000" (seconds) gives a label such as "3 days ago"; null or empty gives "".
     */
    public static String configureTimePretty(String timeSeconds) {
        if (TextUtils.isEmpty(timeSeconds)) {
            return "";
        }
        // Seconds times 1000 gives the milliseconds Date expects; a non-numeric string throws
        // NumberFormatException.
        return new PrettyTime().format(new Date(Long.parseLong(timeSeconds) * 1000));
    }

    /**
     * A box blur of the given radius, in a new bitmap of the same size.
     */
    public static Bitmap fastBlur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Both passes hold ARGB ints in row-major order, at index y * w + x.
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] horizontal = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The window is clipped at the edges; e.g. radius 2 at x = 0 averages only columns
                // 0 to 2, three pixels instead of five.
                horizontal[y * w + x] = average(pixels, y * w, 1, Math.max(0, x - radius), Math.min(w - 1, x + radius));
            }
        }
        int[] blurred = new int[w * h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Reads the horizontal result with step w, so offset x walks down column x.
                blurred[y * w + x] = average(horizontal, x, w, Math.max(0, y - radius), Math.min(h - 1, y + radius));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(blurred, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each ARGB channel separately over i from from to to inclusive, reading index offset
     * + i * step.
     */
    private static int average(int[] pixels, int offset, int step, int from, int to) {
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = from; i <= to; i++) {
            int p = pixels[offset + i * step];
            // The unsigned shift keeps alpha non-negative for pixels whose alpha is above 127.
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        int n = to - from + 1;
        // Integer division truncates; e.g. red values 10, 11 and 11 sum to 32 and average to 10.
        return (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
    }

    /**
     * Puts every column of the cursor's current row into the map, by column name.
     */
    public static void fillCursorMap(Map<String, String> map, Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Values are the cursor's string form; a repeated column name keeps the later column's
            // value.
            map.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public static void fillDrawableWithColor(Drawable drawable, int color) {
        // SRC_IN keeps the drawable's alpha shape and paints all of it in the colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (focused != null) {
            hideKeyboard(focused);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the placeholder with a progress bar while the image loads, then runs onDone whether
     * the image came or failed.
     */
    public static void loadImageWithProgressTransition(SimpleDraweeView view, Drawable placeholder, String url,
                                                       final Runnable onDone) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setPlaceholderImage(placeholder);
        hierarchy.setProgressBarImage(new ProgressBarDrawable());
        hierarchy.setFadeDuration(300);
        // A null url leaves the URI null rather than parsing it, and passing the old controller
        // lets Fresco reuse it; the fade lasts 300 ms.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(url == null ? null : Uri.parse(url))
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // onDone must be non-null; it runs here for the final image or in
                        // onFailure, so it runs once per load either way.
                        onDone.run();
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        onDone.run();
                    }
                })
                .build());
    }

    /**
     * Shows the image as a circle on the background colour, with a border.
     */
    public static void makeRoundImage(SimpleDraweeView view, int backgroundColor, int borderColor) {
        // The border is 2 density-independent pixels converted to pixels; e.g. density 3 gives 6
        // px.
        RoundingParams rounding = RoundingParams.asCircle()
                .setOverlayColor(backgroundColor)
                .setBorder(borderColor, view.getResources().getDisplayMetrics().density * 2);
        view.getHierarchy().setRoundingParams(rounding);
    }

    /**
     * Replaces each anchor by two of its groups (1 the href, 2 the text) in the given order,
     * e.g. with 2, 1 the anchor &lt;a href="u"&gt;t&lt;/a&gt; becomes "t u".
     */
    public static String replaceHrefsTextToLinks(String html, int firstGroup, int secondGroup) {
        Matcher matcher = HREF.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps a $ or backslash in the href or text from being read as a
            // group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    matcher.group(firstGroup) + " " + matcher.group(secondGroup)));
        }
        // Appends the text after the last anchor, or the whole input when nothing matched.
        matcher.appendTail(result);
        return result.toString();
    }

    public static void showSnackBarBadInternetConnection(FragmentActivity activity, ActionClickListener retry) {
        showSnackBarWithAction(activity, "No connection to the server", retry, "Retry");
    }

    public static void showSnackBarWithAction(FragmentActivity activity, String message, ActionClickListener listener,
                                              String actionLabel) {
        // Shows the snackbar for the long duration, attached to the given activity, with the label
        // wired to the listener.
        SnackbarManager.show(Snackbar.with(activity)
                .text(message)
                .actionLabel(actionLabel)
                .actionListener(listener)
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG), activity);
    }
}
