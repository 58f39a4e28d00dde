/*
 * Draws a circular progress indicator in three layers, each with its own Paint: a centre disc, a
 * full outline ring, and a progress arc on top. A Builder gathers widths, colours and the centre
 * scale before create(); after that, only progress changes. Alpha and colour filters are applied
 * to all three paints alike.
 */
package com.lorvator.client.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A ring that fills clockwise from the top as its progress goes from 0 to 1.
 */
public class CircleAutoPlayProgressDrawable extends Drawable {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float innerCircleScale;
    private final RectF bounds = new RectF();
    private float progress;

    private CircleAutoPlayProgressDrawable(Builder builder) {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(builder.ringWidth);
        ringPaint.setColor(builder.ringColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(builder.ringWidth);
        outlinePaint.setColor(builder.outlineColor);
        centerPaint.setColor(builder.centerColor);
        innerCircleScale = builder.innerCircleScale;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.4 becomes 1 and the sweep never exceeds a full turn;
        // invalidateSelf asks the host to redraw.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the bounds; e.g. 100 px bounds with width 4 give a 96 px arc rect.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(getBounds());
        bounds.inset(inset, inset);
        float radius = bounds.width() / 2;
        // Drawn first so the rings paint over its edge; with the Builder's default scale of 0 the
        // disc has zero radius.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * innerCircleScale, centerPaint);
        canvas.drawArc(bounds, 0, 360, false, outlinePaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 0.25 gives a 90-degree
        // arc ending at the right side.
        canvas.drawArc(bounds, -90, 360 * progress, false, ringPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        ringPaint.setAlpha(alpha);
        outlinePaint.setAlpha(alpha);
        centerPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
        outlinePaint.setColorFilter(colorFilter);
        centerPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the default centre and outline colours are transparent and alpha can
        // be lowered.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * Stroke width in pixels, shared by the outline and the progress ring.
         */
        private int ringWidth = 4;
        private float innerCircleScale;
        private int ringColor = Color.WHITE;
        private int centerColor = Color.TRANSPARENT;
        private int outlineColor = Color.TRANSPARENT;

        public Builder setRingWidth(int ringWidth) {
            this.ringWidth = ringWidth;
            return this;
        }

        /**
         * The share of the radius that the filled centre takes, from 0 (none) to 1.
         */
        public Builder setInnerCircleScale(float innerCircleScale) {
            this.innerCircleScale = innerCircleScale;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public Builder setCenterColor(int centerColor) {
            this.centerColor = centerColor;
            return this;
        }

        public Builder setOutlineColor(int outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public CircleAutoPlayProgressDrawable create() {
            return new CircleAutoPlayProgressDrawable(this);
        }
    }
}
