/*
 * Keeps a single-line TextView's text inside its width by lowering the text size one pixel at a
 * time, never below MIN_TEXT_SIZE_PX. preferredTextSize holds the size the caller asked for, and
 * every refit starts again from it. A refit runs on a resize, on a text change and on a new size
 * request.
 */
package com.brasavan.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line label whose text shrinks until it fits the view's width.
 */
public class AutoScaleTextView extends TextView {

    /**
     * The refit stops at this size even if the text still overflows.
     */
    private static final float MIN_TEXT_SIZE_PX = 8;

    /**
     * Stays 0 until the constructor sets it, which is why refitText skips a zero value: TextView
     * may report text changes before that point.
     */
    private float preferredTextSize;

    public AutoScaleTextView(Context context) {
        super(context);
        setSingleLine(true);
        preferredTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        preferredTextSize = getTextSize();
        // getWidth is 0 before the first layout, and refitText then returns; onSizeChanged fits
        // the text once a width exists.
        refitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(getWidth());
    }

    private void refitText(int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || preferredTextSize == 0) {
            return;
        }
        // A copy, so trying out sizes doesn't change the paint the view draws with.
        Paint paint = new Paint(getPaint());
        float size = preferredTextSize;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(getText().toString()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Calls super so the fitted size doesn't overwrite preferredTextSize or call refitText
        // again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
