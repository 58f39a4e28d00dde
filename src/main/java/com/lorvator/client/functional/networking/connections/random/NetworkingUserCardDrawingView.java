/*
 * Draws the swipe feedback for a random-profile card: a tilted CONNECT or IGNORE label over the
 * card, colored from the theme. A touch listener sets the tri-state accepted flag through
 * setAccepted. Each onDraw passes that flag to drawAcceptIgnore, which picks the colors and then
 * draws IGNORE and then CONNECT under stacked canvas rotations.
 */
package com.lorvator.client.functional.networking.connections.random;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.ThemeManager;

public class NetworkingUserCardDrawingView extends LinearLayout {

    private static final String IGNORE_TEXT = "IGNORE";
    private static final String CONNECT_TEXT = "CONNECT";

    private static final int IGNORE_COLOR = 0xffff0000;
    private static final int ACCEPT_COLOR = 0xef228b22;

    private TextPaint textPaint;
    private boolean isInitialized;
    private int textSizePx;

    private int textConnectLocationX;
    private int textConnectLocationY;

    private int textIgnoreLocationX;
    private int textIgnoreLocationY;

    private int themeAcceptColor;
    private int themeIgnoreColor;

    private int acceptColor;
    private int ignoreColor;

    /**
     * Tri-state swipe result: null means the card sits in the neutral middle zone, true the accept
     * zone and false the ignore zone. onDraw reads it on every frame.
     */
    private Boolean isAccepted;

    public NetworkingUserCardDrawingView(Context context) {
        super(context);
    }

    public NetworkingUserCardDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setAccepted(Boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    /**
     * Both labels are drawn on every call and only their colors change, so a hidden label is
     * painted transparent rather than skipped.
     */
    public void drawAcceptIgnore(Canvas canvas, Boolean isAccept) {
        // Text size and positions come from the first canvas seen and are kept after that, so a
        // later change in the view's size does not rescale them.
        if (!isInitialized) {
            initDrawingSettings(canvas);
            isInitialized = true;
        }

        if (isAccept == null) {
            ignoreColor = acceptColor = Color.TRANSPARENT;
        } else if (isAccept) {
            ignoreColor = Color.TRANSPARENT;
            acceptColor = themeAcceptColor;
        } else {
            acceptColor = Color.TRANSPARENT;
            ignoreColor = themeIgnoreColor;
        }

        drawIgnore(canvas);
        drawConnect(canvas);
    }

    private void initDrawingSettings(Canvas canvas) {
        textPaint = new TextPaint();
        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
        themeAcceptColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_CARD_SWIPE_LIKE_OVERLAY_COLOR, ACCEPT_COLOR);
        themeIgnoreColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_CARD_SWIPE_NOPE_OVERLAY_COLOR, IGNORE_COLOR);
        // Example: a 1000 by 1800 canvas gives 100 px text, CONNECT at (100, 100) and IGNORE at
        // (600, 100); both Y values are taken from the width.
        textSizePx = canvas.getHeight() / 18;

        textConnectLocationX = canvas.getWidth() / 10;
        textConnectLocationY = canvas.getWidth() / 10;

        textIgnoreLocationX = canvas.getWidth() / 10 + (canvas.getWidth() / 2);
        textIgnoreLocationY = canvas.getWidth() / 10;
        textPaint.setTextSize(textSizePx);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    }

    private void drawIgnore(Canvas canvas) {
        float center_y = canvas.getHeight() / 2f;
        float center_x = canvas.getWidth() / 2f;
        // The rotation stays on the canvas, so drawConnect's -10 degrees builds on this +5 and
        // leaves CONNECT tilted -5 degrees overall.
        canvas.rotate(5, center_x, center_y);
        textPaint.setColor(ignoreColor);
        canvas.drawText(IGNORE_TEXT, textIgnoreLocationX, textIgnoreLocationY, textPaint);
    }

    private void drawConnect(Canvas canvas) {
        float center_y = canvas.getHeight() / 2f;
        float center_x = canvas.getWidth() / 2f;
        canvas.rotate(-10, center_x, center_y);
        textPaint.setColor(acceptColor);
        canvas.drawText(CONNECT_TEXT, textConnectLocationX, textConnectLocationY, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save/restore pair discards the rotations applied while drawing the labels, so they
        // do not carry into later drawing on this canvas.
        canvas.save();
        drawAcceptIgnore(canvas, isAccepted);
        super.onDraw(canvas);
        canvas.restore();
    }


}
