/*
 * Draws a SimpleDraweeView on a black background whose height follows its width divided by the
 * golden ratio. For example, a width of 1000 gives a height of 618.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

public class GoldenSectionDraweeView extends SimpleDraweeView {

	public final static float GOLDEN_SECTION = 1.6180339f;
	public static final String TAG = GoldenSectionDraweeView.class.getSimpleName();

	public GoldenSectionDraweeView(final Context context) {
		super(context);
	}

	public GoldenSectionDraweeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		this.setBackgroundColor(0xFF000000);
		final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		// The cast truncates the result, so 1000 / 1.6180339 = 618.03 becomes 618.
		final int heightSize = (int) (widthSize / GOLDEN_SECTION);
		super.onMeasure(widthSize, heightSize);
		// The final measured size is always this width and ratio height, whatever height the
		// parent offered.
		setMeasuredDimension(widthSize, heightSize);

	}

}
