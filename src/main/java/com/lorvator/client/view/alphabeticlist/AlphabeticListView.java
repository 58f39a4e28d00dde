/*
 * A ListView that draws the SectionIndexer's labels in a strip along the right edge. The strip is
 * twice the text size wide, and the labels are spaced evenly over the full height. A touch inside
 * the strip maps its y position to a section and jumps the list to that section's first row.
 * Without an indexer it behaves as a plain ListView.
 */
package com.lorvator.client.view.alphabeticlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list with an index of its sections along the right edge: touching a section's letter
 * scrolls the list to the section's first row.
 */
public class AlphabeticListView extends ListView {

    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SectionIndexer sectionIndexer;

    public AlphabeticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        letterPaint.setColor(Color.GRAY);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        invalidate();
    }

    private float indexWidth() {
        return letterPaint.getTextSize() * 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionIndexer == null) {
            return;
        }
        Object[] sections = sectionIndexer.getSections();
        // Math.max keeps the division defined when there are no sections.
        float step = (float) getHeight() / Math.max(1, sections.length);
        float x = getWidth() - indexWidth() / 2;
        for (int i = 0; i < sections.length; i++) {
            // Centres each label in its slot; adding a third of the text size lowers the baseline
            // so the glyphs sit near the slot's middle.
            canvas.drawText(String.valueOf(sections[i]), x, step * i + step / 2 + letterPaint.getTextSize() / 3, letterPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sectionIndexer != null && event.getX() >= getWidth() - indexWidth()) {
            int count = sectionIndexer.getSections().length;
            if (count > 0) {
                // Example: height 1000, 27 sections, y 500 gives 500*27/1000 = 13. The clamp keeps
                // drags above or below the view within 0..count-1.
                int section = Math.max(0, Math.min(count - 1, (int) (event.getY() * count / getHeight())));
                setSelection(sectionIndexer.getPositionForSection(section));
            }
            // Touches in the strip are consumed even when there are no sections, so they never
            // scroll the list.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
