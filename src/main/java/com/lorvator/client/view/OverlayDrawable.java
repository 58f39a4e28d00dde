/*
 * Draws a play icon centred in its bounds: a filled circle in the play button background colour,
 * with a right-pointing triangle in the play button colour on top.
 */
package com.lorvator.client.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.facebook.drawee.drawable.DrawableUtils;

/**
 * A drawable that just draws a Play icon over the video thumbnail.
 */

public class OverlayDrawable extends Drawable {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  Resources resources = LorvatorApplication.getInstance().getResources();

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    int cx = bounds.width() / 2;
    int cy = bounds.height() / 2;
    // r = radius of the background circle
    int r = Math.min(cx, cy) / 4;
    // r2 = distance from the center to the vertices of the triangle
    int r2 = (int) (r / 1.5);

    paint.setColor(resources.getColor(R.color.play_button_background));
    canvas.drawCircle(cx, cy, r, paint);

    paint.setColor(resources.getColor(R.color.play_button));
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(2);
    Path p = new Path();

    p.moveTo(cx + r2, cy);
    p.lineTo((int) (cx - r2 * SIN_120), (int) (cy - r2 * COS_120));
    p.lineTo((int) (cx - r2 * SIN_120), (int) (cy + r2 * COS_120));
    p.lineTo(cx + r2, cy);
    p.close();

    canvas.drawPath(p, paint);
  }

  public static final double SIN_120 = 0.58;
  public static final double COS_120 = 0.81;

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }

  @Override
  public int getOpacity() {
    // Opacity follows the paint's most recent colour, which after a draw is the triangle colour.
    return DrawableUtils.getOpacityFromColor(paint.getColor());
  }
}
