/*
 * Builds and wires the interaction toolbar (like, comment, share and scrapbook) for one article.
 * The constructor keeps the activity weakly, and the theme colour keys must be set through the
 * chained setters before onCreateView, because initBaseBtns turns them into colours there.
 * onCreateView binds the page and article to the DAO session, runs initBaseBtns to find, tint and
 * check the four buttons and attach click listeners, then runs initModularBtns to lay out the
 * items configured for the toolbar type. The like and scrapbook clicks fill a sync task through
 * detailTask, disable the button and enqueue the task. resetButtonState later enables the buttons
 * again.
 */
package com.lorvator.client;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvator.client.coppa.ScrapbookLocalUtils;
import com.lorvator.client.facebook.LorvatorFacebookUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.service.task.ActionsSync;
import com.lorvator.client.service.task.LikeSync;
import com.lorvator.client.service.task.ScrapbookSync;
import com.lorvator.client.view.NavigationBarView;
import com.lorvator.client.view.utils.DeferredDrawableAppliar;
import com.lorvator.client.view.utils.DeferredStateListDrawable;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.ArticleAction;
import com.lorvator.service.model.ArticleAttachment;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.util.SelectorCheckerState;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.brasavan.android.restapp.Sharer;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one toolbar view. setArticlePackage and resetButtonState use the button
 * fields, so they only work after onCreateView has assigned them.
 */
public class PostInteractionHelper {

    public static final String TAG = PostInteractionHelper.class.getSimpleName();

    /**
     * Held weakly so the helper does not keep the toolbar's view hierarchy reachable after the
     * screen is gone.
     */
    private WeakReference<View> view;
    /**
     * Weak reference to the hosting activity, used to show the login screen and as the context for
     * sharing.
     */
    private WeakReference<Activity> activity;

    /**
     * The four button fields are looked up by id in initBaseBtns and stay null until onCreateView
     * has run.
     */
    private CheckBox buttonLike;
    private CheckBox buttonScrapbook;
    private TextView buttonShare;
    private TextView buttonComment;

    private AvailablePage page;
    private ArticlePackage articlePackage;

    /**
     * Set only through setArticlePackage and setLikeCount; a null like count from the article
     * becomes 0.
     */
    private int likeCount;

    /**
     * The three theme keys are looked up in ThemeManager when the views are built, so changing
     * them afterwards does not recolour views that already exist.
     */
    private String themeInteractionBlockColor;
    private String themeButtonBackgroundColorKey;
    private String themeButtonColorKey;
    /**
     * The share handler attaches this image only while the weak reference still holds the view and
     * the article reports a picture.
     */
    private WeakReference<ImageView> postImage;
    /**
     * Chooses which AvailablePage entries initForRelativeLayout loads for the left and right sides
     * of the toolbar.
     */
    private String mToolbarType;

    public PostInteractionHelper(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Stores the toolbar type, page and article, then builds the toolbar. Both init calls read
     * articlePackage, and initBaseBtns reads its attachments and target without a null check, so
     * the article is needed here. Returns this for chaining.
     */
    public PostInteractionHelper onCreateView(String toolbarType, View v, AvailablePage page, ArticlePackage articlePackage) {

        mToolbarType = toolbarType;
        this.page = page;
        this.articlePackage = articlePackage;

        // Binds the entities to the application's DAO session before the button setup below reads
        // attachments and targets from them.
        if(this.page!=null) {
            this.page.__setDaoSession(LorvatorApplication.getSession());
        }

        if(this.articlePackage!=null) {
            this.articlePackage.__setDaoSession(LorvatorApplication.getSession());
        }

        // Order matters: initBaseBtns assigns the button fields and listeners, then
        // initModularBtns looks up the same views by id again to position them and give them icons
        // and text.
        initBaseBtns(v);
        initModularBtns(v);
        return this;
    }

    /**
     * Picks the RelativeLayout that holds the toolbar. A NavigationBarView supplies its own
     * modular toolbar, and a plain RelativeLayout is used as it is. Any other view is logged and
     * skipped, so the buttons keep only the setup from initBaseBtns.
     */
    private void initModularBtns(View v) {


        RelativeLayout modularBarView;

        if(v instanceof NavigationBarView) {
            NavigationBarView navigationBar = (NavigationBarView) v;
            modularBarView = navigationBar.initModularToolbar();
        } else {
            if(v instanceof RelativeLayout){
                modularBarView = (RelativeLayout) v;
            } else {
                Log.w(TAG, TAG+" jj initModularBtns undetermined layout for toolbar "+ v);
                return;
            }
        }

        initForRelativeLayout(modularBarView);
    }

    /**
     * For each configured toolbar item, maps its component type to an existing view id and
     * fallback drawables, writes the count or title text, chains its position, then applies the
     * tinted icon. Left items chain rightward from the parent's left edge, and right items chain
     * leftward from the right edge.
     */
    private void initForRelativeLayout(RelativeLayout v) {

        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();

        List<AvailablePage> toolbarLeftItems = AvailablePage.retrieveLeftToolbarItems(mToolbarType);
        List<AvailablePage> toolbarRightItems = AvailablePage.retrieveRightToolbarItems(mToolbarType);

        // Reversed so the loop anchors the last configured right item to the parent's right edge
        // and places each earlier one to its left. For example, [A, B, C] becomes [C, B, A]: C
        // sits at the right, B left of C and A left of B, so the screen shows A B C in configured
        // order.
        Collections.reverse(toolbarRightItems);

        View previousItem = null;

        for(AvailablePage leftPage: toolbarLeftItems) {

            // idView stays -1 and the drawable ids stay -1 for a component type not handled by the
            // switch. id1 and id2 are the fallback drawables passed in the same order as urlUsual
            // and urlChecked.
            int idView = -1;
            int likesOrCommentsCount = 0;
            int id1 = -1 , id2 = -1;
            switch (leftPage.getComponentType()) {
                case "articleActionLike" :
                    idView = R.id.buttonLike;
                    id2 = R.drawable.ic_liked;
                    id1 = R.drawable.heart;
                    // A null like or comment count is treated as 0, so the count check below
                    // always compares an int.
                    likesOrCommentsCount = articlePackage.getLikesCount() == null ? 0 : articlePackage.getLikesCount();
                    break;
                case "articleActionComment" :
                    idView = R.id.toolbarBtnComment;
                    likesOrCommentsCount = articlePackage.getCommentsCount() == null ? 0 : articlePackage.getCommentsCount();
                    break;
                case "articleActionFavourite" :
                    idView = R.id.buttonScrapbook;
                    id2 = R.drawable.scapbooked;
                    id1 = R.drawable.scapbook;
                    break;
                case "articleActionShare" :
                    idView = R.id.buttonShare;
                    break;
            }

            // The item is an existing view from the layout found by id, not a new one, so each
            // component type can appear only once.
            TextView viewItemToolbar = (TextView) v.findViewById(idView);

            JSONObject jsonObject = null;
            try {
                // If the component data fails to parse, jsonObject stays null and both flags below
                // become false.
                jsonObject = new JSONObject(leftPage.getComponentData());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // optBoolean yields false when the key is absent, so a flag shows only when the JSON
            // explicitly sets it to true.
            boolean showTitle = jsonObject != null && jsonObject.optBoolean("showTitle") ? true : false;
            boolean showCount = jsonObject != null && jsonObject.optBoolean("showCount") ? true : false;

            if(showCount) {

                // A count is shown when it is positive, or when the theme disables hiding zero
                // counts (the default is to hide them). With default theming, 0 likes gives empty
                // text and 3 likes gives "3".
                if(likesOrCommentsCount > 0 || !themeManager.getBoolean("socialCountZeroHideEnabled", true)){
                    viewItemToolbar.setText(String.format("%d", likesOrCommentsCount));
                } else {
                    viewItemToolbar.setText("");
                }
            } else {
                viewItemToolbar.setText("");
            }

            // The title is appended after any count with a space, so a count of 3 with title T
            // gives "3 T". With no count, only the title is shown.
            if(showTitle) {

                CharSequence initialText = viewItemToolbar.getText();
                if(TextUtils.isEmpty(initialText)) {
                    viewItemToolbar.setText(leftPage.getMenuTitle());
                } else {
                    StringBuilder sb = new StringBuilder(initialText);
                    sb.append(" ").append(leftPage.getMenuTitle());
                    viewItemToolbar.setText(sb.toString());
                }
            }

            final int heightToolbarItem = v.getResources().getDimensionPixelSize(R.dimen.toolbar_item_height);

            // Unlike the right-hand loop, this edits the view's existing params in place, so rules
            // already set by the layout stay alongside the ones added here.
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) viewItemToolbar.getLayoutParams();
            lParams.leftMargin = v.getResources().getDimensionPixelSize(R.dimen.toolbar_item_left_right_margin);
            lParams.rightMargin = lParams.leftMargin;

            // Reference comparison, so only the first list entry is anchored to the parent's left
            // edge. Each later item sits right of the previous one, and previousItem is already
            // set when that branch runs.
            if(leftPage == toolbarLeftItems.get(0)) {
                // -1 is the value of RelativeLayout.TRUE, which turns the rule on.
                lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            } else {
                lParams.addRule(RelativeLayout.RIGHT_OF, previousItem.getId());
            }

            previousItem = viewItemToolbar;

            viewItemToolbar.setVisibility(View.VISIBLE);
            lParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lParams.height = heightToolbarItem;

            viewItemToolbar.setLayoutParams(lParams);

            // Resolved for each item from the key set before onCreateView, then used below as a
            // SRC_IN tint, which recolours the icon while keeping its alpha shape.
            int buttonColor = LorvatorApplication.getInstance().getThemeManager().getColor(themeButtonColorKey);

            String urlUsual = null;
            String urlChecked = null;
            String jsonUrlsImage = null;
                try {
                    // The icon JSON gives the normal and selected image URLs. optString returns an
                    // empty string for a missing key, and both URLs stay null when the field is
                    // empty or is not valid JSON.
                    jsonUrlsImage = leftPage.getMenuOptionIconImage();
                    if (!TextUtils.isEmpty(jsonUrlsImage)) {
                        JSONObject jsonObj = new JSONObject(jsonUrlsImage);

                        urlUsual =  jsonObj.optString("menuOptionIconImageRetina");
                        urlChecked =  jsonObj.optString("menuOptionIconImageSelectedRetina");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // Like and favourite are CheckBoxes and get a state-list drawable that switches
            // between normal and selected icons. Comment and share are plain TextViews and get a
            // single compound drawable instead.
            if(viewItemToolbar instanceof CheckBox) {

                // Sized from the display width helper for the hosting activity, with fallbacks
                // id1/id2 and remote URLs urlUsual/urlChecked, run on the UI-thread executor.
                DeferredStateListDrawable deferredStateListDrawable = new DeferredStateListDrawable(LorvatorApplication.getInstance(), id1, id2, urlUsual, urlChecked, DisplayUtils.modularDrawableWidth(LifeCycleUtils.ensureActivity(v.getContext())), UiThreadImmediateExecutorService.getInstance());
                deferredStateListDrawable.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);


                    ((CheckBox)viewItemToolbar).setButtonDrawable(deferredStateListDrawable);

                //set padding
                DisplayUtils.setCheckBoxPadding(LifeCycleUtils.ensureActivity(v.getContext()), (CheckBox) viewItemToolbar);

                // Only the like button's checked state is restored here, from attachments of type
                // "like". The scrapbook state was already set in initBaseBtns from the article
                // target.
                if(articlePackage!=null && idView == R.id.buttonLike) {

                    List<ArticleAttachment> attachments;

                    attachments = articlePackage.getAttachments();
                    SelectorCheckerState.setCheckedState((CheckBox) viewItemToolbar, attachments, "like");
                }

            } else {

                // Stays -1 for types other than comment and share. A CheckBox never reaches this
                // branch.
                int drawableResId = -1;
                if(idView == R.id.toolbarBtnComment){
                    drawableResId = R.drawable.comment;
                } else if (idView == R.id.buttonShare) {
                    drawableResId = R.drawable.share;
                }

                int width = DisplayUtils.modularDrawableWidth(LifeCycleUtils.ensureActivity(v.getContext()));

                // Hands the view, the fallback resource, the normal-state URL, the width (with a
                // third of it as a second size) and the theme tint to DeferredDrawableAppliar.
                DeferredDrawableAppliar.applyDeferred(viewItemToolbar, LorvatorApplication.getInstance(), drawableResId, urlUsual, width, width / 3, buttonColor);
            }

        }
        // Starts a fresh chain so the first right item anchors to the parent instead of to the
        // last left item.
        previousItem = null;
        int id1 = -1, id2 = -1;

        for(AvailablePage rightPage: toolbarRightItems) {
            int idView = -1;
            int likesOrCommentsCount = 0;

            // Same mapping as the left loop. Here id1 and id2 are declared outside the loop and
            // set only by the like and favourite cases.
            switch (rightPage.getComponentType()) {
                case "articleActionLike" :
                    idView = R.id.buttonLike;
                    likesOrCommentsCount = articlePackage.getLikesCount() == null ? 0 : articlePackage.getLikesCount();

                    id2 = R.drawable.ic_liked;
                    id1 = R.drawable.heart;
                    break;
                case "articleActionComment" :
                    idView = R.id.toolbarBtnComment;
                    likesOrCommentsCount = articlePackage.getCommentsCount() == null ? 0 : articlePackage.getCommentsCount();
                    break;
                case "articleActionFavourite" :
                    idView = R.id.buttonScrapbook;
                    id2 = R.drawable.scapbooked;
                    id1 = R.drawable.scapbook;
                    break;
                case "articleActionShare" :
                    idView = R.id.buttonShare;
                    break;
            }

            // Same text rules as the left loop: the count appears when positive or when
            // zero-hiding is off, and the title is appended after it.
            TextView viewItemToolbar = (TextView) v.findViewById(idView);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(rightPage.getComponentData());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            boolean showTitle = jsonObject != null && jsonObject.optBoolean("showTitle") ? true : false;
            boolean showCount = jsonObject != null && jsonObject.optBoolean("showCount") ? true : false;

            if(showCount) {
                if(likesOrCommentsCount > 0 || !themeManager.getBoolean("socialCountZeroHideEnabled", true)){
                    viewItemToolbar.setText(String.format("%d", likesOrCommentsCount));
                } else {
                    viewItemToolbar.setText("");
                }
            } else {
                viewItemToolbar.setText("");
            }

            if(showTitle) {
                CharSequence initialText = viewItemToolbar.getText();
                if(TextUtils.isEmpty(initialText)) {
                    viewItemToolbar.setText(rightPage.getMenuTitle());
                } else {
                    StringBuilder sb = new StringBuilder(initialText);
                    sb.append(" ").append(rightPage.getMenuTitle());
                    viewItemToolbar.setText(sb.toString());
                }
            }

            final int heightToolbarItem = v.getResources().getDimensionPixelSize(R.dimen.toolbar_item_height);
            final int widthToolbarItem = v.getResources().getDimensionPixelSize(R.dimen.toolbar_item_width);

            // The view is removed and added back with new LayoutParams, so rules from the layout
            // file are dropped and only the rules set here position it.
            v.removeView(viewItemToolbar);

            RelativeLayout.LayoutParams lParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, heightToolbarItem);

            lParams.leftMargin = v.getResources().getDimensionPixelSize(R.dimen.toolbar_item_left_right_margin);
            lParams.rightMargin = lParams.leftMargin;

            // After the reversal this entry is the last configured right item, so it takes the
            // right edge. Each later one goes left of the previously placed view.
            if(rightPage == toolbarRightItems.get(0)) {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            } else {
                lParams.addRule(RelativeLayout.LEFT_OF, previousItem.getId());
            }

            previousItem = viewItemToolbar;

            viewItemToolbar.setVisibility(View.VISIBLE);

            // Adding it back puts the view at the end of the parent's child list with the params
            // built above.
            v.addView(viewItemToolbar, lParams);

            int buttonColor = LorvatorApplication.getInstance().getThemeManager().getColor(themeButtonColorKey);

            String urlUsual = null;
            String urlChecked = null;
            String jsonUrlsImage = null;
            try {
                jsonUrlsImage = rightPage.getMenuOptionIconImage();
                if (!TextUtils.isEmpty(jsonUrlsImage)) {
                    JSONObject jsonObj = new JSONObject(jsonUrlsImage);

                    urlUsual =  jsonObj.optString("menuOptionIconImageRetina");
                    urlChecked =  jsonObj.optString("menuOptionIconImageSelectedRetina");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Icon handling matches the left loop: CheckBoxes get the state-list drawable and
            // padding, like restores its checked state from attachments, and the others get a
            // single tinted compound drawable.
            if(viewItemToolbar instanceof CheckBox) {

                DeferredStateListDrawable deferredStateListDrawable = new DeferredStateListDrawable(LorvatorApplication.getInstance(), id1, id2, urlUsual, urlChecked, DisplayUtils.modularDrawableWidth(LifeCycleUtils.ensureActivity(v.getContext())), UiThreadImmediateExecutorService.getInstance());
                deferredStateListDrawable.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);

                ((CheckBox)viewItemToolbar).setButtonDrawable(deferredStateListDrawable);

                //set padding
                DisplayUtils.setCheckBoxPadding(LifeCycleUtils.ensureActivity(v.getContext()), (CheckBox) viewItemToolbar);

                if(articlePackage!=null && idView == R.id.buttonLike) {

                    List<ArticleAttachment> attachments;

                    attachments = articlePackage.getAttachments();
                    SelectorCheckerState.setCheckedState((CheckBox) viewItemToolbar, attachments, "like");
                }

            } else {

                int drawableResId = -1;
                if(idView == R.id.toolbarBtnComment){
                    drawableResId = R.drawable.comment;
                } else if (idView == R.id.buttonShare) {
                    drawableResId = R.drawable.share;
                }

                int width = DisplayUtils.modularDrawableWidth(LifeCycleUtils.ensureActivity(v.getContext()));

                DeferredDrawableAppliar.applyDeferred(viewItemToolbar, LorvatorApplication.getInstance(), drawableResId, urlUsual, width, width / 3, buttonColor);
            }
        }
    }

    /**
     * Stores the view, finds the four buttons and applies the theme colours. It checks like from
     * the current user's attachments and scrapbook from the target, hides social buttons when
     * Facebook interaction is denied, and installs the click handlers. articlePackage must be set,
     * because its attachments and target are read directly.
     */
    private void initBaseBtns(View v) {
        view = new WeakReference<>(v);

        buttonLike = (CheckBox) v.findViewById(R.id.buttonLike);
        buttonScrapbook = (CheckBox) v.findViewById(R.id.buttonScrapbook);
        buttonShare = (TextView) v.findViewById(R.id.buttonShare);
        buttonComment = (TextView) v.findViewById(R.id.toolbarBtnComment);

        int buttonColor = LorvatorApplication.getInstance().getThemeManager().getColor(themeButtonColorKey);
        int themeButtonBackgroundColor2 = LorvatorApplication.getInstance().getThemeManager().getColor(themeButtonBackgroundColorKey);
        int interactionBlockColor = LorvatorApplication.getInstance().getThemeManager().getColor(themeInteractionBlockColor);

        // The whole toolbar block gets the interaction-block colour, and individual buttons get
        // the button background colour.
        v.setBackgroundColor(interactionBlockColor);

        buttonLike.setTextColor(buttonColor);
        buttonLike.setBackgroundColor(themeButtonBackgroundColor2);

        List<ArticleAttachment> attachments = articlePackage.getAttachments();
        LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();


        // Like shows as checked when any attachment of type "like" carries the current user's
        // token. The loop stops at the first match.
        String authToken = lorvatorUser != null ? lorvatorUser.getUserToken(): null;
        for(ArticleAttachment attachment: attachments) {
            if(TextUtils.equals(authToken, attachment.getFromToken()) && "like".equals(attachment.getAttachmentType())) {
                buttonLike.setChecked(true);
                break;
            }
        }

        // This tinted drawable is only created and coloured here; the like button's icon is set
        // later in initForRelativeLayout.
        Drawable drawableLike = v.getResources().getDrawable(R.drawable.selector_likes_states);
        drawableLike.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);

        buttonLike.setTextColor(buttonColor);

        Drawable drawableComment = v.getResources().getDrawable(R.drawable.comment);

        if(drawableComment!=null) {
            drawableComment.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        }

        buttonComment.setCompoundDrawablesWithIntrinsicBounds(drawableComment, null, null, null);

        buttonComment.setTextColor(buttonColor);

        Drawable drawableShare = v.getResources().getDrawable(R.drawable.share);

        if(drawableShare!=null) {
            drawableShare.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        }

        buttonShare.setCompoundDrawablesWithIntrinsicBounds(drawableShare, null, null, null);

        buttonShare.setTextColor(buttonColor);
        buttonShare.setBackgroundColor(themeButtonBackgroundColor2);

        // Scrapbook membership is read from whether the article's target string contains
        // "scrapbook". setArticlePackage repeats this check when the article changes.
        buttonScrapbook.setChecked(articlePackage.getTarget().contains("scrapbook"));

        buttonScrapbook.setTextColor(buttonColor);

        Drawable drawableScrapbook = v.getResources().getDrawable(R.drawable.selector_favorites_states);
        drawableScrapbook.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);

        buttonScrapbook.setButtonDrawable(drawableScrapbook);
        buttonScrapbook.setBackgroundColor(themeButtonBackgroundColor2);

        // When Facebook interaction is denied, like, comment and share are hidden. Scrapbook stays
        // visible and its click uses the local COPPA path instead of the server.
        if(LorvatorFacebookUtils.isFacebookInteractionDenied()) {
            buttonLike.setVisibility(View.GONE);
            buttonComment.setVisibility(View.GONE);
            buttonShare.setVisibility(View.GONE);
        }

        if(buttonComment!=null) {
            buttonComment.setBackgroundColor(themeButtonBackgroundColor2);
        }

        if(LorvatorFacebookUtils.isFacebookInteractionDenied() && (buttonComment!=null)){
            buttonComment.setVisibility(View.GONE);
        }

        buttonScrapbook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Users without social permission are sent to login instead. The same check guards
                // the like handler and detailTask.
                if(LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {

                    if(LorvatorFacebookUtils.isFacebookInteractionDenied()) {
                        ScrapbookLocalUtils.interactWithLocalScrapbookCoppa(buttonScrapbook, articlePackage, page);
                    } else {
                        ScrapbookSync task = new ScrapbookSync();
                        // Reloads the article from the database with loadDeep by id, so the task
                        // is built from stored data rather than from the instance this helper
                        // holds.
                        ArticlePackage attachedPackage = LorvatorApplication.getSession().getArticlePackageDao().loadDeep(getArticlePackage().getId());
                        detailTask(task, attachedPackage.actionForScrapbook());


                        // Toggles the scrapbook state: "delete" when the held article's target
                        // already contains "scrapbook", otherwise "add".
                        task.setReqAction(getArticlePackage().getTarget().contains("scrapbook") ? "delete"
                                : "add");

                        // Disabled before enqueueing so repeated taps cannot queue duplicate
                        // requests. It stays disabled until resetButtonState runs.
                        v.setEnabled(false);
                        SoiDataSyncManager.getInstance().enqueueDownload(task);
                    }
                } else {
                    if(activity!=null) {
                        LorvatorApplication.getInstance().showLogin(activity.get());
                    }
                }
            }
        });

        // Builds the share text from the post text, a newline and one link. A deep link is used
        // when the share mode is ShareModeAppUrl or a deep link exists, otherwise the video link
        // for videos, otherwise the post link. A missing chosen link adds nothing.
        buttonShare.setOnClickListener((view) -> {
            try {

                ArticlePackage articlePackage = LorvatorApplication.getSession().getArticlePackageDao().loadDeep(getArticlePackage().getId());

                StringBuilder builder = new StringBuilder(articlePackage.getPostText());

                builder.append('\n');

                if("ShareModeAppUrl".equals(articlePackage.getShareMode()) || !TextUtils.isEmpty(articlePackage.getDeepLinkUrl())) {
                    if(!TextUtils.isEmpty(articlePackage.getDeepLinkUrl())) {
                        builder.append(articlePackage.getDeepLinkUrl());
                    }
                } else if (articlePackage.isVideo()) {
                    if(articlePackage.getPostVideoLink() != null) {
                        builder.append(articlePackage.getPostVideoLink());
                    }
                } else {
                    if(articlePackage.getPostLink() != null) {
                        builder.append(articlePackage.getPostLink());
                    }
                }

                String rawHtml = builder.toString();

                // The combined text goes through CommonUtilities.replaceHrefsTextToLinks and then
                // Html.fromHtml(...).toString(), which leaves plain text with the markup removed.
                rawHtml = CommonUtilities.replaceHrefsTextToLinks(rawHtml, 2, 1);

                String message = Html.fromHtml(rawHtml).toString();

                // The image is attached only when the article has a picture and the weak image
                // reference still resolves. Otherwise only the text and post link are shared.
                if(articlePackage.hasArticlPicture() && (postImage.get()!=null)) {
                    Sharer.share(activity.get(), message, articlePackage.getPostLink(), postImage.get());

                } else {
                    Sharer.share(activity.get(), message, articlePackage.getPostLink());
                }
            } catch (Exception e) {
                Log.w(TAG, String.format("share error %s",e.getLocalizedMessage()));
                BugSenseHandler.sendException(e);
            }
        });

        buttonLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like sends the reloaded article and the current page with the task, fills the
                // request fields through detailTask, then disables the button and enqueues the
                // task, as the scrapbook handler does.
                if(LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {
                    LikeSync task = new LikeSync();

                    ArticlePackage attachedPackage = LorvatorApplication.getSession().getArticlePackageDao().loadDeep(getArticlePackage().getId());

                    task.setArticlePackage(attachedPackage);
                    task.setPage(page);

                    detailTask(task, attachedPackage.actionForLike());

                    v.setEnabled(false);
                    SoiDataSyncManager.getInstance().enqueueDownload(task);
                } else {
                    if(activity!=null) {
                        LorvatorApplication.getInstance().showLogin(activity.get());
                    }
                }
            }
        });
    }

    /**
     * Fills the request fields on the task: the article's remote primary key, the user token and
     * the campaign tokens. If the user lacks social permission, it shows login and leaves the task
     * unfilled. It returns the same task either way.
     */
    public ActionsSync detailTask(ActionsSync task, ArticleAction articleAction) {

        if(LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {

            LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();

            task.setReqId(getArticlePackage().getRemotePrimaryKey());

            //id.remotePrimaryKey of articlePackage

            task.setReqAbFbUserToken(user.getUserToken());

            // With no action, the campaign token falls back to the outer client code. For example,
            // a null articleAction gives the same value for the campaign, super-campaign and
            // super-client fields.
            task.setReqAbCampaignToken( articleAction == null ? LorvatorApplication.getInstance().getOuterClientCode() :articleAction.getAbCampaignToken());
            task.setReqAbSuperCampaignToken(LorvatorApplication.getInstance().getOuterClientCode());
            task.setSuperClientCode(LorvatorApplication.getInstance().getOuterClientCode());
        } else {
            if(activity!=null) {
                LorvatorApplication.getInstance().showLogin(activity.get());
            }
        }

        return task;
    }

    public String getThemeButtonBackgroundColorKey() {
        return themeButtonBackgroundColorKey;
    }

    public PostInteractionHelper setThemeButtonBackgroundColorKey(String themeButtonBackgroundColorKey) {
        this.themeButtonBackgroundColorKey = themeButtonBackgroundColorKey;
        return this;
    }

    public String getThemeButtonColorKey() {
        return themeButtonColorKey;
    }

    public PostInteractionHelper setThemeButtonColorKey(String themeButtonColorKey) {
        this.themeButtonColorKey = themeButtonColorKey;
        return this;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public PostInteractionHelper setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        return this;
    }

    public AvailablePage getPage() {
        return page;
    }

    public void setPage(AvailablePage page) {
        this.page = page;
    }

    public ArticlePackage getArticlePackage() {
        return articlePackage;
    }

    /**
     * Replaces the article after setup. It stores the like count (null becomes 0) and re-checks
     * scrapbook from the new target, so buttonScrapbook must already exist from onCreateView.
     */
    public PostInteractionHelper setArticlePackage(ArticlePackage articlePackage) {
        this.articlePackage = articlePackage;
        Integer likeCount = articlePackage.getLikesCount();
        setLikeCount(likeCount == null ? 0 : likeCount);

        Log.v(TAG, String.format("setPageAndPackage target: %s" ,this.articlePackage.getTarget()));

        buttonScrapbook.setChecked(this.articlePackage.getTarget().contains("scrapbook"));

        return this;
    }

    public String getThemeInteractionBlockColor() {
        return themeInteractionBlockColor;
    }

    public PostInteractionHelper setThemeInteractionBlockColor(String themeInteractionBlockColor) {
        this.themeInteractionBlockColor = themeInteractionBlockColor;
        return this;
    }

    public WeakReference<ImageView> getPostImage() {
        return postImage;
    }

    public void setPostImage(WeakReference<ImageView> postImage) {
        this.postImage = postImage;
    }

    /**
     * Convenience overload that wraps the view in a new weak reference, so the helper does not
     * keep the image alive.
     */
    public PostInteractionHelper setPostImage(ImageView postImage) {
        this.postImage = new WeakReference<ImageView>(postImage);
        return this;
    }

    /**
     * Enables share, scrapbook and like again. The like and scrapbook click handlers disable their
     * buttons before enqueueing a sync.
     */
    public void resetButtonState() {
        buttonShare.setEnabled(true);
        buttonScrapbook.setEnabled(true);
        buttonLike.setEnabled(true);
    }
}
