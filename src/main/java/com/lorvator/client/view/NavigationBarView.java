/*
 * Builds a themed header bar inside a FrameLayout. The constructor reads theme key names and flags
 * from XML attributes, and configureWithPage then adds the child views in code: a background image
 * or title, a back or menu button with a vertical keyline, a bottom progress bar and a mailbox
 * button. Colours and images come from the application's ThemeManager, looked up by those keys.
 * The left button, progress bar and mailbox button are kept through weak references that later
 * update calls read. The progress bar follows the sync queue or a loading percentage, and whenever
 * it hides, the mailbox button is created if missing and its dot refreshed.
 */
package com.lorvator.client.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.MainActivity;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.ThemeSetting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brasavan.android.restapp.SoiDataSyncManager;
import com.brasavan.view.ImageViewCropTop;

import java.lang.ref.WeakReference;

/**
 * The bar's size is set in code rather than from XML: configureView sizes it when the left button
 * is enabled, and onLayout sizes it otherwise.
 */
public class NavigationBarView extends FrameLayout {

  static final String TAG = NavigationBarView.class.getSimpleName();
  protected java.lang.String titleText;
  protected AttributeSet attrs;

  protected java.lang.String themeHeaderButtonKeylineLeftColorKey;
  protected java.lang.String themeHeaderButtonKeylineRightColorKey;
  protected java.lang.String themeHeaderBottomKeylineColorKey;
  /**
   * Unlike the other keys, this one is not read from XML; verticalKeyline uses it as the colour
   * key for every keyline it adds.
   */
  protected java.lang.String themeHeaderButtonKeylineColorKey = "streamHeaderButtonKeylineColor";
  protected java.lang.String themeHeaderButtonForegroundColorKey;
  protected java.lang.String themeHeaderButtonBackgroundColorKey;
  protected java.lang.String themeHeaderBackgroundImageKey;
  protected java.lang.String themeHeaderBackgroundColorKey;
  /**
   * When true, configureView adds a back button instead of the menu button and disables the drawer
   * in MainActivity; it must be set before configureWithPage to take effect.
   */
  protected Boolean enableBackButton = false;
  /**
   * Read from XML with a default of true. When true, configureView sizes the bar from the app
   * width and adds a left button; when false, onLayout sizes the bar from its own width.
   */
  protected Boolean enableButtonLeft = true;
  protected java.lang.String themeHeaderMessageButtonForegroundColorKey;
  /**
   * Gates creation and visibility of the mailbox button. showMailboxAttr only changes the flag, so
   * the new value takes effect at the next configureMessageDotButton or updateRedDotButtonStatus
   * call.
   */
  protected boolean themeHeaderMessageMessageDotEnable;
  /**
   * Null until setBackButtonBackgroundColor is called; once set, it overrides the theme background
   * colour for the back button only.
   */
  private Integer backButtonBackgroundColor;
    public WeakReference<ImageButton> leftButtonRef;

    protected float dimenNavbarButtonHeight;
  protected float dimenNavbarButtonWidth;

  protected WeakReference<ProgressBar> progressBar;
  public WeakReference<ImageButton> messageDotButton;

  /**
   * Set by configureWithPage; configureMessageDotButton compares its remote id with the theme's
   * red-dot page id.
   */
  protected AvailablePage page;

  public NavigationBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.attrs = attrs;
    // attrs contains the raw values for the XML attributes which were specified in the layout
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NavigationBarView,
        0, 0);
    Log.i(TAG, "instantiate");
    this.themeHeaderButtonKeylineLeftColorKey =
        a.getString(R.styleable.NavigationBarView_themeHeaderButtonKeylineLeftColorKey);
    this.themeHeaderButtonKeylineRightColorKey =
        a.getString(R.styleable.NavigationBarView_themeHeaderButtonKeylineRightColorKey);
    this.themeHeaderButtonForegroundColorKey =
        a.getString(R.styleable.NavigationBarView_themeHeaderButtonForegroundColorKey);
    this.themeHeaderButtonBackgroundColorKey =
        a.getString(R.styleable.NavigationBarView_themeHeaderButtonBackgroundColorKey);
    this.themeHeaderBackgroundImageKey =
        a.getString(R.styleable.NavigationBarView_themeHeaderBackgroundImageKey);
    this.themeHeaderBackgroundColorKey =
        a.getString(R.styleable.NavigationBarView_themeHeaderBackgroundColorKey);
    this.themeHeaderBottomKeylineColorKey =
        a.getString(R.styleable.NavigationBarView_themeHeaderBottomKeylineColorKey);
    this.enableButtonLeft = a.getBoolean(R.styleable.NavigationBarView_enableButtonLeft, true);
    this.themeHeaderMessageButtonForegroundColorKey =
        a.getString(R.styleable.NavigationBarView_themeHeaderMessageButtonForegroundColorKey);
    this.themeHeaderMessageMessageDotEnable =
        a.getBoolean(R.styleable.NavigationBarView_themeHeaderMessageMessageDotEnable, true);
    this.titleText = a.getString(R.styleable.NavigationBarView_titleText);
    // The TypedArray must be recycled only after every attribute has been read from it.
    a.recycle();

    // Pixel sizes of the left button, reused to size the back, menu and mailbox buttons and to
    // place the keyline.
    this.dimenNavbarButtonHeight = getResources().getDimensionPixelSize(R.dimen.navbar_button_height);
    this.dimenNavbarButtonWidth = getResources().getDimensionPixelSize(R.dimen.navbar_button_width);
  }

  public void setBackButtonBackgroundColor(int backButtonBackgroundColor) {
    this.backButtonBackgroundColor = backButtonBackgroundColor;
  }

  public ImageButton getLeftButton() {
    return leftButtonRef != null ? leftButtonRef.get() : null;
  }

  public Boolean getEnableBackButton() {
    return enableBackButton;
  }

  public void setEnableBackButton(Boolean enableBackButton) {
    this.enableBackButton = enableBackButton;
  }

  public Boolean getEnableButtonLeft() {
    return enableButtonLeft;
  }

  public void setEnableButtonLeft(Boolean enableButtonLeft) {
    this.enableButtonLeft = enableButtonLeft;
  }

  public void showMailboxAttr(boolean show) {
    this.themeHeaderMessageMessageDotEnable = show;
  }

  public void onBroadcastReceive(Context context, Intent intent) {
    // Only the sync-queue action updates the progress bar, and only after configureView has
    // created it; every received intent refreshes the red dot.
    if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_SYNC_QUEUE")) {
      if (progressBar != null) {
        updateProgressBarState();
      }
    }
    updateRedDotButtonStatus();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Without a left button, the bar keeps a 274:79 width-to-height ratio; for example, width 548
    // gives height 158.
    if (!enableButtonLeft) {
      Integer width = getWidth();
      Integer height = Double.valueOf(width / 274.0 * 79).intValue();

      ViewGroup.LayoutParams layoutParams = getLayoutParams();

      // Only these three parent layout types are resized; with any other parent the existing
      // params are left unchanged.
      if (!(layoutParams instanceof LinearLayout.LayoutParams
          || layoutParams instanceof RelativeLayout.LayoutParams
          || layoutParams instanceof FrameLayout.LayoutParams)) {
        return;
      }

      // setLayoutParams requests a new layout, so skipping it when the size already matches stops
      // onLayout from triggering itself again and again.
      if (layoutParams.width == width && layoutParams.height == height) {
        return;
      }
      layoutParams.width = width;
      layoutParams.height = height;
      setLayoutParams(layoutParams);
    }
  }

  /**
   * Shows or hides the bar directly; hiding it also creates the mailbox button if it is missing
   * and refreshes its dot.
   */
  public void updateProgressBarState(Boolean visible) {
    if (progressBar != null) {
      progressBar.get().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    if (!visible) {
      configureMessageDotButton();
      updateRedDotButtonStatus();
    }
  }

  public void updateProgressBarState() {
    if (progressBar != null) {
      boolean visible = false;
      SoiDataSyncManager m = SoiDataSyncManager.getInstance();
      // The bar is visible only while the sync manager reports at least one queued item, and in
      // that case it always spins indeterminately.
      if (m.getCurrentQueued() > 0) {
        visible = true;
      }

      ProgressBar bar = progressBar.get();

      bar.setVisibility(visible ? View.VISIBLE : View.GONE);
      bar.setIndeterminate(true);

      if (!visible) {
        configureMessageDotButton();
        updateRedDotButtonStatus();
      }
    }
  }

  public void updateProgressBarState(int progress) {
    // Determinate progress is shown only for values 1 to 99; for example, 40 shows a 40% bar,
    // while 0 or 100 hide the bar and set it back to indeterminate.
    boolean visibleLoadingProgress = progress > 0 && progress < 100;
    if (progressBar != null) {
      progressBar.get().setVisibility(visibleLoadingProgress ? View.VISIBLE : View.GONE);
      progressBar.get().setIndeterminate(visibleLoadingProgress ? false : true);
      progressBar.get().setProgress(progress);
    }
    if (!visibleLoadingProgress) {
      configureMessageDotButton();
      updateRedDotButtonStatus();
    }
  }

  /**
   * Stores the page and builds the children; each call appends new views and leaves those added by
   * earlier calls in place.
   */
  public void configureWithPage(AvailablePage page) {
    Log.i(TAG, "configure with page");
    this.page = page;
    configureView();
  }

  /**
   * Sets the back-button flag first so that configureView sees it.
   */
  public void configureWithPage(AvailablePage page,Boolean enableBackButton) {
    this.enableBackButton = enableBackButton;
    configureWithPage(page);
  }

  public void configureView() {
    // Height follows the app width at a 320:50 ratio; for example, width 640 gives height 100.
    if (enableButtonLeft) {
      Integer width = LorvatorApplication.getInstance().getWidth();
      Integer height = Double.valueOf(width / 320.0 * 50).intValue();

      ViewGroup.LayoutParams layoutParams = null;

      // A new params object of the parent's type replaces the old one, so any margins set on the
      // old params are dropped.
      if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
        layoutParams = new LinearLayout.LayoutParams(width, height);

      } else if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
        layoutParams = new RelativeLayout.LayoutParams(width, height);
      } else if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
        layoutParams = new FrameLayout.LayoutParams(width, height);
      } else {
        // Returning here skips all remaining setup, so no background, buttons, progress bar or
        // mailbox button are added.
        return;
      }

      setLayoutParams(layoutParams);
    }
    // A theme background image takes the place of the title; without one, the XML titleText is
    // shown instead.
    if (themeHeaderBackgroundImageKey != null) {
      ThemeManager.ImageInfo info =
          ThemeManager.ImageInfo.configureWithThemeKey(themeHeaderBackgroundImageKey);

      // The image view is added before the other children so they draw above it; its background
      // uses the left menu header colour.
      ImageView imageView = new ImageViewCropTop(getContext());
      int iconHeaderColor = LorvatorApplication.getInstance().getThemeManager()
          .getColor(ThemeManager.LeftMenuThemeKeys.HEADER_COLOR.getValue(), 0);
      imageView.setBackgroundColor(iconHeaderColor);
      addView(imageView);
      Drawable placeholderDrawable = null;
      if (info.placeholderDrawable != null) {
        placeholderDrawable = info.placeholderDrawable;
      }

      // The same placeholder, which may be null, is shown both while loading and when loading
      // fails.
      DisplayImageOptions.Builder builder =
          LorvatorApplication.getInstance().getLorvatorImageLoaderOptionsBuilder()
              .showImageOnLoading(placeholderDrawable)
              .showImageOnFail(placeholderDrawable);

      ImageLoader.getInstance().displayImage(info.imageUrl, imageView, builder.build(),
          LorvatorApplication.getInstance().getImageLoadingListener());
    } else {
      // === configure the title

      TextView txvTitle = new TextView(getContext());
      txvTitle.setText(titleText);
      FrameLayout.LayoutParams lpTitle =
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      lpTitle.gravity = Gravity.BOTTOM | Gravity.CENTER;
      txvTitle.setLayoutParams(lpTitle);
      txvTitle.setGravity(Gravity.CENTER);
      txvTitle.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
      txvTitle
          .setTextColor(LorvatorApplication.getInstance().getThemeManager()
              .getColor(themeHeaderButtonForegroundColorKey));
      addView(txvTitle);
    }

    setBackgroundColor(LorvatorApplication.getInstance().getThemeManager()
        .getColor(themeHeaderBackgroundColorKey));

    // Left button (back or menu) with its keyline
    if (enableButtonLeft) {
      if (enableBackButton) {
        configureBackButton();
      } else {
        configureLeftMenuButton();
      }
    }

    Context context = getContext();
    // The drawer is enabled only when no back button is requested; this call runs even when the
    // left button is disabled.
    if (context instanceof MainActivity) {
      ((MainActivity) context).enableDrawerLayout(!enableBackButton);
    }

    ProgressBar pb = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
    pb.setIndeterminate(true);
    pb.setBackgroundColor(0);

    // The initial size taken from the button dimensions is overwritten below to full width and
    // content height.
    FrameLayout.LayoutParams lp =
        new FrameLayout.LayoutParams((int) dimenNavbarButtonWidth, (int) dimenNavbarButtonHeight);
    lp.gravity = Gravity.BOTTOM;
    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
    lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
    // The negative bottom margin lets the bar extend 10 pixels past the bottom edge.
    lp.bottomMargin = -10;
    addView(pb, lp);
    progressBar = new WeakReference<ProgressBar>(pb);
    // Sets the initial visibility from the sync queue. When the queue is empty, this already
    // creates the mailbox button, so the call below only re-tints and refreshes it.
    updateProgressBarState();

    // Message box
    if (themeHeaderMessageMessageDotEnable) {
      configureMessageDotButton();
    }
  }

  /**
   * Adds a bottom-left back arrow tinted with the theme foreground colour, records it as the left
   * button and adds a keyline just to its right. Any exception is printed, and configureView
   * continues with the rest of its setup.
   */
  public void configureBackButton() {

    try {
      FrameLayout.LayoutParams lp2 =
          new FrameLayout.LayoutParams((int) dimenNavbarButtonWidth, (int) dimenNavbarButtonHeight);
      lp2.gravity = Gravity.BOTTOM | Gravity.LEFT;

      ImageButton lb = new ImageButton(getContext());
      lb.setLayoutParams(lp2);
      lb.setImageResource(R.drawable.back);
      int bgColor = backButtonBackgroundColor != null ? backButtonBackgroundColor :
          LorvatorApplication.getInstance().getThemeManager()
              .getColor(themeHeaderButtonBackgroundColorKey);
      lb.setBackgroundColor(bgColor);

      lb.setColorFilter(LorvatorApplication.getInstance().getThemeManager()
          .getColor(themeHeaderButtonForegroundColorKey));

      addView(lb);

      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lb.getLayoutParams();
      params.gravity = Gravity.BOTTOM | Gravity.LEFT;
      lb.setLayoutParams(params);

      leftButtonRef = new WeakReference<ImageButton>(lb);

      // The keyline starts one pixel past the button's width.
      verticalKeyline((int) dimenNavbarButtonWidth + 1);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the existing layoutInteraction child when present, so repeated calls add at most one
   * toolbar.
   */
  public RelativeLayout initModularToolbar() {
    RelativeLayout modularToolbarLayout = (RelativeLayout) this.findViewById(R.id.layoutInteraction);
    if (modularToolbarLayout == null) {
      int xPos = getResources().getDimensionPixelSize(R.dimen.keyline_gauge)
          + getResources().getDimensionPixelSize(R.dimen.navbar_button_width);

      // Inflating with this view as root, but without attaching, gives the toolbar layout params
      // generated for this FrameLayout; they are then used as margin params.
      modularToolbarLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.modular_toolbar_rl, this, false);
      addView(modularToolbarLayout);

      RelativeLayout.MarginLayoutParams modularToolbarLayoutLayoutParams = (RelativeLayout.MarginLayoutParams) modularToolbarLayout.getLayoutParams();
      // The left margin clears the keyline and the left button, placing the toolbar to their
      // right.
      modularToolbarLayoutLayoutParams.leftMargin = xPos;
    }

    return modularToolbarLayout;
  }

  /**
   * Adds a full-height line, keyline_gauge wide, starting xpos pixels from the left edge.
   */
  private void verticalKeyline(int xpos) {
    ThemeKeylineView kl = new ThemeKeylineView(getContext(), themeHeaderButtonKeylineColorKey);
    FrameLayout.LayoutParams lp2 =
        new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.keyline_gauge),
            ViewGroup.LayoutParams.MATCH_PARENT);
    lp2.gravity = Gravity.TOP;
    lp2.setMargins(xpos, 0, 0, 0);
    addView(kl, lp2);
    requestLayout();
  }

  /**
   * Uses the same layout as the back button but with the menu icon, always takes the theme
   * background colour and has no exception handling.
   */
  public void configureLeftMenuButton() {
    FrameLayout.LayoutParams lp2 =
        new FrameLayout.LayoutParams((int) dimenNavbarButtonWidth, (int) dimenNavbarButtonHeight);
    lp2.gravity = Gravity.BOTTOM | Gravity.LEFT;

    ImageButton lb = new ImageButton(getContext());
    lb.setLayoutParams(lp2);
    lb.setImageResource(R.drawable.menu);
    Integer color = LorvatorApplication.getInstance().getThemeManager()
        .getColor(themeHeaderButtonBackgroundColorKey);

    lb.setBackgroundColor(color);

    lb.setColorFilter(LorvatorApplication.getInstance().getThemeManager()
        .getColor(themeHeaderButtonForegroundColorKey));

    addView(lb);
    leftButtonRef = new WeakReference<ImageButton>(lb);

    verticalKeyline((int) dimenNavbarButtonWidth + 1);
  }

  /**
   * Both flags default to false here, while configureMessageDotButton reads
   * redDotButtonVisbleEnabled with a default of true.
   */
  public Boolean shouldDisplayRedDotContainer() {
    return LorvatorApplication.getInstance().getThemeManager().getBoolean("redDotButtonVisbleEnabled", false);
  }

  public Boolean shouldDisplayRedDot() {
    return LorvatorApplication.getInstance().getThemeManager().getBoolean("redDotEnabled", false);
  }

  public void updateRedDotButtonStatus() {
    // Does nothing until configureMessageDotButton has created the button.
    if (messageDotButton != null) {
      if (!themeHeaderMessageMessageDotEnable) {
        messageDotButton.get().setVisibility(View.GONE);
      } else {
        ImageButton lb = messageDotButton.get();

        if (lb != null) {
          lb.setVisibility(View.VISIBLE);
          // When the red dot is on, the dot image is tinted with redDotButtonColor (red by
          // default); otherwise a transparent image leaves only the mailbox background visible.
          if (shouldDisplayRedDot()) {
            Integer c = LorvatorApplication.getInstance().getThemeManager().getColor("redDotButtonColor", Color.RED);
            lb.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
            lb.setImageResource(R.drawable.mailbadge_dot);
          } else {
            lb.setImageResource(android.R.color.transparent);
          }
        }
      }
    }
  }

  /**
   * Creates the mailbox button once and refreshes it on every call. It requires the XML flag, the
   * theme flag and the environment's inboxIconEnabled flag to all be true; otherwise it only logs.
   */
  public void configureMessageDotButton() {
    boolean redDotButtonVisbleEnabled = LorvatorApplication.getInstance().getThemeManager()
        .getBoolean("redDotButtonVisbleEnabled", true);
    if (themeHeaderMessageMessageDotEnable && redDotButtonVisbleEnabled
        && LorvatorApplication.getInstance().getEnv().getBoolean("inboxIconEnabled", true)) {

      String targetPageId = LorvatorApplication.getInstance().getThemeManager().getString("redDotPageId", null);

      AvailablePage targetPage = null;
      if (targetPageId != null) {
        targetPage = AvailablePage.findOneByRemoteId(targetPageId, LorvatorApplication.getSession());
      }

      // When the current page is the theme's red-dot target page, the active package's
      // redDotEnabled setting is saved with value 1 and pushed into the ThemeManager.
      if (targetPage != null && page != null && targetPageId.equals(page.getRemoteId())) {

        ThemeSetting ts = ThemeSetting
            .findOneWithKey("redDotEnabled", LorvatorApplication.getInstance().getActiveOuterCampaignPackage(),
                LorvatorApplication.getSession());
        if (ts != null) {
          ts.setValueNumber(1.0f);
          LorvatorApplication.getSession().getThemeSettingDao().update(ts);
          LorvatorApplication.getInstance().getThemeManager().setObject("redDotEnabled", ts);
        }
      }

      Drawable d = getResources().getDrawable(R.drawable.mailbadge);

      if (messageDotButton == null) {
        // width and height
        float width = dimenNavbarButtonHeight / 2.0f;
        float widthAdj = width * 1.2f;
        int sizeOfMessageBox = (int) (widthAdj);
        float sizeOfMessageBoxAdj = (sizeOfMessageBox / 1.65f);
        int rightMargin = (int) sizeOfMessageBoxAdj;

        FrameLayout.LayoutParams messageDotBtnLayoutParams =
            new FrameLayout.LayoutParams(sizeOfMessageBox, sizeOfMessageBox);
        messageDotBtnLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        messageDotBtnLayoutParams.rightMargin = rightMargin;

        ImageButton lb = new ImageButton(getContext());
        messageDotButton = new WeakReference<ImageButton>(lb);
        lb.setBackgroundDrawable(d);
        addView(lb, messageDotBtnLayoutParams);
      }

      // Initialize with default color value.
      Integer c = LorvatorApplication.getInstance().getThemeManager().getColor("redDotButtonColor", Color.RED);
      d.setColorFilter(c, PorterDuff.Mode.MULTIPLY);

      // Finally shows or hides the button and sets its dot image.
      updateRedDotButtonStatus();

    } else {
      Log.v(NavigationBarView.TAG, NavigationBarView.TAG + " jj check mail disabled view");
    }
  }

  public java.lang.String getTitleText() {
    return titleText;
  }

  public void setTitleText(java.lang.String titleText) {
    this.titleText = titleText;
  }

  /**
   * Refreshes only the mailbox dot; the progress bar is not updated here.
   */
  public void onResume() {
    updateRedDotButtonStatus();
  }

}
