/*
 * Shows a Date from an item selection bar as a short localized date between left and right arrows.
 * Arrow clicks go to the inherited stepping methods, and those methods call bindToModel.
 * bindToModel then styles the arrows and writes the shifted date into the title.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateBarView extends ItemSelectionBarView<Date> {

	public DateBarView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// The inflated layout provides the buttonLeft, buttonRight and labelTitle views, so it
		// must be added before those id lookups.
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
		// This runs first so that the arrows' enabled flags match the current index before they
		// are read below.
		super.bindToModel();

		final int lrEnabledColor = LorvatorApplication.getInstance().getThemeManager().getColor("barScheduleDayLeftRightButtonColor")
				.intValue();
		final int lrDisabledColor = LorvatorApplication.getInstance().getThemeManager()
				.getColor("barScheduleDayLeftRightButtonDisabledColor").intValue();

		buttonLeft().setColorFilter(buttonLeft().isEnabled() ? lrEnabledColor : lrDisabledColor, PorterDuff.Mode.SRC_ATOP);
		buttonRight().setColorFilter(buttonRight().isEnabled() ? lrEnabledColor : lrDisabledColor, PorterDuff.Mode.SRC_ATOP);

		// Disabled arrows are set to GONE, so at the first or last date only one arrow shows.
		buttonLeft().setVisibility(buttonLeft().isEnabled() ? View.VISIBLE : View.GONE);
		buttonRight().setVisibility(buttonRight().isEnabled() ? View.VISIBLE : View.GONE);

		final TextView titleView = getTitleView();

		titleView.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("barScheduleDayTextColor")
				.intValue());
		setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("barScheduleDayBackgroundColor"));

		final DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

		// Shift the date back by the app time zone offset (given in hours) and format it in a matching time zone.
		Long offset = LorvatorApplication.getInstance().getThemeManager().getLong("appTimeZone", 0l);
		// Converts hours to milliseconds. For example, appTimeZone 2 gives 7200000, and a missing
		// key gives 0, which leaves the date unchanged.
		offset = offset * 60l * 60l * 1000l;
		Date currentPage = this.currentPage;
		if (currentPage != null) {

			final long origdatesec = currentPage.getTime();
			// The local copy is shifted so the currentPage field keeps its original value.
			currentPage = new Date(origdatesec - offset);
			// Takes the first zone ID whose raw offset equals this many milliseconds. If no zone
			// matches, the formatter keeps the default zone.
			final String[] sids = TimeZone.getAvailableIDs(offset.intValue());
			if (sids.length > 0) {
				final TimeZone timezone = TimeZone.getTimeZone(sids[0]);
				df.setTimeZone(timezone);
			}

			if (titleView != null && this.currentPage != null) {
				titleView.setText(df.format(currentPage));
			}

		}

	}

}
