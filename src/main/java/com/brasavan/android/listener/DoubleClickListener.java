package com.brasavan.android.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Tells a single click from a double click: a second click within DOUBLE_CLICK_MS of the first
 * is a double click, any other click a single one.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_MS = 300;

    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClick != 0 && now - lastClick <= DOUBLE_CLICK_MS) {
            lastClick = 0;
            onDoubleClick(v);
        } else {
            lastClick = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
