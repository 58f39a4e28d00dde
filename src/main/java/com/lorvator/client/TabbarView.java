/*
 * A horizontal bar of tab buttons, one per sibling of the current page, with a themed keyline view
 * between neighbouring buttons. The constructor reads theme colour keys and font settings from XML
 * attributes. configureWithPage rebuilds every child from page.findSiblings(): it bolds the
 * current page and wires each other button to replace the primary fragment through the hosting
 * ContentManager. The bar is shown only when at least two buttons exist. Buttons are also kept as
 * weak references, which layoutButtons and buttonWidth read.
 */
package com.lorvator.client;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvator.client.view.ThemeKeylineView;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.AvailablePage;
import com.brasavan.view.AutoScaleTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tab bar view that shows a button for each sibling page of the current page.
 */
public class TabbarView extends LinearLayout {

	protected AvailablePage page;
	protected List<AvailablePage> pages;
	/**
	 * Weak references only. The buttons themselves are held as this layout's child views.
	 */
	protected List<WeakReference<AutoScaleTextView>> buttons;

    protected float buttonTextSize;
    protected Typeface buttonTypeface;
    protected AttributeSet attrs;

    protected float dimenNavbarButtonWidth;
    protected float dimenNavbarButtonHeight;
    // theming
    protected String themeTabbarButtonBackgroundColorKey;
    protected String themeTabbarButtonTextColorKey;
    protected String themeTabbarButtonKeylineColorKey;
    protected String themeTabbarBackgroundColorKey;
    protected String themeTabbarBottomKeylineColorKey;


	static final String TAG = TabbarView.class.getSimpleName();

	public TabbarView(Context context, AttributeSet attrs) {
		super(context, attrs);

        this.attrs = attrs;

        // The TypedArray is recycled once every attribute has been read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TabbarView, 0, 0);

		Log.i(TAG, "instantiate");

        themeTabbarButtonBackgroundColorKey = a.getString(R.styleable.TabbarView_themeTabbarButtonBackgroundColorKey);
        themeTabbarButtonTextColorKey = a.getString(R.styleable.TabbarView_themeTabbarButtonTextColorKey);
        themeTabbarButtonKeylineColorKey = a.getString(R.styleable.TabbarView_themeTabbarButtonKeylineColorKey);
        themeTabbarBackgroundColorKey = a.getString(R.styleable.TabbarView_themeTabbarBackgroundColorKey);
        themeTabbarBottomKeylineColorKey = a.getString(R.styleable.TabbarView_themeTabbarBottomKeylineColorKey);

        // Falls back to 30 px when the attribute is absent.
        buttonTextSize = a.getDimension(R.styleable.TabbarView_tabbarButtonFontSize, 30f);
        String appearance = a.getString(R.styleable.TabbarView_tabbarButtonFontAppearance);

        // Only the exact value "bold" selects the bold typeface, and anything else, including
        // null, gives the default.
        buttonTypeface = (appearance!=null && appearance.equals("bold"))? Typeface.DEFAULT_BOLD:Typeface.DEFAULT;
        a.recycle();

	}

	public void configureWithPage(AvailablePage p) {
		this.page = p;

        LorvatorApplication.trackBreadcrumb("TabbarView:configureWithPage() "+(page!=null?page.getRemoteId() : "null page"));

        if (page!=null) {
			this.pages = p.findSiblings();
			buttons = new ArrayList<WeakReference<AutoScaleTextView>>();

            // Clears the old children so repeated calls rebuild the bar instead of appending to
            // it.
            if(getChildCount()>0){
                this.removeViewsInLayout(0, getChildCount());
            }

			// Button ids start at 100001 and rise by one per button. Keylines get no id.
			int i = 100001;
			Iterator<AvailablePage> it = pages.iterator();
			while (it.hasNext()) {
				final AvailablePage tabPage = it.next();
				// add a button to navigate to the page
				AutoScaleTextView b = new AutoScaleTextView(LifeCycleUtils.ensureActivity(getContext()));
                b.setId(i);
                // A non-zero environment flag forces the tab text to 10 sp.
                if (LorvatorApplication.getInstance().getEnv().getInt("streamToggleFontSizeAndroidFloat", 0)!=0) {
                    b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }


				b.setText(tabPage.getMenuTitle());
				b.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeTabbarBackgroundColorKey));
                b.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeTabbarButtonTextColorKey));
				b.setGravity(Gravity.CENTER);

				// apply selected and unselected styling
				if (!tabPage.getRemoteId().equals(page.getRemoteId())) {
					b.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							ContentManager cm = (ContentManager) LifeCycleUtils.ensureActivity(getContext());
                            cm.popAndPushPrimaryFragmentPage(tabPage);


                        }
					});
                    b.setTypeface(null, Typeface.NORMAL);
                } else {
					b.setTypeface(null, Typeface.BOLD);
                }

				// set a layout so that button expands and takes up all the
				// width
				addView(b, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, 1));

				buttons.add(new WeakReference(b));

				// vertical keyline between buttons
				if (it.hasNext()) {
					ThemeKeylineView kl = new ThemeKeylineView(getContext(), themeTabbarButtonKeylineColorKey);
					LinearLayout.LayoutParams keylineParams = new LayoutParams((int)getResources().getDimension(R.dimen.keyline_gauge), LayoutParams.MATCH_PARENT);
					addView(kl, keylineParams);
				}

				i++;
			}

			setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeTabbarBottomKeylineColorKey));
            
		}
        // A null page keeps the previous buttons list, and the bar is hidden when that list is
        // null or holds fewer than two buttons.
        setVisibility(buttons!=null && buttons.size()>=2?View.VISIBLE:View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void layoutButtons() {
		// Re-applies equal-weight, full-size layout params to every button and reapplies the bar
		// background.
		if (buttons == null || buttons.size() < 1) {
			return;
		}

		Log.i(TAG, "on layout");

		for (WeakReference<AutoScaleTextView> btRef : buttons) {
			AutoScaleTextView b = btRef.get();
			b.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, 1));

		}

		setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeTabbarBottomKeylineColorKey));

	}

	protected int verticalKeylineWidth() {
		// A fixed 2 dp keyline width, converted to pixels.
		return LorvatorApplication.getInstance().dpToPx(2);
	}

	protected int getTotalWidthPx() {
		// Before the first layout, getWidth is 0, so the view is measured unconstrained and the
		// measured width is used instead.
		if (getWidth() == 0) {
			measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return getWidth() != 0 ? getWidth() : getMeasuredWidth();
	}

	protected double buttonWidth() {
		double width = 0;
		// No buttons gives 0, and a single button takes the full width with no keylines.
		if (buttons.size() < 1) {
			width = 0;
		} else if (buttons.size() == 1) {
			width = getTotalWidthPx();
		} else {
			// For example, a width of 1000 px with 3 buttons and 4 px keylines gives (1000 - 8) /
			// 3 = 330.67 px per button.
			double totalVerticalKeylineWidth = verticalKeylineWidth()
					* (buttons.size() - 1);
			width = (double) (getTotalWidthPx() - totalVerticalKeylineWidth)
					/ (double) buttons.size();
		}
		return width;
	}
}
