/*
 * Stateless static helpers that look up colours in the application's ThemeManager by key, each
 * with a hard-coded fallback, and apply them to views. The write-message screen uses some of them,
 * and the others theme message stream cells and lists. Most of them apply whatever comes back. A
 * few use 0 as the fallback and skip the view when the result is 0, so the layout's own colour
 * stays in place when no theme value is set. Stream keys are passed through getValue(), while the
 * SendMessage and Details keys are passed as they are.
 */
package com.lorvator.client.functional.networking.messaging;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.ThemeManager;

public class WriteMessageThemeCustomizer {

    private static final String TAG = WriteMessageThemeCustomizer.class.getSimpleName();

    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private WriteMessageThemeCustomizer(){

    }

    public static void customizeMessageBackgroundColor(View messageBackgrond){
        // 0xffffffff is larger than Integer.MAX_VALUE, so it is parsed as a long (4294967295) and
        // narrowed to int, giving -1, which is opaque white as an ARGB colour.
        int defaultBgColr  = (int) Long.parseLong("ffffffff", 16);

        int bgMessageColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.SendMessageThemeKeys.USER_NETWORK_MESSAGE_BACKGROUND_COLOR,
                defaultBgColr
        );

        // toHexString shows the ARGB bits; opaque white (-1) logs as "ffffffff".
        Log.v(TAG, TAG +" jj customize customizeMessageBackgroundColor " + Integer.toHexString(bgMessageColor));

        messageBackgrond.setBackgroundColor(bgMessageColor);
    }

    public static void customizeSendButtonColor(Button actionButton){
        // Light grey fallback: alpha 255 with 243 for each channel, 0xFFF3F3F3.
        int defaultBgColor = Color.argb(255, 243, 243, 243);
        int bgSendColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.DetailsThemeKeys.SEND_BUTTON_COLOR,
                defaultBgColor
        );

        int defaultTextColor = Color.argb(255, 0, 0, 0);
        int textSendColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.DetailsThemeKeys.SEND_BUTTON_TEXT_COLOR,
                defaultTextColor
        );

        // setBackgroundColor replaces the button's background drawable with a flat colour, so any
        // shape or pressed state from the layout is lost.
        actionButton.setBackgroundColor(bgSendColor);
        actionButton.setTextColor(textSendColor);
    }

    public static void customizeNavBarBackground (View navigationBar) {
        // 0 is both the fallback and the "not set" marker. A theme value of 0, which is
        // transparent black, looks the same as a missing value, and the bar keeps its current
        // colour.
        int defaultBgColor = 0;
        int bgEditColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.SendMessageThemeKeys.USER_NETWORK_MESSAGE_HEADER_BACKGROUND_COLOR,
                defaultBgColor
        );

        if (bgEditColor != defaultBgColor) {
            navigationBar.setBackgroundColor(bgEditColor);
        }
    }

    public static void customizeDetailedMessagePageBackground (View view) {

        int defaultBgColor = 0;
        // Same pattern as the navigation bar: the page background changes only when the theme
        // returns a non-zero colour.
        int bgEditColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.DetailsThemeKeys.SCREEN_BACKGROUND_COLOR,
                defaultBgColor
        );

        Log.v(TAG, TAG +" jj customize customizeDetailedMessagePageBackground " + Integer.toHexString(bgEditColor));

        if (bgEditColor != defaultBgColor) {
            view.setBackgroundColor(bgEditColor);
        }
    }

    public static void customizeDetailedMessagePageTextColor (TextView tv) {

        int defaultBgColor = 0;
        // The value is used as a text colour; a result of 0 leaves the TextView's existing colour
        // unchanged.
        int bgEditColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.DetailsThemeKeys.MAIN_TEXT_COLOR,
                defaultBgColor
        );

        Log.v(TAG, TAG +" jj customize customizeDetailedMessagePageBackground " + Integer.toHexString(bgEditColor));


        if (bgEditColor != defaultBgColor) {
            tv.setTextColor(bgEditColor);
        }
    }


    public static void customizeTrayContainerBackground (View trayContainer) {

        int defaultBgColor = 0;
        int bgEditColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.SendMessageThemeKeys.USER_NETWORK_MESSAGE_TRAY_BACKGROUND_COLOR,
                defaultBgColor
        );

        Log.v(TAG, TAG +" jj customize customizeTrayContainerBackground " + Integer.toHexString(bgEditColor));

        // Colour 0 is fully transparent, so whatever lies behind the tray shows through.
        trayContainer.setBackgroundColor(0);

    }

    public static void customizeEditTextColors(EditText editText){
        int defaultTextColor = Color.argb(255, 0, 0, 0);
        // One theme colour is used for both the typed text and the hint, so the hint is not told
        // apart by colour.
        int hintCursorColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.DetailsThemeKeys.TYPE_COMMENT_HERE_COLOR,
                defaultTextColor
        );

        editText.setTextColor(hintCursorColor);
        editText.setHintTextColor(hintCursorColor);

        // Fixed light grey (0xFFE6E6E6) that no theme key controls.
        int backgroundEditTextColor = Color.rgb(230, 230, 230);

        editText.setBackgroundColor(backgroundEditTextColor);
    }


    // text color of the action button on a stream cell

    public static void customizeStreamCellActionButtonColor(Button actionButton){
        int defaultColor = Color.rgb(0, 0, 0);

        // Plain black is the fallback for the action button text.
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_ACTION_BUTTON_COLOR.getValue(),
                defaultColor
        );

        actionButton.setTextColor(actualThemeColor);
    }


    // the bar shown on a stream cell to indicate it has not been read
    public static void customizeStreamCellUnreadIndicatorColor(View unreadIndicator){
        // The fallback is opaque yellow, so an unread marker stays visible without a theme.
        int defaultColor = Color.rgb(255, 255, 0);

        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_UNREAD_INDICATOR_COLOR.getValue(),
                defaultColor
        );

        unreadIndicator.setBackgroundColor(actualThemeColor);
    }


    // the background behind the record type icon of a stream cell

    public static void customizeStreamCellTypeIconBackgroundColor(ImageView typeIcon){
        int defaultColor = Color.rgb(255, 255, 0);

        // The current background decides below whether the shape is recoloured or replaced.
        Drawable backgroundDrawable = typeIcon.getBackground();

        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_TYPE_ICON_BACKGROUND_COLOR.getValue(),
                defaultColor
        );


        // if the icon background is a custom drawable .. set the color via code
        if( backgroundDrawable instanceof GradientDrawable ) {
            // setColor changes only the fill, so the drawable's shape, such as corners or stroke,
            // is kept.
            GradientDrawable gradientBackgroundDrawable = (GradientDrawable)backgroundDrawable;

            gradientBackgroundDrawable.setColor(actualThemeColor);
        }
        // otherwise replace the background with a plain color
        else{
            // Any other background, including none, becomes a flat ColorDrawable.
            typeIcon.setBackgroundColor(actualThemeColor);
        }
    }


    // this is actual icon image foreground color

    public static void customizeStreamCellTypeIconColor(ImageView typeIcon){
        int defaultColor = Color.rgb(0, 0, 0);

        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_TYPE_ICON_COLOR.getValue(),
                defaultColor
        );

        // ImageView.setColorFilter(int) uses SRC_ATOP mode. Every opaque pixel of the icon takes
        // the theme colour, and transparent pixels stay transparent.
        typeIcon.setColorFilter(actualThemeColor);
    }


    // the cell separator color, can be set to 00 alpha to make it go away

    public static void customizeStreamCellSeparatorColor(ListView listView, int dividerHeight){
        // With the 0 fallback the divider is transparent, but it still takes up dividerHeight
        // pixels.
        int defaultColor = 0;

        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_SEPARATOR_COLOR.getValue(),
                defaultColor
        );

        // setDivider resets the divider height from the drawable's intrinsic height, which a
        // ColorDrawable does not have, so setDividerHeight must come after it.
        listView.setDivider(new ColorDrawable(actualThemeColor));
        listView.setDividerHeight(dividerHeight);
    }


    public static void customizeStreamTimestampColor(TextView tvTimeText){
        // Color.BLACK is opaque black, 0xFF000000.
        int defaultColor = Color.BLACK;

        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_TIMESTAMP_COLOR.getValue(),
                defaultColor
        );

        tvTimeText.setTextColor(actualThemeColor);
    }


    public static void customizeStreamNameColor(TextView tvNameText){
        int defaultColor = Color.BLACK;

        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_NAME_COLOR.getValue(),
                defaultColor
        );

        tvNameText.setTextColor(actualThemeColor);
    }


    public static void customizeStreamTextMessageColor(TextView tvMessageText){
        int defaultColor = Color.BLACK;

        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_MAIN_TEXT_COLOR.getValue(),
                defaultColor
        );

        tvMessageText.setTextColor(actualThemeColor);
    }


    // the entire background of the list

    public static void customizeStreamScreenBackgroundColor(View backgroundView){
        // white
        int defaultColor = Color.rgb(255, 255, 255);

        // The fallback white shows when the theme has no screen background colour.
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_SCREEN_BACKGROUND_COLOR.getValue(),
                defaultColor
        );

        backgroundView.setBackgroundColor(actualThemeColor);
    }

    // the cell background

    public static void customizeStreamCellBackgroundColor(View cellItemView){
        // white
        int defaultColor = Color.rgb(255, 255, 255);

        // Each cell gets a flat colour, replacing any background drawable set in the cell layout.
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_BACKGROUND_COLOR.getValue(),
                defaultColor
        );

        cellItemView.setBackgroundColor(actualThemeColor);
    }


    // cell disclosure arrow image foreground color
    public static void customizeArrowColor(ImageView arrowView){
        // Mid grey fallback, 0xFF6C6C6C, tinting the disclosure arrow through the same SRC_ATOP
        // filter as the type icon.
        int defaultColor = Color.rgb(108, 108, 108);

        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_DISCLOSURE_COLOR.getValue(),
                defaultColor
        );

        arrowView.setColorFilter(actualThemeColor);
    }

}
