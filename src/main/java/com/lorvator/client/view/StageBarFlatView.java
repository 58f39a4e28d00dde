/*
 * Shows a stage selection bar in a flat style, with one title or background image for the current
 * page between left and right arrow buttons. The constructor inflates the stagebar_flat layout and
 * sends arrow clicks to the base class's pressedLeftButton and pressedRightButton. bindToModel
 * runs the base binding first, then repaints the arrows, title and image from currentPage.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;

public class StageBarFlatView extends ComponentSelectionBarView {


    public StageBarFlatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated without a parent and then added as the only child, so the arrows
        // and title can be found through this view.
        RelativeLayout rv = (RelativeLayout)inflate(getContext(), R.layout.stagebar_flat, null);
        addView(rv);

        buttonLeft().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pressedLeftButton();
            }
        });


        buttonRight().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pressedRightButton();
            }
        });
    }



    /**
     * Looks the title up on each call and returns null when the inflated layout has no labelTitle,
     * which is why bindToModel checks for null.
     */
    public TextView getTitleView(){
        TextView tv = (TextView) findViewById(R.id.labelTitle);
        return tv;
    }

    @Override
    public void bindToModel(){
        // The enabled state read below is whatever the base binding left on the arrows.
        super.bindToModel();

        int lrEnabledColor = LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.BarScheduleThemeKeys.STAGE_LEFT_RIGHT_BUTTON_COLOR);
        int lrDisabledColor = LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.BarScheduleThemeKeys.STAGE_LEFT_RIGHT_BUTTON_DISABLED_COLOR);
        buttonLeft().setColorFilter(buttonLeft().isEnabled() ? lrEnabledColor : lrDisabledColor, PorterDuff.Mode.SRC_ATOP);
        buttonRight().setColorFilter(buttonRight().isEnabled() ? lrEnabledColor : lrDisabledColor, PorterDuff.Mode.SRC_ATOP);

        // A disabled arrow gets the disabled tint and is then removed from layout with GONE, so a
        // bar with nowhere to move on one side shows only the other arrow.
        buttonLeft().setVisibility(buttonLeft().isEnabled() ? View.VISIBLE : View.GONE);
        buttonRight().setVisibility(buttonRight().isEnabled() ? View.VISIBLE : View.GONE);

        TextView titleView = getTitleView();
        if (null != titleView) {
            titleView.setTextColor(lrEnabledColor);
            titleView.setText(currentPage.getMenuTitle());
        }

        String pictureUrl = currentPage.getMenuOptionBackgroundImageAuto();
        ImageView imageView =  (ImageView) findViewById(R.id.imageViewBackground);

        // A valid URL shows the image and hides the title (INVISIBLE keeps its space). Otherwise
        // the image is cleared and the title is shown again.
        if (URLUtil.isValidUrl(pictureUrl)) {
            imageView.setVisibility(View.VISIBLE);
            if (null != titleView) {
                titleView.setVisibility(View.INVISIBLE);
            }
            LorvatorApplication.getInstance().getThemeManager().displayImage(currentPage, "menuOptionBackgroundImage", true, imageView, getImageOptionsBuilder(), LorvatorApplication.getInstance().getImageLoadingListener());
        } else {
            imageView.setImageDrawable(null);
            if (null != titleView) {
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

}
