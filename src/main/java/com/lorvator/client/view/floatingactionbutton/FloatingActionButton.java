package com.lorvator.client.view.floatingactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * A round action button in a normal and a pressed colour, with a ripple of its own colour. When
 * attached to a list it hides while the list scrolls down and shows again when it scrolls up.
 */
public class FloatingActionButton extends ImageButton {

    private int colorNormal = 0xFF1E88E5;
    private int colorPressed = 0xFF1565C0;
    private int colorRipple = 0x66FFFFFF;

    public FloatingActionButton(Context context) {
        super(context);
        updateBackground();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        colorRipple = color;
        updateBackground();
    }

    private Drawable circle(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        return circle;
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, circle(colorPressed));
        states.addState(new int[0], circle(colorNormal));
        setBackground(new RippleDrawable(ColorStateList.valueOf(colorRipple), states, null));
    }

    /**
     * Hides the button while the list scrolls towards its end and shows it when it scrolls back.
     */
    public void attachToListView(ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > lastFirstVisible) {
                    animate().translationY(getHeight() * 2).start();
                } else if (firstVisibleItem < lastFirstVisible) {
                    animate().translationY(0).start();
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
    }
}
