/*
 * Shows one ticker entry inflated from cell_ticker_item, with getters for the avatar and service
 * icon images, the author and article text, and an overlay button.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvator.client.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class TickerCellView extends LinearLayout {
	public static final String TAG = TickerCellView.class.getSimpleName();
	
	public TickerCellView(Context context) {
		super(context);
		View view = inflate(getContext(), R.layout.cell_ticker_item, null);		
		addView(view);		
	}
	
	/**
	 * Each getter searches the view tree on every call and returns null if the layout lacks that
	 * id, so a caller that needs a view often can keep the result.
	 */
	public SimpleDraweeView getAvatar() {
		SimpleDraweeView img = (SimpleDraweeView) findViewById(R.id.imageAvatar);
		return img;
	}
	
	public SimpleDraweeView getServiceIcon() {
		SimpleDraweeView img = (SimpleDraweeView) findViewById(R.id.imageService);
		return img;
	}
	
	public TextView getTextViewAuthor() {
		TextView text = (TextView) findViewById(R.id.textAuthor);
		return text;
	}
	
	public TextView getTextViewArticle() {
		TextView text = (TextView) findViewById(R.id.textArticle);
		return text;
	}
	
	public Button getButton() {
		Button button = (Button) findViewById(R.id.buttonOverlay);
		return button;
	}
}
