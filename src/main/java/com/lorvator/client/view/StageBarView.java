/*
 * Shows a stage selection bar as a window of three image buttons over the page list, with arrows
 * that slide the window by one page. The arrows move currentOffset between 0 and pages.size()
 * minus 3. A box click makes the page under it current and tells the delegate. bindToModel
 * repaints the arrows and boxes from pages, currentOffset and currentPage, loading each box image
 * through Universal Image Loader with a StageBitmapDisplayer that tints every box except the
 * current page.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.service.model.AvailablePage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

public class StageBarView extends ComponentSelectionBarView {


    /**
     * Index in pages of the page in the first box; the three boxes show pages currentOffset to
     * currentOffset plus 2.
     */
    public int currentOffset = 0;

    public StageBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        final WeakReference<StageBarView> sbv = new WeakReference<StageBarView>(this);

        RelativeLayout rv = (RelativeLayout)inflate(getContext(), R.layout.stagebar, null);
        addView(rv);


        buttonLeft().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sbv.get().pressedLeftButton();
            }
        });


        buttonRight().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sbv.get().pressedRightButton();
            }
        });

        int[] bs = new int[]{R.id.buttonStageBox1, R.id.buttonStageBox2, R.id.buttonStageBox3};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ImageButton button = (ImageButton) findViewById(bs[i]);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click on a box with no page under it is ignored; for example, with two
                    // pages and offset 0 the third box does nothing, since 0 plus 2 is not below
                    // 2, while with five pages at offset 2 the second box selects page 3.
                    if (sbv.get() != null && sbv.get().pages != null && sbv.get().currentOffset + index < sbv.get().pages.size()) {
                        sbv.get().currentPage = sbv.get().pages.get(currentOffset + index);
                        sbv.get().currentIndex = sbv.get().currentOffset + index;
                        // The page and index change even without a delegate, but the bar is only
                        // repainted when one is present.
                        if (delegate.get() != null) {
                            delegate.get().selectPage(sbv.get().currentPage);
                            sbv.get().bindToModel();
                        }
                    }
                }
            });
        }
        // Does nothing until pages is set, because bindToModel returns early on a null or empty
        // list.
        bindToModel();
    }

    @Override
    public void pressedLeftButton() {
        if (pages == null || pages.size() == 0) {
            return;
        }
        if (currentOffset > 0) {
            currentOffset--;
            bindToModel();
            if (null != delegate.get()) {
                delegate.get().selectPage(currentPage);
            }
        }
    }

    @Override
    public void pressedRightButton() {
        if (pages == null || pages.size() == 0) {
            return;
        }
        // Moves forward only while a page lies past the third box; with five pages the offset goes
        // 0, 1, 2 and stops at 2, where the boxes show pages 2, 3 and 4.
        if (currentOffset + 3 < pages.size()) {
            currentOffset++;
            bindToModel();
            if (null != delegate.get()) {
                delegate.get().selectPage(currentPage);
            }
        }
    }
    @SuppressWarnings("deprecation")
    @Override
    public void bindToModel(){

        if (pages == null || pages.size() == 0) {
            return;
        }
        // The arrows are enabled on the same tests the press handlers use, so a disabled arrow
        // matches a press that would be ignored.
        buttonLeft().setEnabled(currentOffset > 0);
        buttonRight().setEnabled(currentOffset + 3 < pages.size());

        int lrEnabledColor = LorvatorApplication.getInstance().getThemeManager().getColor("barScheduleStageLeftRightButtonColor");
        int lrDisabledColor = LorvatorApplication.getInstance().getThemeManager().getColor("barScheduleStageLeftRightButtonDisabledColor");
        buttonLeft().setColorFilter(buttonLeft().isEnabled() ? lrEnabledColor : lrDisabledColor, PorterDuff.Mode.SRC_ATOP);
        buttonRight().setColorFilter(buttonRight().isEnabled() ? lrEnabledColor : lrDisabledColor, PorterDuff.Mode.SRC_ATOP);

        // Read from the unselected background tint key and given to each displayer, which
        // multiplies it into every box whose page is not currentPage.
        int selectedColor = LorvatorApplication.getInstance().getThemeManager().getColor("barScheduleStageUnselectedBackgroundTintColor");

        int[] bs = new int[]{R.id.buttonStageBox1, R.id.buttonStageBox2, R.id.buttonStageBox3};
        for (int i = 0; i < 3; i++) {
            // Boxes past the end of the list are left untouched, so with fewer than three pages
            // the extra boxes keep whatever they last showed.
            if (currentOffset + i < pages.size()) {
                ImageButton b = (ImageButton) findViewById(bs[i]);

                AvailablePage p = pages.get(currentOffset + i);
                String pictureUrl = p.getMenuOptionBackgroundImageRetina();
                // A URL shorter than five characters counts as absent and clears the box image;
                // otherwise the image is cached on disc but not in memory.
                if (pictureUrl != null && pictureUrl.length() >= 5) {
                    b.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(pictureUrl, b, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).displayer(new StageBitmapDisplayer(b.getWidth(), b.getHeight(), b, p.equals(currentPage), selectedColor)).build(), new SimpleImageLoadingListener());
                } else {
                    b.setImageDrawable(null);
                }
            }

        }
    }

    public final class StageBitmapDisplayer implements BitmapDisplayer {
        int width;
        int height;
        ImageButton button;
        boolean selected;
        int selectedColor;

        /**
         * A size of zero or less, as before the button has been laid out, falls back to 140 by
         * 100.
         */
        public StageBitmapDisplayer( int w, int h , ImageButton button,boolean selected, int selectedColor) {
            this.width = (w <= 0) ? 140 : w;
            this.height = (h <= 0) ? 100 : h;
            this.button = button;
            this.selected = selected;
            this.selectedColor = selectedColor;
        }

        @SuppressWarnings("deprecation")
        public void display2(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            button.setBackgroundDrawable(d);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void display(Bitmap bitmap, ImageAware imageView, LoadedFrom loadedFrom) {
            if (bitmap == null || imageView == null) {
                return;
            }

            try {
            Bitmap source = bitmap;
            // An unselected box gets a copy of the bitmap drawn through a MULTIPLY filter of
            // selectedColor, which darkens it toward that colour, while the selected box uses the
            // bitmap unchanged; either way the result becomes the button background.
            if (!selected) {
                Bitmap alteredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

                Canvas canvas = new Canvas(alteredBitmap);
                Paint paint = new Paint();
                ColorFilter cf = new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
                paint.setColorFilter(cf);
                Matrix matrix = new Matrix();
                canvas.drawBitmap(source, matrix, paint);
                BitmapDrawable d = new BitmapDrawable(getResources(), alteredBitmap);
                
                button.setBackgroundDrawable(d);
              
            } else {
                BitmapDrawable d = new BitmapDrawable(getResources(), source);
                button.setBackgroundDrawable(d);
                
            }
            // A grey filter with alpha 150 is also laid over the button's own image drawable, on
            // top of the background just set.
            button.setColorFilter(Color.argb(150, 155, 155, 155));
            } catch (Exception e) {
            	// A failed draw is logged, and the button's previous background is cleared.
            	Log.e(TAG, "Could not display stage image", e);
            	button.setBackgroundDrawable(null);
			}
        }
    }
    
    
   
}
