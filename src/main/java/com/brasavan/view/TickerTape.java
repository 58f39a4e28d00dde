/*
 * Auto-scrolls a row of article cells sideways by shifting the scroll offset two pixels every 30
 * ms on a Handler. When the leading cell has scrolled fully past, it is moved to the end of the
 * row, so the tape loops. The stop and userStart flags, together with the handler field, are
 * shared by the window, visibility and touch callbacks: nulling the handler and setting stop ends
 * the loop, and the next startAutoScrolling call builds a fresh handler and runnable.
 * updateTickerData rebuilds the cells and starts the loop.
 */
package com.brasavan.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.MainActivity;
import com.lorvator.client.view.TickerCellView;
import com.lorvator.client.view.utils.FileNameUtilShort;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TickerTape extends HorizontalScrollView {

	private Handler handler;
	/**
	 * Summed cell widths; each call to getScrollMaxAmount adds onto the current value unless the
	 * list is empty.
	 */
	private int scrollMax;
	private int scrollPos = 0;
	/**
	 * Set by detach, hiding and touch-down; the runnable and moveScrollView both do nothing while
	 * it is true.
	 */
	private boolean stop = false;
	/**
	 * Set true only inside startAutoScrolling when a new handler is made; the runnable keeps
	 * reposting only while it is true.
	 */
	private boolean userStart = false;

	public static final int SCROLL_DELAY_MILLIS = 30;
	private static final double SPEED = 2.0;
	public static final String TAG = TickerTape.class.getSimpleName();

	private WeakReference<LinearLayout> tickertape;

	public AvailablePage page = null;
	
	/**
	 * Cells in on-screen order; index 0 is always the leftmost cell, which moveScrollView rotates
	 * to the end.
	 */
	ArrayList<WeakReference<View>> itemsList = new ArrayList<WeakReference<View>>();

	public TickerTape(Context context, AttributeSet attrs) {
		super(context, attrs);

		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		addView(l);
		tickertape = new WeakReference<LinearLayout>(l);
		this.setSmoothScrollingEnabled(true);
		this.setHorizontalScrollBarEnabled(false);
	}

	private MainActivity getParentActivity() {
		return (MainActivity) LifeCycleUtils.ensureActivity(getContext());
	}

	private LinearLayout getTickertape() {
		return tickertape.get();
	}

	public void add(View v) {
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(l);
		// The id is the child count before adding, so cells get ids 0, 1, 2 in insertion order.
		v.setId(getTickertape().getChildCount());
		getTickertape().addView(v);
		itemsList.add(new WeakReference<View>(v));
	}

	// adds the total width of all the elements to scrollMax
	public void getScrollMaxAmount() {

		if (itemsList.size() == 0) {
			scrollMax = 0;
		} else {
			for (WeakReference<View> viewWeakReference : itemsList) {
				scrollMax += viewWeakReference.get().getWidth();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only when the tape was stopped and no loop is pending from startAutoScrolling.
		if (!userStart && stop) {
			stop = false;
			startAutoScrolling();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		case View.GONE:
		case View.INVISIBLE:
			stop = true;
			handler = null;
			break;
		// Restarts only if there are cells; this case falls through to default, which does
		// nothing.
		case View.VISIBLE:
			if (itemsList != null && itemsList.size() > 0) {
				stop = false;
				startAutoScrolling();
			}
		default:
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop = true;
		handler = null;
	}

	@Override
	public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// stop scrolling
			stop = true;
			handler = null;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Clearing userStart lets the call below, when the handler is null, build a new loop
			// and set it true again.
			stop = false;

			userStart = false;

			// so finger is up and we can start autoscrolling
			startAutoScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollPos = getScrollX();
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void startAutoScrolling() {
		// A non-null handler means a loop already exists, so repeated calls do not start a second
		// one.
		if (handler == null) {
			userStart = true;
			handler = new Handler();

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// The runnable reposts itself, so one post keeps the tape moving every 30 ms
					// until stop is set or userStart is cleared.
					if (!stop && userStart) {
						if (itemsList.isEmpty()) {
							return;
						}
						moveScrollView();
						handler.postDelayed(this, SCROLL_DELAY_MILLIS);
					}
				}
			};

			if (!stop) {
				handler.postDelayed(runnable, SCROLL_DELAY_MILLIS);
			}

		}
	}

	// once the first item has scrolled out of view, move it to the end of the tape
	public void moveScrollView() {
		if (!stop && userStart) {
			// SPEED is 2.0, so each tick moves two pixels; the int cast truncates the sum.
			scrollPos = (int) (getScrollX() + SPEED);
			if (scrollPos >= itemsList.get(0).get().getWidth()) {
				
				if (itemsList.size() < 1) return;
				
				// Example: first cell 300 px wide and scrollX 299 give scrollPos 301, which
				// becomes 1 once that cell is moved to the end, so the view stays visually in
				// place.
				scrollPos = scrollPos - itemsList.get(0).get().getWidth();
				getTickertape().removeView(itemsList.get(0).get());
				getTickertape().addView(itemsList.get(0).get());
				itemsList.add(itemsList.get(0));
				itemsList.remove(0);
				getScrollMaxAmount();
			}
			scrollTo(scrollPos, 0);
		}
	}

	public void updateTickerData(List<ArticlePackage> articles, Context ctx) {
		
		// Both the list and the row are reset, so no cell from an earlier call survives.
		itemsList = new ArrayList<WeakReference<View>>();
		getTickertape().removeAllViews();
		
		if (articles.size() < 1) return;
		
		int countTextOnly = 0;
		
		// Counts articles whose target lacks "gallery"; with three articles of which one is a
		// gallery, the count is 2 and the gallery one is skipped below.
		for(ArticlePackage ap : articles){
			if (ap.getTarget().indexOf("gallery") < 0) {
				countTextOnly++;
			}
		}
		
		for(ArticlePackage ap : articles) {
			
			try {
				if ((countTextOnly > 0) && (ap.getTarget().indexOf("::gallery::") >= 0)) continue;// gallery entries are shown only when there are no text entries
				
				TickerCellView item = new TickerCellView(ctx);
				
				item.getTextViewArticle().setText(Html.fromHtml(ap.getPostText()));
				item.getTextViewAuthor().setText(ap.getMetaName());
	
				String pictureUrl = ap.getMetaAvatarUrl();
	
				ImageView draweeView = item.getAvatar();
				if ((pictureUrl != null) && (pictureUrl.length() >= 5)) {
					draweeView.setVisibility(View.VISIBLE);
					draweeView.setImageURI(Uri.parse(pictureUrl));
				} else {
					draweeView.setImageDrawable(null);
					draweeView.setVisibility(View.GONE);
				}
	
				// mini picture
				pictureUrl = ap.getInfoOriginIconUrl();
	
				SimpleDraweeView imageView = item.getServiceIcon();
	
				if ((pictureUrl != null) && (pictureUrl.length() >= 5)) {
					// A value containing "http" is loaded as a URI; otherwise its base name is
					// looked up as a drawable in the app package.
					if( pictureUrl.indexOf("http") > -1) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageURI(Uri.parse(pictureUrl));
						imageView.setColorFilter(Color.WHITE);
					} else {
						String resourceName = FileNameUtilShort.getBaseName(pictureUrl);
						int resID = getResources().getIdentifier(resourceName, "drawable", LorvatorApplication.getInstance().getPackageName());
						imageView.setImageResource(resID);
						imageView.setColorFilter(Color.WHITE);
						imageView.setVisibility(View.VISIBLE);
					}
				} else {
					imageView.setImageDrawable(null);
					imageView.setVisibility(View.GONE);
				}
	
				final Button b = item.getButton();
	
				b.setBackgroundColor(Color.TRANSPARENT);

				// The listener captures this article and reads the page field when tapped, so a
				// page set after the update is still used.
				b.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getParentActivity().selectDetailFragmentPage(page, ap);
					}
				});
	
				add(item);
			} catch (Exception e){
				e.printStackTrace();
				Log.v(TAG, TAG + " exception " + e);
			}

		}

		// Widths are read from views that have just been added.
		getScrollMaxAmount();

		startAutoScrolling();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.i("TickerTape", "finalize()");
	}

}
