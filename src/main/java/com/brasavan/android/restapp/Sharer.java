/*
 * Builds one ACTION_SEND intent from a text, an optional link and an optional image, and opens the
 * system chooser with it. The two shorter overloads funnel into the BitmapDrawable one, which
 * joins text and link, writes any bitmap to a PNG in the external cache and switches the type to
 * image/png only when that write succeeds.
 */
package com.brasavan.android.restapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a text, its link and an image through the system's ACTION_SEND chooser.
 */
public class Sharer {

    /**
     * Log tag, also repeated at the start of the warning message.
     */
    private static final String TAG = Sharer.class.getSimpleName();

    public static void share(Activity activity, String text, String link) {
        // The cast picks the BitmapDrawable overload; without it a bare null would be ambiguous
        // between the ImageView and BitmapDrawable versions.
        share(activity, text, link, (BitmapDrawable) null);
    }

    public static void share(Activity activity, String text, String link, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Only bitmap drawables can be written out, so a view showing any other kind of drawable
        // shares text alone.
        share(activity, text, link, drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null);
    }

    /**
     * The link follows the text when the text doesn't hold it already. Without an image the text
     * goes as text/plain.
     */
    public static void share(Activity activity, String text, String link, BitmapDrawable image) {
        // A null text counts as empty, so the contains check below can't fail on null.
        String message = text == null ? "" : text;
        if (!TextUtils.isEmpty(link) && !message.contains(link)) {
            // The space goes in only when both parts are present: text "Hi" with link "L" gives
            // "Hi L", an empty text gives just "L".
            message = message.isEmpty() ? link : message + " " + link;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        if (image != null && image.getBitmap() != null) {
            // Every share writes the same file name, so each share overwrites the previous image.
            File file = new File(activity.getExternalCacheDir(), "share.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                // The type changes only after the bitmap is written; if writing throws, this line
                // is skipped and the intent stays text/plain.
                intent.setType("image/png");
            } catch (IOException e) {
                // A failed image write doesn't stop the share; the chooser still opens with the
                // text.
                Log.w(TAG, TAG + " image not shared " + e);
            }
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
