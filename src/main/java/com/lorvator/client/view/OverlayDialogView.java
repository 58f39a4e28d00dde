/*
 * Shows a page's menu option background image, loaded through the ThemeManager, inside a
 * FrameLayout over a fixed overlay background colour.
 */
package com.lorvator.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.service.model.AvailablePage;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The lint warning is suppressed because the only constructor needs a page, so this view cannot be
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class OverlayDialogView extends FrameLayout {

    public OverlayDialogView(Context context, AvailablePage page) {
        super(context);

        SimpleDraweeView view = (SimpleDraweeView) inflate(getContext(), R.layout.dialog_overlay, null);

        // Setup the background of the overlay
        setBackgroundColor(getResources().getColor(R.color.gallery_annotation_background));
        LorvatorApplication.getInstance().getThemeManager().load(view, page, "menuOptionBackgroundImage", true);

        addView(view);
    }
}
