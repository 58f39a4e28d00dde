/*
 * Builds a full-size placeholder that is shown when a stream has nothing to list, from the
 * listitem_empty layout with its text coloured by two theme keys.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.service.model.AvailablePage;

public class StreamNoContentView extends FrameLayout {

	private static final String TAG = StreamNoContentView.class.getSimpleName();
	
	private static final String DEFAULT_NO_CONTENT_TEXT = "No Content";

	public StreamNoContentView(Context context, AvailablePage page) {
		super(context);

		View view = inflate(getContext(), R.layout.listitem_empty, null);
		TextView text = (TextView)view.findViewById(android.R.id.empty);
		int backgroundColor = LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentBackgroundColor");
		text.setBackgroundColor(backgroundColor);
		int foregroundColor = LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentTextColor");
		text.setTextColor(foregroundColor);
		
		// The page's own text is used when present; a null page, null text or empty text falls
		// back to No Content.
		String noContentText = (page != null) ? page.getStreamNoContentText() : null;
		text.setText(TextUtils.isEmpty(noContentText) ? DEFAULT_NO_CONTENT_TEXT : noContentText);
		
		// MATCH_PARENT in both directions makes the placeholder fill this frame.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, params);
	}
}
