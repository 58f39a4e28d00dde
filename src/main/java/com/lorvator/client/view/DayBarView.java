/*
 * Shows the current page of a component selection bar as a titled bar between left and right
 * arrows, with an optional background image. Arrow clicks go to the inherited stepping methods,
 * and bindToModel refreshes the arrows from their enabled state. It also sets the title from the
 * page's menu title and loads the menu option background image through the theme manager.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;

public class DayBarView extends ComponentSelectionBarView {

	public DayBarView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// The inflated layout provides the arrow, title and imageViewBackground views that are
		// found by id below, so it must be added first.
		final RelativeLayout view = (RelativeLayout) inflate(getContext(), R.layout.daybar, null);
		addView(view);

		buttonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				pressedLeftButton();
			}
		});
		buttonRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				pressedRightButton();
			}
		});

	}

	public TextView getTitleView() {
		return (TextView) findViewById(R.id.labelTitle);
	}

	@Override
	public void bindToModel() {
		// Called before the arrows are styled, so the isEnabled checks below reflect the state the
		// superclass has just applied.
		super.bindToModel();

		final int lrEnabledColor = LorvatorApplication
				.getInstance()
				.getThemeManager()
				.getColor(ThemeManager.BarScheduleThemeKeys.DAY_LEFT_RIGHT_BUTTON_COLOR)
				.intValue();
		final int lrDisabledColor = LorvatorApplication
				.getInstance()
				.getThemeManager()
				.getColor(ThemeManager.BarScheduleThemeKeys.DAY_LEFT_RIGHT_BUTTON_DISABLED_COLOR)
				.intValue();

		buttonLeft().setColorFilter(buttonLeft().isEnabled() ? lrEnabledColor : lrDisabledColor, PorterDuff.Mode.SRC_ATOP);
		buttonRight().setColorFilter(buttonRight().isEnabled() ? lrEnabledColor : lrDisabledColor, PorterDuff.Mode.SRC_ATOP);

		// Arrows that cannot step further are set to GONE rather than only being greyed out.
		buttonLeft().setVisibility(buttonLeft().isEnabled() ? View.VISIBLE : View.GONE);
		buttonRight().setVisibility(buttonRight().isEnabled() ? View.VISIBLE : View.GONE);

		final TextView titleView = getTitleView();
		if(titleView != null)
			titleView.setText(currentPage.getMenuTitle());

		// Every call below dereferences currentPage, so a page must be set before binding.
		String menuBackgroundImage = this.currentPage.getMenuOptionBackgroundImageAuto();
		ImageView imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);
		
        // Gives the image view the bar's current width and height as its exact measured size
        // before an image is displayed into it.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(),
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(),
                MeasureSpec.EXACTLY);
        imageViewBackground.measure(widthSpec, heightSpec);
		// Values shorter than 5 characters are treated as no image.
		if(menuBackgroundImage==null || menuBackgroundImage.length()<5) {
			imageViewBackground.setImageDrawable(null);
		} else {
			imageViewBackground.setVisibility(View.VISIBLE);
			LorvatorApplication.getInstance().getThemeManager().displayImage(this.currentPage, "menuOptionBackgroundImage", true, imageViewBackground, this.getImageOptionsBuilder(), LorvatorApplication.getInstance().getImageLoadingListener());
		}

	}

}
