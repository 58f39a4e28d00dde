/*
 * Keeps a list of pages of type T and the index of the current page, and steps through them with
 * left and right buttons. configureWithPages resets the list and index. Each press moves the index
 * by one within bounds, rebinds the view and tells the weakly held delegate about the new page.
 * bindToModel enables each button only when a step in its direction is possible.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lorvator.client.R;
import com.lorvator.service.model.AvailablePage;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.ListIterator;

public class ItemSelectionBarView<T> extends FrameLayout {

	public static interface ItemSelectorProtocol {
		public void selectPage(Object page);
	}

	static final String TAG = ItemSelectionBarView.class.getSimpleName();
	protected T currentPage;
	protected float dimenNavbarButtonHeight;
	protected float dimenNavbarButtonWidth;
	/**
	 * Held weakly, so the bar never keeps its delegate alive. Callers must check get() for null.
	 */
	public WeakReference<ItemSelectorProtocol> delegate;
	protected AvailablePage page;
	protected ListIterator<T> pageIterator;
	protected List<T> pages;
	protected WeakReference<ProgressBar> progressBar;
	public WeakReference<ImageButton> leftButton;
	public WeakReference<ImageButton> rightButton;
	public int currentIndex;

	public ItemSelectionBarView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void onBroadcastReceive(final Context context, final Intent intent) {
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public void configureWithPages(final List pages, final ItemSelectorProtocol delegate) {
		Log.i(TAG, "configure with pages");
		// The raw list is stored unchecked, so its elements are treated as T.
		this.pages = pages;
		this.currentIndex = 0;
		if (this.pages != null && this.pages.size() != 0) {
			// An empty or null list leaves currentPage holding its previous value.
			this.currentPage = this.pages.get(this.currentIndex);
		}
		this.delegate = new WeakReference<ItemSelectionBarView.ItemSelectorProtocol>(delegate);
	}

	public void configureWithPage(final AvailablePage page) {
		Log.i(TAG, "configure with page");
		this.page = page;
	}

	public void pressedLeftButton() {
		// A left press at index 0, or with no pages, does nothing.
		if (this.pages != null && this.pages.size() != 0 && this.currentIndex > 0) {
			this.currentIndex--;
			this.currentPage = this.pages.get(this.currentIndex);
			// The view is rebound before the delegate is notified, so the buttons already show the
			// new bounds when selectPage runs.
			bindToModel();
			if (this.delegate.get() != null) {
				this.delegate.get().selectPage(this.currentPage);
			}
		}
	}

	public void pressedRightButton() {
		if (this.pages != null && this.pages.size() != 0 && this.currentIndex < this.pages.size() - 1) {
			this.currentIndex++;
			this.currentPage = this.pages.get(this.currentIndex);
			bindToModel();
			if (this.delegate.get() != null) {
				this.delegate.get().selectPage(this.currentPage);
			}
		}
	}

	public ImageButton buttonLeft() {
		return (ImageButton) findViewById(R.id.buttonLeft);
	}

	public ImageButton buttonRight() {
		return (ImageButton) findViewById(R.id.buttonRight);
	}

	public void bindToModel() {
		// Button states are left unchanged when there are no pages. For example, with 3 pages at
		// index 2, left is enabled and right is disabled.
		if (this.pages != null && this.pages.size() != 0) {
			buttonLeft().setEnabled(this.currentIndex > 0);
			buttonRight().setEnabled(this.currentIndex < this.pages.size() - 1);
		}
	}

}
