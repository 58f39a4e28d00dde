/*
 * Static helpers that look up networking colors from the application's ThemeManager by key, with a
 * hard-coded fallback, and apply them to views. The private constructor leaves the class as a
 * holder of static methods only. Several helpers share the USER_NETWORK_BACKGROUND_COLOR key with
 * an opaque light gray default, so the list background, section letters and list divider get the
 * same color. The status label's background and the tab divider are set to transparent without a
 * theme lookup.
 */
package com.lorvator.client.functional.networking.connections;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.ColorUtils;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;

public class UserNetworkingThemeCustomizer {

    private UserNetworkingThemeCustomizer() {

    }

    public static void customizeUserNetworkBackgroundColor(View userNetworkingContainer) {

        // Opaque light gray, used when the theme has no value for the key.
        int defaultColor = Color.argb(255, 243, 243, 243);
        int actualThemeColor = LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_BACKGROUND_COLOR.getValue(), defaultColor);

        userNetworkingContainer.setBackgroundColor(actualThemeColor);
    }

    /**
     * Returns the applied color so callers can reuse it. The users binder uses it to round the
     * avatar against the same background.
     */
    public static int customizeUserNetworkItemBackgroundColor(View backgroundView) {
        int defaultColor = backgroundView.getResources().getColor(R.color.milky);
        int actualThemeColor = LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_ITEM_BACKGROUND_COLOR.getValue(), defaultColor);

        backgroundView.setBackgroundColor(actualThemeColor);
        return actualThemeColor;
    }

    /**
     * Takes any number of views and applies one theme lookup to all of them. The check only covers
     * a null array passed in explicitly.
     */
    public static void customizeUserNetworkItemTextColor(TextView... itemTextView) {
        if (itemTextView != null) {
            int defaultColor = Color.BLACK;
            int actualThemeColor = LorvatorApplication.getInstance()
                    .getThemeManager()
                    .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_ITEM_TEXT_COLOR.getValue(), defaultColor);

            for (int i = 0; i < itemTextView.length; i++) {
                itemTextView[i].setTextColor(actualThemeColor);
            }
        }
    }

    /**
     * setColorFilter tints the icon image itself; red is used when the theme has no value.
     */
    public static void customizeUserNetworkItemButtonColor(ImageView itemButtonView) {

        int defaultColor = Color.RED;
        int actualThemeColor = LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_ITEM_BUTTON_COLOR.getValue(), defaultColor);

        itemButtonView.setColorFilter(actualThemeColor);
    }

    /**
     * Colors the area behind the icon; white is used when the theme has no value.
     */
    public static void customizeUserNetworkItemButtonBackgroundColor(ImageView itemButtonView) {

        int defaultColor = Color.WHITE;
        int actualThemeColor = LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_ITEM_BUTTON_BACKGROUND_COLOR.getValue(), defaultColor);

        itemButtonView.setBackgroundColor(actualThemeColor);
    }

    /**
     * Sets the status text color, falling back to red.
     */
    public static void customizeUserNetworkItemStatusColor(TextView itemButtonView) {

        int defaultColor = Color.RED;
        int actualThemeColor = LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_ITEM_STATUS_COLOR.getValue(), defaultColor);

        itemButtonView.setTextColor(actualThemeColor);
    }

    public static void customizeUserNetworkItemStatusBackgroundColor(TextView itemButtonView) {

        int defaultColor = Color.TRANSPARENT;
        // No theme key is read here, so the status background is always transparent.
        int actualThemeColor = defaultColor;

        itemButtonView.setBackgroundColor(actualThemeColor);
    }

    public static void customizeGroupAzLetter(TextView tvChar) {

        int defaultColor = Color.argb(255, 243, 243, 243);
        int tvBackgroundColor = LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_BACKGROUND_COLOR.getValue(), defaultColor);

        // Text is white when ColorUtils.isColorDark reports the background as dark, and black
        // otherwise, to keep the letter readable.
        int tvColor = ColorUtils.isColorDark(tvBackgroundColor) ? Color.WHITE : Color.BLACK;

        tvChar.setBackgroundColor(tvBackgroundColor);
        tvChar.setTextColor(tvColor);
    }

    public static void customizeListViewDivider(ListView listView) {
        int defaultColor = Color.argb(255, 243, 243, 243);
        int tvBackgroundColor = LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_BACKGROUND_COLOR.getValue(), defaultColor);

        // The divider uses the list background color, so the gaps between items, sized by the
        // ab_margin_primary dimension, look like the page background.
        ColorDrawable divider = new ColorDrawable(tvBackgroundColor);
        listView.setDivider(divider);
        listView.setDividerHeight(listView.getResources().getDimensionPixelSize(R.dimen.ab_margin_primary));
    }

    /**
     * Gives the tab divider view a transparent background.
     */
    public static void customizeTabbarDivider(View tabDividerView) {
        int defaultColor = Color.argb(255, 243, 243, 243);
        int color = LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_BACKGROUND_COLOR.getValue(), defaultColor)
                & 0x5AFFFFFF;

        tabDividerView.setBackgroundColor(Color.TRANSPARENT);
    }
}
