/*
 * Replaces the bar of a Fresco ProgressBarDrawable with a ring: a thin full-circle outline plus a
 * thicker arc that grows clockwise from the top as the drawable's level rises toward 10000.
 */
package com.lorvator.client.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.drawee.drawable.DrawableUtils;
import com.facebook.drawee.drawable.ProgressBarDrawable;

/**
 * A drawable to be used to display a progress circle over an image.
 */
public class ProgressCircleDrawable extends ProgressBarDrawable {

  /**
   * The maximum Drawable level; for example, a level of 2500 gives a 90-degree arc.
   */
  public static final int FULL_PROGRESS = 10000;
  /**
   * An angle of -90 degrees starts the arcs at the top, since canvas angle 0 points to the right.
   */
  public static final int START_ANGLE = -90;
  public static final int SWEEP_ANGLE = 360;
  private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Computed from the bounds on draw and reused until the bounds change.
   */
  private RectF rectF;
  private int progress;
  private boolean useCenter = false;

  public ProgressCircleDrawable() {
    // The outline takes the progress bar's background colour and the arc its colour.
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeWidth(2);
    outlinePaint.setColor(getBackgroundColor());
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(7);
    progressPaint.setColor(getColor());
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // Clearing the cached rectangle makes the next draw recompute it for the new bounds.
    rectF = null;
  }

  @Override
  protected boolean onLevelChange(int level) {
    progress = level;
    return super.onLevelChange(level);
  }

  @Override
  public void setAlpha(int alpha) {
    // Alpha and the colour filter apply only to the outline; the progress arc does not use them.
    outlinePaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    outlinePaint.setColorFilter(cf);
  }

  @Override
  public int getOpacity() {
    return DrawableUtils.getOpacityFromColor(outlinePaint.getColor());
  }

  public void setProgressStyle(Paint.Style progressStyle) {
    progressPaint.setStyle(progressStyle);
    // Any style other than stroke draws the arc as a wedge joined to the centre.
    useCenter = progressStyle != Paint.Style.STROKE;
  }

  @Override
  public void draw(Canvas canvas) {
    // Nothing is drawn at level 0 when the superclass is set to hide on zero.
    if (!getHideWhenZero() || progress != 0) {
      if (rectF == null) {
        Rect bounds = getBounds();
        int cx = bounds.width() / 2;
        int cy = bounds.height() / 2;
        // The ring radius is a third of half the smaller side; for example, 300x200 bounds give a
        // centre of (150, 100) and r = 33.
        int r = Math.min(cx, cy) / 3;
        rectF = new RectF(cx - r, cy - r, cx + r, cy + r);
      }
      canvas.drawArc(rectF, START_ANGLE, SWEEP_ANGLE, false, outlinePaint);
      int sweepAngle = (progress * SWEEP_ANGLE) / FULL_PROGRESS;
      canvas.drawArc(rectF, START_ANGLE, sweepAngle, useCenter, progressPaint);
    }
  }
}
