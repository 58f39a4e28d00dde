package com.lorvator.client.functional.networking.messaging;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.ThemeManager;

/**
 * Helper class for stream theme color customizing
 */
public class StreamMessageThemeCustomizer {

    /**
     * Customize cell action button background
     * @param actionButton - action button
     */
    public static void customizeCellActionButtonBackgroundColor(Button actionButton) {
        // Opaque light grey (243, 243, 243) is the default passed with the theme key.
        int defaultColor = Color.argb(255, 243, 243, 243);
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_ACTION_BUTTON_BACKGROUND_COLOR
                        .getValue(), defaultColor);
        actionButton.setBackgroundColor(actualThemeColor);
    }

    /**
     * Only static helpers, so no instances.
     */
    private StreamMessageThemeCustomizer() {

    }

    /**
     * Customize cell action button color
     * @param actionButton - action button
     */
    public static void customizeStreamCellActionButtonColor(Button actionButton) {
        int defaultColor = Color.rgb(0, 0, 0);
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(
                        ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_ACTION_BUTTON_COLOR.getValue(),
                        defaultColor);
        actionButton.setTextColor(actualThemeColor);
    }

    /**
     * Customize cell read/unread indicator color
     * @param unreadIndicator - read/unread indicator
     */
    public static void customizeStreamCellUnreadIndicatorColor(View unreadIndicator) {
        // Yellow is the default passed for the unread indicator.
        int defaultColor = Color.rgb(255, 255, 0);
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_UNREAD_INDICATOR_COLOR
                        .getValue(), defaultColor);
        unreadIndicator.setBackgroundColor(actualThemeColor);
    }

    /**
     * Customize type icon background color (right icon in a cell)
     * @param typeIcon - type icon view
     */
    public static void customizeStreamCellTypeIconBackgroundColor(ImageView typeIcon) {
        int defaultColor = Color.rgb(255, 255, 0);

        Drawable backgroundDrawable = typeIcon.getBackground();

        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(
                        ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_TYPE_ICON_BACKGROUND_COLOR
                                .getValue(), defaultColor);

        // Setting the color on an existing GradientDrawable keeps its shape, such as corners or a
        // stroke. Any other background is replaced with a plain color.
        if (backgroundDrawable instanceof GradientDrawable) {
            GradientDrawable gradientBackgroundDrawable = (GradientDrawable) backgroundDrawable;
            gradientBackgroundDrawable.setColor(actualThemeColor);
        }
        else {
            typeIcon.setBackgroundColor(actualThemeColor);
        }
    }

    /**
     * Customize the color of type icon in a cell (right icon)
     * @param typeIcon - type icon
     */
    public static void customizeStreamCellTypeIconColor(ImageView typeIcon) {
        int defaultColor = Color.rgb(0, 0, 0);
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(
                        ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_TYPE_ICON_COLOR.getValue(),
                        defaultColor);
        // Tints the icon image itself, not its background. ImageView.setColorFilter(int) uses
        // SRC_ATOP, so transparent pixels stay transparent.
        typeIcon.setColorFilter(actualThemeColor);
    }

    /**
     * Customize stream cell separator color. Thin line that separates stream cells from each other.
     * @param listView - listView which contains stream messages
     * @param dividerHeight - height of divider in pixels
     */
    public static void customizeStreamCellSeparatorColor(ListView listView, int dividerHeight) {
        // A color int of 0 is fully transparent. Without a theme value the divider is invisible
        // but still takes dividerHeight pixels.
        int defaultColor = 0;
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(
                        ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_SEPARATOR_COLOR.getValue(),
                        defaultColor);
        listView.setDivider(new ColorDrawable(actualThemeColor));
        // Must follow setDivider, because setDivider resets the height to the drawable's intrinsic
        // height. For a ColorDrawable that height is -1.
        listView.setDividerHeight(dividerHeight);
    }

    /**
     * Customize color of timestamp text in veiw of cell
     * @param tvTimeText - message time timestamp text view
     */
    public static void customizeStreamTimestampColor(TextView tvTimeText) {
        int defaultColor = Color.BLACK;
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(
                        ThemeManager.StreamMessagingThemeKeys.STREAM_TIMESTAMP_COLOR.getValue(),
                        defaultColor);
        tvTimeText.setTextColor(actualThemeColor);
    }

    /**
     * Customize color of name text in veiw of cell
     * @param tvNameText - author name text view
     */
    public static void customizeStreamNameColor(TextView tvNameText) {
        int defaultColor = Color.BLACK;
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(
                        ThemeManager.StreamMessagingThemeKeys.STREAM_NAME_COLOR.getValue(),
                        defaultColor);
        tvNameText.setTextColor(actualThemeColor);
    }

    /**
     * Customize color of messageText text in view of a cell (actual user message)
     * @param tvMessageText - message text view
     */
    public static void customizeStreamTextMessageColor(TextView tvMessageText) {
        int defaultColor = Color.BLACK;
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(ThemeManager.StreamMessagingThemeKeys.STREAM_MAIN_TEXT_COLOR.getValue(),
                        defaultColor);
        tvMessageText.setTextColor(actualThemeColor);
    }

    /**
     * Set background color for stream screen
     * @param backgroundView - background view
     */
    public static void customizeStreamScreenBackgroundColor(View backgroundView) {
        int defaultColor = Color.rgb(255, 255, 255);
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(
                        ThemeManager.StreamMessagingThemeKeys.STREAM_SCREEN_BACKGROUND_COLOR.getValue(),
                        defaultColor);
        backgroundView.setBackgroundColor(actualThemeColor);
    }

    /**
     * Set background color for each cell in stream
     * @param cellItemView - stream cell view
     */
    public static void customizeStreamCellBackgroundColor(View cellItemView) {
        int defaultColor = Color.rgb(255, 255, 255);
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(
                        ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_BACKGROUND_COLOR.getValue(),
                        defaultColor);
        cellItemView.setBackgroundColor(actualThemeColor);
    }

    /**
     * customize arrow color (detail arrow near cell)
     * @param arrowView - arrow icon
     */
    public static void customizeArrowColor(ImageView arrowView) {
        // Mid grey (108, 108, 108) is the default for the disclosure arrow, applied as a color
        // filter on the icon.
        int defaultColor = Color.rgb(108, 108, 108);
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager()
                .getColor(
                        ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_DISCLOSURE_COLOR.getValue(),
                        defaultColor);
        arrowView.setColorFilter(actualThemeColor);
    }
}
