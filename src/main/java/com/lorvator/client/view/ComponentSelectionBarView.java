/*
 * Tracks a list of pages and a current index, stepping left or right within bounds. After each
 * step it updates which arrow button is enabled and tells a delegate which page is now selected.
 * configureWithPages sets the list, resets the index to 0 and stores the delegate, and the press
 * methods rely on both. Images shown through the builder from getImageOptionsBuilder are cached in
 * memory and on disc. They are cropped to the target size by GalleryBitmapDisplayer.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.service.model.AvailablePage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.ListIterator;

public class ComponentSelectionBarView extends FrameLayout {
    static final String TAG = ComponentSelectionBarView.class.getSimpleName();
    protected List<AvailablePage> pages;
    protected float dimenNavbarButtonWidth;
    protected float dimenNavbarButtonHeight;
    protected WeakReference<ProgressBar> progressBar;
    protected AvailablePage currentPage;
    protected AvailablePage page;
    /**
     * Held weakly so this view does not keep the selecting object alive. The press methods check
     * get() before each call.
     */
    public WeakReference<LorvatorPageSelectorProtocol> delegate;
    public int currentIndex;
    protected ListIterator<AvailablePage> pageIterator;
    public WeakReference<ImageButton> leftButton;
    public WeakReference<ImageButton> rightButton;

    protected DisplayImageOptions.Builder getImageOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new GalleryBitmapDisplayer());
    }

    /**
     * Chooses a target size in order: the image target's own size, then this view's size, then the
     * application's size. Each is used only if the previous one is 1 px or less. For example, a
     * target width of 0 and a view width of 720 gives 720. ThumbnailUtils.extractThumbnail then
     * scales and centre-crops the bitmap to that size. Any exception is logged and the image is
     * left unset.
     */
    public final class GalleryBitmapDisplayer implements BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            if (bitmap == null || imageAware == null) {
                return;
            }
            try {
                int w = imageAware.getWidth();
                int h = imageAware.getHeight();
                if (getView() != null) {
                    if (w <= 1) {
                        w = getView().getWidth();
                    }
                    if (h <= 1) {
                        h = getView().getHeight();
                    }
                }
                if (w <= 1) {
                    w = LorvatorApplication.getInstance().getWidth();
                }
                if (h <= 1) {
                    h = LorvatorApplication.getInstance().getHeight();
                }

                Bitmap decodedBitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);

                if (imageAware != null) {
                    imageAware.setImageBitmap(decodedBitmap);
                }
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public ComponentSelectionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configureWithPages(List<AvailablePage> p, LorvatorPageSelectorProtocol d) {
        Log.i(TAG, "configure with pages");
        this.pages = p;

        this.currentIndex = 0;
        if (this.pages != null && this.pages.size() != 0) {
            this.currentPage = this.pages.get(this.currentIndex);
        }
        this.delegate = new WeakReference<>(d);
    }

    public void configureWithPage(AvailablePage p) {
        Log.i(TAG, "configure with page");
        this.page = p;
    }

    /**
     * Does nothing at index 0 or with no pages. Otherwise it steps back one, refreshes the button
     * states and notifies the delegate.
     */
    public void pressedLeftButton() {
        if (this.pages != null && this.pages.size() != 0) {
            if (this.currentIndex <= 0) {
                return;
            }
            this.currentIndex--;
            this.currentPage = this.pages.get(this.currentIndex);
            this.bindToModel();
            if (this.delegate.get() != null) {
                this.delegate.get().selectPage(this.currentPage);
            }
        }
    }

    public void pressedRightButton() {
        if (this.pages != null && this.pages.size() != 0) {
            // Stops at the last index. With 3 pages, index 2 returns without changing anything.
            if (this.currentIndex >= this.pages.size() - 1) {
                return;
            }
            this.currentIndex++;
            this.currentPage = this.pages.get(this.currentIndex);
            this.bindToModel();
            if (this.delegate.get() != null) {
                this.delegate.get().selectPage(this.currentPage);
            }
        }
    }

    public ImageButton buttonLeft() {
        return (ImageButton) this.findViewById(R.id.buttonLeft);
    }

    public ImageButton buttonRight() {
        return (ImageButton) this.findViewById(R.id.buttonRight);
    }

    /**
     * Enables left only above index 0 and right only below the last index. With 3 pages, index 0
     * gives left off and right on, and index 2 the reverse. The buttons are looked up by id, so
     * the layout must contain buttonLeft and buttonRight.
     */
    public void bindToModel() {
        if (this.pages != null && this.pages.size() != 0) {
            this.buttonLeft().setEnabled(this.currentIndex > 0);
            this.buttonRight().setEnabled(this.currentIndex < this.pages.size() - 1);
        }
    }

    /**
     * Lets the inner displayer reach this view's size as a fallback.
     */
    public View getView() {
        return this;
    }

    public interface LorvatorPageSelectorProtocol {
        void selectPage(AvailablePage paramPage);
    }
}
