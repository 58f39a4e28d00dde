/*
 * Draws a plain view whose background colour is looked up in the theme manager by a key, given
 * either in code or through the themeColor XML attribute. The colour is applied at construction
 * and again on each layout pass, so a later change to the theme colour shows after the next
 * layout.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.service.model.AvailablePage;

public class ThemeKeylineView extends View {
    static final String TAG = ThemeKeylineView.class.getSimpleName();

    protected String themeBackgroundColorKey;
    protected AttributeSet attrs;
    protected AvailablePage page;
    
    
    

    public ThemeKeylineView (Context context, String color) {
        super(context);
        Log.i(TAG, "instantiate");
        this.themeBackgroundColorKey = color;
        applyTheme();
    }
    
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        applyTheme();
        super.onLayout(changed, left, top, right, bottom);                  

    }

    public ThemeKeylineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        // The styled attributes are recycled in finally, so the TypedArray is released even if
        // reading the key throws.
        TypedArray themeColors = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ThemeKeylineView,0,0);
        Log.i(TAG, "instantiate");
        try {
            themeBackgroundColorKey = themeColors.getString(R.styleable.ThemeKeylineView_themeColor);
        } finally {
            themeColors.recycle();
        }
        applyTheme();
    }
    
   
    
    public void applyTheme() {
        // Without a key the background is left as it was.
        if (themeBackgroundColorKey != null) {
            int color = LorvatorApplication.getInstance().getThemeManager().getColor(themeBackgroundColorKey);
            setBackgroundColor(color);
        }
    }
}
