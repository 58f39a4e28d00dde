/*
 * Shows a list of menu pages read from the local database and opens the one the user taps. When
 * the activity is ready it resolves the menu page, from the fragment arguments or else from the
 * active campaign package. It then queries that page's option and section children into a cursor
 * and binds them through an inline cursor adapter that draws section rows and option rows
 * differently. A tap either runs the page's menu action or opens its URL, in an external browser
 * or as a new page. A local broadcast receiver re-queries the cursor when the campaign changes.
 * The cursor, the receiver and the layout helper are released in onDestroyView, and page-view and
 * session-time metrics are sent from onResume and onPause.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.FollowSync;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.AvailablePageDao;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.DaoSession;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class MenuListFragment extends Fragment {

    public static final Boolean DEBUG = false;
    private static final String TAG = MenuListFragment.class.getSimpleName();
    
    /**
     * Set in onResume and cleared in onPause. Null means no session is open, so onPause sends a
     * session-time metric only after a matching onResume.
     */
    protected Date               sessionTimeStartTimestamp;

    /**
     * Read by the broadcast receiver, which must tolerate null because onDestroyView clears the
     * field.
     */
    protected PrimaryLayoutHelper getLayoutHelper() {return layoutHelper;};
    protected PrimaryLayoutHelper layoutHelper; 

    protected ListView listView;
    
	protected String themeBackgroundColorKey;
	protected String themeBackgroundColorOptionKey;
	protected String themeForegroundColorOptionKey;
	protected String themeBackgroundColorOptionSelectedKey;
	protected String themeForegroundColorOptionSelectedKey;
    protected String themeBackgroundColorSectionKey;
    protected String themeButtonColorFollowKey;

    /**
     * These are fetched again in each onActivityCreated. availablePageDao supplies the table name
     * and columns for the query in updateCursor.
     */
    private DaoSession daoSession;
    private AvailablePageDao availablePageDao;
    /**
     * The list's cursor. It is replaced by updateCursor and closed and set to null in
     * onDestroyView.
     */
    private Cursor cursor;

    /**
     * The menu page whose children are listed. Its remote id is used as the parent id in the child
     * query.
     */
    public AvailablePage page = null;
    /**
     * The action started by the last tap, if any. It is kept so that onActivityResult can forward
     * results to it.
     */
    public MenuActionSelfieCam runningAction = null;
    /**
     * Set in onActivityCreated from the page's component data. When true, rows and the list get no
     * background colour, so the image drawn behind them shows through.
     */
    private boolean isUnderCoverBackgroundImagePresent = false; 
    
    
    /**
     * This is the component entrypoint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The instance is retained across configuration changes, so fields such as page and
        // runningAction survive while the view is rebuilt. onActivityCreated then runs again for
        // the new view.
        setRetainInstance(true);

        themeBackgroundColorKey = ThemeManager.LeftMenuThemeKeys.BACKGROUND_COLOR.getValue();
        // Option rows use the same theme key as the list background.
        themeBackgroundColorOptionKey = ThemeManager.LeftMenuThemeKeys.BACKGROUND_COLOR.getValue();
        themeForegroundColorOptionKey = ThemeManager.LeftMenuThemeKeys.TEXT_COLOR.getValue();
        themeBackgroundColorOptionSelectedKey = ThemeManager.LeftMenuThemeKeys.HIGHLIGHT_BACKGROUND_COLOR.getValue();
        themeForegroundColorOptionSelectedKey = ThemeManager.LeftMenuThemeKeys.HIGHLIGHT_TEXT_COLOR.getValue();
        themeButtonColorFollowKey = ThemeManager.RightMenuThemeKeys.BUTTON_COLOR_FOLLOW_KEY.getValue();        

        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        listView = (ListView) rootView.findViewById(R.id.menulist_listview);

        // The setters return the helper itself, which is why the calls chain. The helper is
        // configured later in onActivityCreated, once the page is known.
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity)getActivity()).setEnableNavbar(true).setEnableTabbar(true);
        
        return rootView;
    }

    /**
     * Resolves the menu page, sets up the list adapter and registers for campaign updates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The session and DAO are read here rather than in onCreateView. updateCursor needs
        // availablePageDao, so these lines must run before it.
        daoSession = LorvatorApplication.getSession();
        availablePageDao = daoSession.getAvailablePageDao();

        // This breadcrumb is logged before the arguments are read. On first creation it reports
        // "null page", and on a retained instance it reports the previous page.
        LorvatorApplication.trackBreadcrumb("MenuListFragment:onActivityCreated() " + (page != null ? page.getRemoteId() : "null page"));


        // We were instantiated with arguments.
        if(getArguments() != null && getArguments().containsKey("com.lorvator.PARAM_PAGE")) {
            page = (AvailablePage)getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        }
        else {            
        	// Without arguments, the left menu page of the active outer campaign package is used.
        	// This may return null, and every later step checks for that.
        	page = AvailablePage.leftMenuPage(LorvatorApplication.getSession(),LorvatorApplication.getInstance().getActiveOuterCampaignPackage());

        }
        
        String componentData = null;
        
        if(page != null){
        	componentData = page.getComponentData();
        }
        
        Log.v(TAG,TAG + " jj main menu componentData " + componentData);
        
        if(!TextUtils.isEmpty(componentData)){
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(componentData);
                JSONObject bgImageObject = jsonObj.getJSONObject(Constants.BACKGROUND_IMAGE_JSON_KEY);
                // The under-cover image counts as present when either Android URL is non-empty.
                // optString returns an empty string for a missing key, so a missing URL reads as
                // absent. If the background image object itself is missing, getJSONObject throws
                // and the flag stays false.
                isUnderCoverBackgroundImagePresent = !TextUtils.isEmpty(bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_HD_JSON_KEY)) || 
                		!TextUtils.isEmpty(bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_QUAD_HD_JSON_KEY));
                if(!isUnderCoverBackgroundImagePresent){
                	// This is a fallback to the iOS URLs. initBackgroundMenuIfSet applies the same
                	// fallback when it picks the URL to load.
                	isUnderCoverBackgroundImagePresent = !TextUtils.isEmpty(bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_IOS)) ||
        													!TextUtils.isEmpty(bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_IOS_RETINA));
        			if(isUnderCoverBackgroundImagePresent){
        	               Log.i(TAG,TAG + " warning. Android undercover is not set but ios is!");
        			}
                }
            } catch (Exception e) {
                Log.w(TAG,TAG + " jj onCreateView err component data json parsing " + e);
            }
        }        

        if (page != null) {
        	// The deserialized page is attached to the current session before the layout helper is
        	// given it.
        	page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage();
        }
        
        
        // Without an image the list gets the theme colour. With an image, the picture is drawn
        // under the list and bindView leaves the row backgrounds unset.
        if(!isUnderCoverBackgroundImagePresent){
        	listView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeBackgroundColorKey));
        }else{
            initBackgroundMenuIfSet(getView());
        }


        // UI List stuff
        final String[] from = new String[] { AvailablePageDao.Properties.MenuTitle.columnName };
        final int[] to = new int[] { android.R.id.text1 };

        // This must run before the adapter is built, because the adapter takes the current cursor
        // value, which may still be null.
        updateCursor();

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                getActivity(),
                android.R.layout.simple_list_item_2,
                cursor, from, to) {

            // Reporting false tells the list that some rows may be disabled, in line with
            // isEnabled below.
            @Override
            public boolean areAllItemsEnabled()
            {
                return false;
            }

            @Override
            public boolean isEnabled(int position)
            {
                // Section rows are disabled, so they do not respond to taps. readEntity with
                // offset 0 works because the query selects all of the DAO's columns in order.
                Cursor c = (Cursor) this.getItem(position);
                AvailablePageDao availablePageDao = LorvatorApplication.getSession().getAvailablePageDao();
                AvailablePage page = availablePageDao.readEntity(c, 0);
                return !page.getMenuLayout().equals("menuSection");
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = null;
                try {

                    // This repeats the checks of CursorAdapter.getView. It then always inflates a
                    // new row instead of reusing convertView, so a section row never gets an
                    // option layout or the other way round. On any failure the exception is
                    // reported and null is returned.
                    if (!mDataValid) {
                        throw new IllegalStateException("this should only be called when the cursor is valid");
                    }
                    if (!mCursor.moveToPosition(position)) {
                        throw new IllegalStateException("couldn't move cursor to position " + position);
                    }

                    Cursor c = (Cursor) this.getItem(position);
                    v = newView(mContext, c, parent);
                    bindView(v, mContext, mCursor);


                } catch (Exception e) {
                    BugSenseHandler.sendException(e);
                }

                return v;
            }

            // Inflates the section or option layout depending on the page's menu layout.
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                AvailablePageDao availablePageDao = LorvatorApplication.getSession().getAvailablePageDao();
                AvailablePage page = availablePageDao.readEntity(cursor, 0);
                View view;
                if (page.getMenuLayout().equals("menuSection")) {
                    view = mInflater.inflate(R.layout.drawer_listview_left_item_section, parent, false);
                }
                else{
                    view = mInflater.inflate(R.layout.menulist_item, parent, false);
                }
                return generateViewHolder(view);
            }

            // This caches the mapped views (only text1 here) as the row tag. bindView still looks
            // views up by id.
            private View generateViewHolder(View v) {

                try {
                    final int count = mTo.length;
                    final int[] to = mTo;

                    final View[] holder = new View[count];

                    for (int i = 0; i < count; i++) {
                        holder[i] = v.findViewById(to[i]);
                    }

                    v.setTag(holder);

                } catch (Exception e) {
                    BugSenseHandler.sendException(e);
                }

                return v;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                try {

                    AvailablePageDao availablePageDao = LorvatorApplication.getSession().getAvailablePageDao();
                    final AvailablePage page = availablePageDao.readEntity(cursor, 0);

                    // Views that a layout does not contain come back null. The image, icon and
                    // follow branches check for that, while textView is assumed present.
                    if(page != null){

                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        SimpleDraweeView backgroundImageView = (SimpleDraweeView) view.findViewById(R.id.backgroundImage);
                        ImageView iconImageView = (ImageView) view.findViewById(R.id.imageIcon);
                        ImageButton followImageButton = (ImageButton) view.findViewById(R.id.followImageButton);

                        if(!isUnderCoverBackgroundImagePresent){
	                        if (page.getMenuLayout().equals("menuSection")) {
	                            // Sections take their colours from the page record, and options
	                            // take theirs from the theme.
	                            view.setBackgroundColor(page.getCellBackgroundColor());
	                        }
	                        else {
	                            view.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeBackgroundColorOptionKey));
	                        }
                        }

                        if (page.getMenuTitle() != null) {
                            textView.setText(page.getMenuTitle());

                            Log.v(TAG,TAG + " jj page.getMenuTitle " + page.getMenuTitle());
                            
                            textView.setVisibility(View.VISIBLE);

                            if (page.getMenuLayout().equals("menuSection")) {
                                textView.setTextColor(page.getTextColor());
                            }
                            else {
                                textView.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeForegroundColorOptionKey));
                            }

                        } else {
                            // A null title hides the text view completely, so the row height then
                            // depends only on the background image or the minimum height.
                            textView.setText("");
                            textView.setVisibility(View.GONE);
                        }

                        if (backgroundImageView != null && page.isValidBackgroundImage()) {

                            DisplayImageOptions.Builder imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                                    .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED);

                            backgroundImageView.setVisibility(View.VISIBLE);
                            
                            // The image height is scaled so that the source aspect ratio is kept
                            // at the list's width. For example, a source of 320 by 100 shown in a
                            // list 640 wide gives 100 * 640 / 320 = 200 px. Before the list is
                            // laid out its width is 0, and so is the computed height.
                            backgroundImageView.setAdjustViewBounds(false);

                            // Set sizes for the views.
                            Double targetWidth = Integer.valueOf(listView.getWidth()).doubleValue();
                            // The width falls back to 320 when the page gives none; see
                            // getDefaultSourceImageWidth.
                            Double sourceWidth = Integer.valueOf(getDefaultSourceImageWidth(page)).doubleValue();
                            Double sourceHeight = Integer.valueOf(page.getMenuOptionBackgroundImageHeight().intValue()).doubleValue();
                            Double pxh = sourceHeight * targetWidth / sourceWidth;

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(backgroundImageView.getLayoutParams());
                            params.height = pxh.intValue();
                            backgroundImageView.setLayoutParams(params);

                            // Rows with an image use a small minimum height, so the image sets the
                            // height. Rows without one get 50 dp.
                            view.setMinimumHeight(LorvatorApplication.getInstance().dpToPx(10));

                            LorvatorApplication.getInstance().getThemeManager().displayImage(page, "menuOptionBackgroundImage", true,
                                    backgroundImageView, imageOptions, LorvatorApplication.getInstance().getImageLoadingListener());

                        }
                        else if (backgroundImageView != null) {
                            backgroundImageView.setVisibility(View.GONE);
                            view.setMinimumHeight(LorvatorApplication.getInstance().dpToPx(50));
                        }

                        if (page.hasMenuOptionIcon() && iconImageView != null) {

                            iconImageView.setVisibility(View.VISIBLE);
                            // The icon is tinted with the follow-button colour key.
                            iconImageView.setColorFilter(LorvatorApplication.getInstance().getThemeManager().getColor(themeButtonColorFollowKey));

                            LorvatorApplication.getInstance().getThemeManager().displayImage(page, "menuOptionIconImage", false,
                                    iconImageView, LorvatorApplication.getInstance().getLorvatorImageLoaderOptionsBuilder(),
                                    LorvatorApplication.getInstance().getImageLoadingListener());
                            

                        }
                        else if (iconImageView != null) {
                            iconImageView.setVisibility(View.GONE);
                        }

                        if (followImageButton != null && page.getFollowButtonEnabled()) {

                            Drawable d = LorvatorApplication.getInstance().getThemeDrawable(getActivity(),
                                    page.getUserFollowEnabled() == true ? R.attr.iconUnfollow : R.attr.iconFollow);
                            followImageButton.setImageDrawable(d);
                            followImageButton.setColorFilter(LorvatorApplication.getInstance().getThemeManager()
                                    .getColor(themeButtonColorFollowKey));
                            followImageButton.setVisibility(View.VISIBLE);
                            followImageButton.setEnabled(true);

                            final String action = (page.getUserFollowEnabled() == true) ? "delete"
                                    : "add";
                            followImageButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Users who may not interact socially are sent to login
                                    // instead, and the button stays enabled.
                                    if (LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {

                                        ((ImageButton) v).setEnabled(false);

                                        FollowSync followlist = new FollowSync();
                                        LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
                                        followlist.setReqAbFbUserToken(user.getUserToken());
                                        followlist.setReqAbCampaignToken(page.getCampaignToken());
                                        followlist.setReqAbSuperCampaignToken(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken());
                                        followlist.setReqAction(action);
                                        followlist.setSuperClientCode(LorvatorApplication.getInstance().getOuterClientCode());
                                        // The follow request is queued with the user token, the
                                        // page's campaign token, the active outer campaign token
                                        // and the client code. The result is not handled here.
                                        SoiDataSyncManager.getInstance().enqueueDownload(followlist);
                                    }
                                    else {
                                    	LorvatorApplication.getInstance().showLogin(getActivity());
                                    }
                                }
                            });

                        }
                        else if (followImageButton != null) {
                            followImageButton.setVisibility(View.GONE);
                        }

                    }

                } catch (Exception e) {
                	e.printStackTrace();
                    BugSenseHandler.sendException(e);
                }
            }
        };

        listView.setAdapter(adapter);

        // Navbar and tabbar are configured after the adapter is set, using the page given to the
        // helper in configureWithPage.
        layoutHelper.configureNavbar();
        layoutHelper.configureTabbar();

        // Refresh the list when the campaign is updated.
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_CAMPAIGN");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        // Registered here and unregistered in onDestroyView().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        // The click listener is installed after the adapter and receiver are set.
        configureCellClick();
        
        layoutHelper.displayOverlayIfRequired();
    }
    
    /**
     * Returns the page's background image width, or 320 when the width is null, zero or negative.
     * It is the divisor in the row height calculation.
     */
    public int getDefaultSourceImageWidth(AvailablePage page){
        if(page.getMenuOptionBackgroundImageWidth() != null && page.getMenuOptionBackgroundImageWidth()>0){
            return page.getMenuOptionBackgroundImageWidth();
        }else{
            return 320;
        }
    }

    /**
     * This is protected, so a subclass may install a different item click listener.
     */
    protected void configureCellClick() {

        listView.setOnItemClickListener(new DrawerItemClickListener());
    }

    @Override
    public void onResume() {

        super.onResume();

        // Log metric.
        MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_VIEW,(page == null) ? null : page.getRemoteId(),null));
        sessionTimeStartTimestamp = new Date();

        if (layoutHelper != null) {
            layoutHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (sessionTimeStartTimestamp != null) {
            MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_SESSION_TIME, (page != null) ? page.getRemoteId():null,
                    (new Date().getTime() - sessionTimeStartTimestamp.getTime()) / 1000.0));
            sessionTimeStartTimestamp = null;
        }

    }

    /**
     * Requires layoutHelper to be set. onActivityCreated calls this only when page is non-null.
     */
    public void configureWithPage() {

        layoutHelper.setPage(page);
        layoutHelper.setArguments(getArguments());
    }

    private void updateCursor() {
        // Rows are ordered by their sort order column using Android's locale-aware SQLite
        // collation.
        String orderBy = AvailablePageDao.Properties.SortOrder.columnName + " COLLATE LOCALIZED ASC";

        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), LorvatorApplication.getInstance().getOuterClientCode());
        // If no package matches the outer client code or page is null, cursor keeps its previous
        // value. On the first call it stays null, and the adapter then shows an empty list.
        if (cp != null && page != null) {

            // Only direct children of the current page inside the current campaign package are
            // selected, and only those whose menu layout is option or section.
            String where = AvailablePageDao.Properties.CampaignPackageId.columnName + " = ? AND " +
                    AvailablePageDao.Properties.ParentId.columnName + " = ? AND (" +
                    AvailablePageDao.Properties.MenuLayout.columnName + " = ? OR " +
                    AvailablePageDao.Properties.MenuLayout.columnName + "= ?)";

            // The bind values follow the placeholders in order: package id, parent remote id, then
            // the two layout names.
            String[] paramsWhere = new String[]{cp.getId().toString(), page.getRemoteId(), "menuOption", "menuSection"};
            cursor = LorvatorApplication.getDb().query(availablePageDao.getTablename(),
                    availablePageDao.getAllColumns(), where, paramsWhere, null, null,
                    orderBy);
        }
    }

    public void setLayoutHelper(PrimaryLayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    /**
     * Each tap reads the tapped row, resolves its effective page, and then either runs that page's
     * menu action or opens it as a URL or a pushed page.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            Cursor c = (Cursor) listView.getAdapter().getItem(position);

            AvailablePageDao availablePageDao = LorvatorApplication.getSession().getAvailablePageDao();
            AvailablePage apage = availablePageDao.readEntity(c, 0);

            // Nothing happens when no effective page is found.
            AvailablePage epage = AvailablePage.effectivePage(apage, LorvatorApplication.getSession());
            if (epage != null) {
                // The action is stored in the field before it runs, so activity results it starts
                // reach it through onActivityResult.
                runningAction = epage.menuStrategy();
                if (runningAction == null) {
                    Map<String, Object> webviewComponentData = epage.getComponentDataMap("webview");
                    Boolean forceExternalBrowser = false;
                    // The cast assumes the value is a Boolean. A missing or false value leaves the
                    // in-app path in use.
                    if (webviewComponentData != null && webviewComponentData.containsKey("openInExternalEnabled")
                            && (Boolean) webviewComponentData.get("openInExternalEnabled")) {
                        forceExternalBrowser = true;
                    }
                    // Pages with this fixed remote id, or with external opening enabled, leave the
                    // app through an ACTION_VIEW intent. A bad URL or no matching activity is only
                    // logged.
                    if (epage.getRemoteId().equals("14202") || forceExternalBrowser) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(epage.getUrl()));                            
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            Log.e(TAG, "Error parse url: ", e);
                        }
                    }
                    else {
                        ((MainActivity) getActivity()).pushPrimaryFragmentPage(epage);
                    }
                }
                else {

                    runningAction.performMenuAction(MenuListFragment.this);
                }
            }

        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // layoutHelper is null after onDestroyView(), where the receiver is also
            // unregistered.
            if (getLayoutHelper() != null) {
                getLayoutHelper().onBroadcastReceive(context,intent);
            }

            // Only a campaign update re-queries. A sync-queue update goes only to the layout
            // helper. changeCursor closes the previous cursor once a new one has replaced it.
            if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_CAMPAIGN") && listView.getAdapter() != null) {
                updateCursor();
                ((SimpleCursorAdapter) listView.getAdapter()).changeCursor(cursor);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are forwarded only to the last started action and are otherwise dropped.
        if (runningAction != null) {
            runningAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {

        Log.v(TAG, "onDestroy()");

        // The receiver may already have been unregistered in onDestroyView. Unregistering a
        // receiver that is not registered has no effect in LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Unregistering here balances the registration in onActivityCreated, which runs again for
        // each new view of the retained instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        if (cursor != null) {
            // The adapter keeps the closed cursor until the view is gone. A recreated view queries
            // a new one.
            cursor.close();
            cursor = null;
        }
        layoutHelper = null;

        super.onDestroyView();
    }

    @Override
    protected void finalize() throws Throwable {

        // This only logs when the instance is garbage-collected.
        super.finalize();
        Log.i(TAG, "finalize");
    }

    /**
     * Chooses the under-cover image URL for the device's resolution and shows it behind the list.
     * The Android HD URL is the default, and the quad HD and iOS retina URLs are used on the
     * highest quad HD resolution. An empty Android choice falls back to the iOS URL of the same
     * tier. For example, on a quad HD device with an empty quad HD URL and a set retina URL, the
     * retina URL is loaded. When both are empty nothing is shown.
     */
    protected void initBackgroundMenuIfSet(View rootView) {
        
        if(page != null){
            String componentData = page.getComponentData();
            if(!TextUtils.isEmpty(componentData)){
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(componentData);
                    JSONObject bgImageObject = jsonObj.getJSONObject(Constants.BACKGROUND_IMAGE_JSON_KEY);
                    String displayMode = bgImageObject.optString(Constants.BACKGROUND_IMAGE_DISPLAY_JSON_KEY);

                    String url_android_hd = bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_HD_JSON_KEY);
                    String url_android_quadhd = bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_QUAD_HD_JSON_KEY);
                    String url_ios = bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_IOS);
                	String url_ios_retina = bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_IOS_RETINA);

                    String imageUrlToRequestAndroid = url_android_hd;
                    String imageUrlToRequestIos = url_ios;
                    // rootView here is the fragment's view as passed from onActivityCreated, so it
                    // must contain the under-cover drawee.
                    boolean isHighestQuadHdDeviceResolution = DisplayUtils.isHighestQuadHdDeviceResolution(getActivity());
                	Log.v(TAG,TAG + " jj initBackgroundMenuIfSet isHighest Quad HD resolution " + isHighestQuadHdDeviceResolution);
                    	
                    if(isHighestQuadHdDeviceResolution){
                    	imageUrlToRequestAndroid = url_android_quadhd;
                    	imageUrlToRequestIos = url_ios_retina;                    	
                    }
                    if(TextUtils.isEmpty(imageUrlToRequestAndroid)){
                    	imageUrlToRequestAndroid = imageUrlToRequestIos;
                    }
                    
                    if (!TextUtils.isEmpty(imageUrlToRequestAndroid)) {                                                 
                        configureUnderCover(rootView,imageUrlToRequestAndroid,displayMode);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v(TAG,TAG + " jj initBackgroundMenuIfSet exception " + e);                    
                }
            }            
        }
        else{
            Log.e(TAG,TAG + " jj initBackgroundMenuIfSet left drawer page is null");                    
        }
    }     
    
    /**
     * Sets up the drawee behind the list with a scale type and focus point taken from the display
     * mode, then loads the URI. An empty or unrecognized mode keeps focus crop with a focus point
     * of (0, 0).
     */
    private void configureUnderCover(View rootView,String uriStr,String displayMode){

        SimpleDraweeView drawee = (SimpleDraweeView) rootView.findViewById(R.id.background_image_menu_under_cover);

        // The focus point only affects focus crop. After the switch to FIT_XY below, the focus
        // values have no effect.
        drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

        float focusX = 0,focusY = 0;
        Uri imageUri = null;

        Log.v(TAG,TAG + " jj configureUnderCover " + displayMode);
        
        if(!TextUtils.isEmpty(displayMode)){
            if(Constants.BACKGROUND_IMAGE_DISPLAY_MODE_CROP_BOTTOM_JSON_KEY.equals(displayMode)){
                focusX = 0f;
                focusY = 0f;
            }
            else if(Constants.BACKGROUND_IMAGE_DISPLAY_MODE_CROP_TOP_JSON_KEY.equals(displayMode)){
                focusX = 0f;
                focusY = 1f;                
            }
            else if(Constants.BACKGROUND_IMAGE_DISPLAY_MODE_CROP_BOTH_JSON_KEY.equals(displayMode)){
                focusX = 0.5f;
                focusY = 0.5f;
            }
            else if(Constants.BACKGROUND_IMAGE_DISPLAY_MODE_FITXY_JSON_KEY.equals(displayMode)){
                drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }                      
        }
        
                
        try {
            // Uri.parse does not validate the string, so this normally yields a URI even for
            // malformed input. A load failure would then show up in the drawee and not here.
            imageUri = Uri.parse(uriStr);
        }
        catch(Exception e){
            Log.w(TAG,TAG + " jj configureUnderCover exception during uri retrieving " + uriStr);
        }

        if(imageUri != null){            
            PointF point = new PointF(focusX, focusY);        
            
            Log.v(TAG,TAG + " jj configureUnderCover point " + point + " image uri " + imageUri);
                       
            drawee.getHierarchy().setActualImageFocusPoint(point);
            drawee.setImageURI(imageUri);
            
        }
                   
    }     
}
