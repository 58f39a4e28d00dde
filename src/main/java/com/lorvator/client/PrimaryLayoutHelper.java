/*
 * Shows, hides and wires the shared chrome of a primary screen (navigation bar, tab bar, ticker
 * tape, add-content button and an optional overlay dialog) according to the current page model.
 * The helper holds its root view and activity only weakly. Callers set the page, the arguments
 * bundle and the enable flags first, because each configure method reads those fields when it
 * runs. Click listeners reach the activity through the weak reference only when the click happens.
 * Broadcasts, progress-bar state and resume calls are passed on to the navigation bar when it
 * exists.
 */
package com.lorvator.client;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorvator.client.view.NavigationBarView;
import com.lorvator.client.view.OverlayDialogView;
import com.lorvator.service.model.AvailablePage;
import com.brasavan.view.TickerTape;

import java.lang.ref.WeakReference;

/**
 * Helper class. Encapsulates configuration for Primary layouts in this app.
 * Caches constants and page, and abstracts the grunt-work of laying out a
 * layout to make it automatically styled as defined by the page.
 */

public class PrimaryLayoutHelper {

    public static final String TAG = PrimaryLayoutHelper.class.getSimpleName();

    /**
     * Held weakly so the helper does not keep the layout alive; getPrimaryView yields null once
     * the reference is gone.
     */
    protected WeakReference<View> primaryView;

    /**
     * Launch options read by showsBackButton and isExitAppOnBack; a null bundle makes both return
     * false.
     */
    protected Bundle arguments;

    /**
     * Read once in the constructor through Resources.getDimension, so the values are in pixels for
     * the device density.
     */
    protected float dimenNavbarButtonHeight;
    protected float dimenNavbarButtonWidth;

    // Toggles toolbar and tabbar
    protected Boolean enableNavbar = false,enableTabbar = false;

    /**
     * These theme key strings are only stored and returned here, through setters that return this
     * so calls can be chained.
     */
    protected String themeHeaderButtonKeylineLeftColorKey;
    protected String themeHeaderButtonKeylineRightColorKey;
    protected String themeHeaderBackgroundImageKey;
    protected String themeHeaderBackgroundColorKey;
    protected String themeHeaderBottomKeylineColorKey;
    protected String themeHeaderButtonForegroundColorKey;
    protected String themeHeaderButtonBackgroundColorKey;

    /**
     * Page model that drives navbar, tabbar, ticker, add-content and overlay setup; assign it with
     * setPage before the configure calls.
     */
    protected AvailablePage page;

    /**
     * Weak reference to the owning activity; listeners call controller.get() only when a click
     * happens.
     */
    WeakReference<AbBaseActivity> controller;

    /**
     * The view must be non-null, since its resources are read here to cache the navbar button
     * dimensions.
     */
    public PrimaryLayoutHelper(View view, AbBaseActivity pageActivityController) {
        this.primaryView = new WeakReference<View>(view);
        this.controller = new WeakReference<AbBaseActivity>(pageActivityController);

        // cache dimensions locally
        this.dimenNavbarButtonHeight = view.getResources().getDimension(R.dimen.navbar_button_height);
        this.dimenNavbarButtonWidth = view.getResources().getDimension(R.dimen.navbar_button_width);
    }

    public boolean showsBackButton() {
        // A missing key defaults to false; for example, arguments carrying the show-back flag as
        // true make this return true.
        return arguments != null &&  arguments.getBoolean("com.lorvator.PARAM_SHOWBACK", false);
    }

    public boolean isExitAppOnBack() {
        return arguments != null && arguments.getBoolean("IS_EXIT_ON_BACK_FROM_DETAIL", false);
    }

    /**
     * Shows or hides the navbar and wires up its left and message dot buttons.
     */

    public void configureNavbar() {
        NavigationBarView navbar = this.getNavbarView();
        // Both the enable flag and a navbar in the layout are required; otherwise the navbar is
        // hidden if it exists.
        if (enableNavbar && navbar != null) {
            navbar.setVisibility(View.VISIBLE);

            boolean needBackButton = this.showsBackButton();
            Log.i(TAG, String.format("needsBack %s", needBackButton ? "true" : "false"));
            // The navbar is configured with the back flag before getEnableButtonLeft is read, so
            // the navbar's own state decides whether the left button gets a listener.
            navbar.configureWithPage(page, needBackButton);

            if (navbar.getEnableButtonLeft()) {
                // With a back button, a click either finishes the activity or pops the primary
                // page; without one, the left button toggles the side menu.
                if (needBackButton == true) {
                    navbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The exit flag is read at click time, so setArguments called after
                            // configuration still changes what back does.
                            if (isExitAppOnBack()) {
                                controller.get().finish();
                            }
                            else {
                                controller.get().popPrimaryFragmentPage();
                            }
                        }
                    });
                }
                else {
                    navbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            controller.get().toggleLeftMenu();
                        }
                    });
                }
            }
            // The message dot looks up the theme string redDotPageId at click time. It finds the
            // page with that remote id and resolves its effective page before selecting it at the
            // top. If the key or the page is missing, the click does nothing.
            if (getNavbarView().messageDotButton != null) {
                ImageButton button = getNavbarView().messageDotButton.get();
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pageKey = LorvatorApplication.getInstance().getThemeManager().getString("redDotPageId",null);

                        if (pageKey != null) {
                            AvailablePage page = AvailablePage.findOneByRemoteId( pageKey, LorvatorApplication.getSession() );
                            if (page != null) {
                                page = AvailablePage.effectivePage(page, LorvatorApplication.getSession());
                                controller.get().selectPrimaryFragmentPageTop(page);
                            }
                        }
                    }
                });
            }

        }
        else {
            // Disabled or absent navbar: hide it when the view exists.
            if(navbar!=null) navbar.setVisibility(View.GONE);
        }

    }


    /**
     * Does nothing without a page. Otherwise it asks AvailablePage for an overlay to show for this
     * page and session.
     */
    public void displayOverlayIfRequired() {
        if(page != null){
            AvailablePage overlayPage = AvailablePage.shouldDisplayOverlayPage(LorvatorApplication.getSession(), page);
            if (overlayPage != null) {

                // The overlay's preference key is set to true before the dialog is built and
                // shown.
                LorvatorApplication.getInstance().putUserPreference(overlayPage.userPrefsKeyForOverlay(), true);

                final Dialog dialog = new Dialog(primaryView.get().getContext());
                OverlayDialogView content = new OverlayDialogView(primaryView.get().getContext(), overlayPage);

                // Android requires window features to be requested before setContentView, so this
                // call must stay first.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent background with a MATCH_PARENT layout lets the overlay content
                // fill the whole window.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(content);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setCancelable(true);

                // A tap anywhere on the content dismisses the dialog; setCancelable also lets the
                // back key close it.
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    public boolean shouldDisplayTicker() {
        // The ticker flag is a nullable Boolean; null counts as false, as does a missing page.
        boolean shouldDisplay = page != null && page.getMediaTickerEnabled()!= null && page.getMediaTickerEnabled();
        return shouldDisplay;
    }

    public boolean canDisplayTicker() {
        // Requires both the page flag and a ticker view in the layout.
        return shouldDisplayTicker() && this.getTicker() != null;
    }

    public void configureTicker() {
        // Without a ticker view there is nothing to set. Otherwise visibility follows
        // canDisplayTicker, and the page is assigned even when the ticker is hidden.
        if (getTicker() == null) return;
        getTicker().setVisibility( canDisplayTicker() ? View.VISIBLE : View.GONE);
        getTicker().page = page;
    }

    /**
     * As part of configuring the UX, configure the tabbar for this page.
     */
    public void configureTabbar() {
        TabbarView tabbarView = getTabbar();
        View tabbarKeylineBottom = this.getTabbarKeylineBottom();
        // Requires the enable flag, a tabbar view and a page. The greenDAO session is attached to
        // the page before configureWithPage so that entity can load related data.
        if (enableTabbar && tabbarView != null && page != null) {
            page.__setDaoSession(LorvatorApplication.getSession());
            tabbarView.configureWithPage(page);
        }
        else {
            if(tabbarView!=null){
                tabbarView.setVisibility(View.GONE);
            }
        }

        if (tabbarKeylineBottom != null) {
            // The bottom keyline copies the tabbar's visibility, so it hides together with the
            // tabbar.
            tabbarKeylineBottom.setVisibility( tabbarView.getVisibility() );
        }
    }

    public ImageButton createPostButton() {
        // Finds the add-content view in the primary layout by id; the result is null if the layout
        // lacks it.
        return (ImageButton)this.primaryView.get().findViewById(R.id.fabAddContentBackground);
    }

    public ImageView createPostButtonBackground() {
        return (ImageView)this.primaryView.get().findViewById(R.id.fabAddContentBackground);
    }

    /**
     * As part of configuring a page for an Add Content View, perform the necessary
     * actions on the sub-views in document.
     */

    public void configureAddContent() {
        // Needs a non-null page and an add-content view in the layout.
        ImageButton addContentBackground = this.createPostButton();

        // A null show flag counts as false, so the button is hidden.
        boolean showAddContentButton = page.getShowsAddContentButton() == null ? false : page.getShowsAddContentButton();
        addContentBackground.setVisibility( showAddContentButton ? View.VISIBLE : View.GONE);
        addContentBackground.setColorFilter(Color.WHITE);

        // A listener is attached only when the button is shown; a click asks the activity for the
        // add-content page of the current page.
        if (showAddContentButton) {
            addContentBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "clickAddContent");
                    controller.get().selectAddContentFragmentPage(page);
                }
            });
        }
    }

    public void configureTickerBar() {
    }

    public void setPage(AvailablePage page) {
        this.page = page;
    }

    public NavigationBarView getNavbarView() {
        // Returns null when the weak view reference has been cleared.
        return getPrimaryView() != null ? (NavigationBarView) getPrimaryView().findViewById(R.id.primaryNavbar): null;
    }

    public TabbarView getTabbar() {
        return (TabbarView) getPrimaryView().findViewById(R.id.primaryTabbar);
    }

    public View getTabbarKeylineBottom() {
        return getPrimaryView().findViewById(R.id.keylineTabbarBottom);
    }

    public View getPrimaryView() {
        // Null when the reference field is null or the view has been collected.
        return this.primaryView != null ? this.primaryView.get() : null;
    }

    public Boolean getEnableNavbar() { return this.enableNavbar; }

    /**
     * Like the other setters, returns this so configuration calls can be chained.
     */
    public PrimaryLayoutHelper setEnableNavbar(Boolean value) {
        this.enableNavbar = value;
        return this;
    }

    public Boolean getEnableTabbar() { return this.enableTabbar; }

    public PrimaryLayoutHelper setEnableTabbar(Boolean value) {
        this.enableTabbar = value;
        return this;
    }

    public String getThemeHeaderButtonKeylineLeftColorKey() {
        return themeHeaderButtonKeylineLeftColorKey;
    }

    public PrimaryLayoutHelper setThemeHeaderButtonKeylineLeftColorKey(String themeHeaderButtonKeylineLeftColorKey) {
        this.themeHeaderButtonKeylineLeftColorKey = themeHeaderButtonKeylineLeftColorKey; return this;
    }

    public String getThemeHeaderButtonKeylineRightColorKey() {
        return themeHeaderButtonKeylineRightColorKey;
    }

    public PrimaryLayoutHelper setThemeHeaderButtonKeylineRightColorKey(String themeHeaderButtonKeylineRightColorKey) {
        this.themeHeaderButtonKeylineRightColorKey = themeHeaderButtonKeylineRightColorKey; return this;
    }

    public String getThemeHeaderBackgroundImageKey() {
        return themeHeaderBackgroundImageKey;
    }

    public PrimaryLayoutHelper setThemeHeaderBackgroundImageKey(String themeHeaderBackgroundImageKey) {
        this.themeHeaderBackgroundImageKey = themeHeaderBackgroundImageKey; return this;
    }

    public String getThemeHeaderBackgroundColorKey() {
        return themeHeaderBackgroundColorKey;
    }

    public PrimaryLayoutHelper setThemeHeaderBackgroundColorKey(String themeHeaderBackgroundColorKey) {
        this.themeHeaderBackgroundColorKey = themeHeaderBackgroundColorKey; return this;
    }

    public String getThemeHeaderBottomKeylineColorKey() {
        return themeHeaderBottomKeylineColorKey;
    }

    public PrimaryLayoutHelper setThemeHeaderBottomKeylineColorKey(String themeHeaderBottomKeylineColorKey) {
        this.themeHeaderBottomKeylineColorKey = themeHeaderBottomKeylineColorKey; return this;
    }

    public String getThemeHeaderButtonForegroundColorKey() {
        return themeHeaderButtonForegroundColorKey;
    }

    public PrimaryLayoutHelper setThemeHeaderButtonForegroundColorKey(String themeHeaderButtonForegroundColorKey) {
        this.themeHeaderButtonForegroundColorKey = themeHeaderButtonForegroundColorKey; return this;
    }

    public String getThemeHeaderButtonBackgroundColorKey() {
        return themeHeaderButtonBackgroundColorKey;
    }

    public PrimaryLayoutHelper setThemeHeaderButtonBackgroundColorKey(String themeHeaderButtonBackgroundColorKey) {
        this.themeHeaderButtonBackgroundColorKey = themeHeaderButtonBackgroundColorKey; return this;
    }

    /**
     * Pattern is the same method as is found on the BroadcastReceiver
     * To deal with broadcast notifications
     * @param context
     * @param intent
     */
    public void onBroadcastReceive(Context context, Intent intent) {
        // Passes broadcasts on to the navbar; does nothing when the layout has no navbar.
        if (this.getNavbarView() != null) {
            this.getNavbarView().onBroadcastReceive(context, intent);
        }
    }

    public void updateProgressBarState(Boolean animation) {
        if (this.getNavbarView() != null) {
            // The animation flag is handed to the navbar unchanged, and only when a navbar exists.
            this.getNavbarView().updateProgressBarState(animation);
        }
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public TickerTape getTicker(){
        View tickerTape = null;
        if(primaryView != null){
            // Returns null when no view in the layout has the ticker id.
            tickerTape = primaryView.get().findViewById(R.id.marqueeTicker);
            if(tickerTape != null){
                tickerTape = (TickerTape) tickerTape;
            }
        }
        return (TickerTape) tickerTape;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i(TAG, "finalize");
    }

    public void onResume() {
        // Passes the resume call on to the navbar when one is present.
        if(this.getNavbarView() != null){
           this.getNavbarView().onResume();
        }
    }
}
