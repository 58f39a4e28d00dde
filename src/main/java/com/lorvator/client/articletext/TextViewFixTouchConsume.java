package com.lorvator.client.articletext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Holds the movement method for texts with links inside scrolling lists.
 */
public class TextViewFixTouchConsume {

    /**
     * Clicks a link under the finger, and lets every other touch go on to the views below, so a
     * text with links doesn't take the taps meant for its list row.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            return true;
        }
    }
}
