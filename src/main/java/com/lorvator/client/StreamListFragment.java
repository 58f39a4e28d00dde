/*
 * Shows up to 50 locally stored article packages for one campaign and target, ordered by posted
 * time descending, and keeps the list current. onActivityCreated registers a local broadcast
 * receiver, reads the page from the arguments, configures target and client code from it, and
 * queues a remote sync plus any pending uploads. It then builds the cursor with updateCursor and
 * wraps it in a ResourceCursorAdapter whose bindView hands each row to ArticleViewBinder and
 * PostInteractionHelper. An update-media broadcast re-runs the query and swaps the new cursor into
 * the adapter. onResume and onPause report page-view and session-time metrics, and onDestroy
 * unregisters the receiver and releases the cursor.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.ContentProviderStreamSync;
import com.lorvator.client.service.task.PostPhotoTask;
import com.lorvator.client.service.task.PostTask;
import com.lorvator.client.service.task.PostVideoUploadTask;
import com.lorvator.client.service.task.StreamSync;
import com.lorvator.client.view.StreamNoContentView;
import com.lorvator.client.view.floatingactionbutton.FloatingActionButton;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.DaoSession;
import com.bugsense.trace.BugSenseHandler;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.Date;

import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;

public class StreamListFragment extends ListFragment implements LorvatorPrimaryView {

    public Boolean DEBUG = false;

    /**
     * Built in onActivityCreated before the adapter is set, because the adapter's bindView calls
     * it for every row.
     */
    protected ArticleViewBinder binder;

    /**
     * target and clientCode pick the rows in updateCursor, so one of the configure methods must
     * set them before a query. page also supplies the metric id and the detail navigation target.
     */
    private String target;
    private String clientCode;
    private AvailablePage page;

	private static final String TAG = StreamListFragment.class.getSimpleName();
	
	private ArticlePackageDao articlePackageDao;
	/**
	 * Current query result. updateCursor replaces it, and changeCursor hands it to the adapter,
	 * which then owns it.
	 */
	private Cursor cursor;
	private DaoSession daoSession;

    private PrimaryLayoutHelper layoutHelper;
    /**
     * Set on resume and cleared on pause, so each visible period is measured once.
     */
    protected Date sessionTimeStartTimestamp;

    // Handles the media and sync queue update broadcasts
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Both registered actions reach the layout helper, but only the media action re-queries
        // the list.
        @Override
        public void onReceive(Context context, Intent intent) {

            // inform the layout helper
            if(getLayoutHelper()!=null){
                getLayoutHelper().onBroadcastReceive(context, intent);
            }

            if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA")) {

                // Without an adapter there is nothing to swap a cursor into yet.
                if (getListAdapter() == null) {
                    return;
                }

                // updateCursor refreshes this.cursor in place, and changeCursor then swaps it in,
                // with CursorAdapter closing the replaced cursor.
                updateCursor();
       	        ((ResourceCursorAdapter) StreamListFragment.this.getListAdapter()).changeCursor(cursor);

           }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stream, container, false);
        // The helper is created here with navbar and tabbar enabled, and configured later in
        // onActivityCreated once the page is known.
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity) getActivity()).setEnableNavbar(true).setEnableTabbar(true);

        ListView list = (ListView) rootView.findViewById(android.R.id.list);
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fabAddContentBackground);
        fab.attachToListView(list); //<<bind the listview

        ThemeManager theme = LorvatorApplication.getInstance().getThemeManager();
        Integer color = theme.getColor("streamInteractionBlockIconColor");
        fab.setColorNormal(color);

        // The pressed colour is one darken step, the ripple colour one more.
        int colorInactive = ColorUtils.darken(color);
        fab.setColorPressed(colorInactive);
        fab.setColorRipple(ColorUtils.darken(colorInactive));

        return rootView;
    }

    private MainActivity getParentActivity(){
        // Throws ClassCastException if the host activity is not a MainActivity.
        return (MainActivity)getActivity();
    }

    public PrimaryLayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    public void setLayoutHelper(PrimaryLayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }


    /**
     * configure empty content based on page meta data (coming from the backend)
     */
    private void configureEmpty(){
        // Styles the empty view only when it exists and the page has non-empty text. Otherwise the
        // layout's default empty view is left unchanged. The text is parsed as HTML.
        TextView statusView = (TextView) getView().findViewById(android.R.id.empty);
        String noContent = this.page != null ? this.page.getStreamNoContentText() : null;
        if (statusView!=null && !TextUtils.isEmpty(noContent)){
            ThemeManager theme = LorvatorApplication.getInstance().getThemeManager();
            Integer bgColor = theme.getColor("streamNoContentBackgroundColor");
            Integer textColor = theme.getColor("streamNoContentTextColor");
            statusView.setTextColor(textColor.intValue());
            statusView.setBackgroundColor(bgColor);
            statusView.setText(Html.fromHtml(noContent));
        }

        }

    private View getNoContentView(){
        // A new view is built on each call from whatever page is set at that moment.
        StreamNoContentView view = new StreamNoContentView(getActivity(), this.page);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // configure broadcast receivers
        this.daoSession = LorvatorApplication.getSession();
        // The DAO must be in place before updateCursor, which reads its table name and columns.
        this.articlePackageDao = daoSession.getArticlePackageDao();
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        // Registered here and unregistered in onDestroy. The receiver also listens to sync-queue
        // updates for the layout helper.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        // getArguments must not be null. Without a page, no configuration or sync happens here, so
        // target and clientCode keep whatever configureUsingBundle set, if anything.
        AvailablePage page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if(page!=null){
            // Attaches the session to the deserialized page so its session-backed methods can
            // query the database.
            page.__setDaoSession(LorvatorApplication.getSession());
            this.configureWithPage(page);
            this.remoteUpdate();
        }

        LorvatorApplication.trackBreadcrumb("StreamListFragment:onActivityCreated() "+(page!=null?page.getRemoteId() : "null page"));

        // Must run before configureAdapter, which passes this.cursor to the adapter's constructor.
        updateCursor();

        // the custom ViewBinder we use for the conversion of article package
        // data into list item
        this.binder = new ArticleViewBinder(getActivity())
                .setThemeMainTextColorKey("streamMainTextColor")
                .setThemeTextDateColorKey("streamTimestampColor")
                .setThemeTextAuthorColorKey("streamNameColor")
                .setThemeIconServiceColorKey("streamSocialIconColor")
                .setThemeBackgroundInfoKey("streamUpperContentBlockColor")
                .setThemeBackgroundPostKey("streamLowerContentBlockColor");

        setListAdapter(this.configureAdapter());

        getListView().setOnItemClickListener(new DrawerItemClickListener());

        configureEmpty();

        // configure the stream background color
        getView().setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScreenBackgroundColor"));

        // The dividers use the screen background colour, so the gaps between items read as
        // background, with their height taken from the primary margin dimension.
        ColorDrawable divider = new ColorDrawable(LorvatorApplication.getInstance().getThemeManager().getColor("streamScreenBackgroundColor"));
        getListView().setDivider(divider);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ab_margin_primary));

        // These helper steps need the page and views set up above, so they come last.
        layoutHelper.configureNavbar();
        layoutHelper.configureTabbar();
        layoutHelper.displayOverlayIfRequired();
        layoutHelper.configureAddContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // metrics
        MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_VIEW, page!=null?page.getRemoteId():null, null));
        // start watching session time
        sessionTimeStartTimestamp = new Date();
        if(layoutHelper!=null){
            layoutHelper.onResume();
        }
    }

    public void onPause(){
        super.onPause();
        // send session time
        if(sessionTimeStartTimestamp!=null){
            // Elapsed milliseconds divided by 1000D gives fractional seconds. For example, 90,500
            // ms visible reports 90.5. The null check skips a pause with no matching resume.
            MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_SESSION_TIME, page!=null?page.getRemoteId():null, (new Date().getTime()-sessionTimeStartTimestamp.getTime())/1000D));
            sessionTimeStartTimestamp = null;
        }
    }


    // Creates the cursor adapter that binds article packages to list items
    protected ResourceCursorAdapter configureAdapter() {

        // how to bind data to views
        ResourceCursorAdapter adapter = new ResourceCursorAdapter(getActivity(),
                R.layout.article_list_item, this.cursor) {

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View result = mInflater.inflate(R.layout.article_list_item, parent,
                        false);

                // configure stream background color
                result.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamLowerContentBlockColor"));
                return result;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                // prepare data
                ArticlePackageDao lArticlePackageDao = LorvatorApplication.getSession().getArticlePackageDao();
                // Column offset 0 works because updateCursor selects getAllColumns in the DAO's
                // own order.
                final ArticlePackage articlePackage = lArticlePackageDao.readEntity(cursor, 0);

                // main binding
                StreamListFragment.this.binder.getView(cursor.getPosition(),
                        view, null, articlePackage, page, (MainActivity) StreamListFragment.this.getActivity());

                // configure interaction block
                PostInteractionHelper lPostInteractionHelper = new PostInteractionHelper(StreamListFragment.this.getActivity())
                        .setThemeButtonBackgroundColorKey("streamInteractionBlockColor")
                        .setThemeButtonColorKey("streamInteractionBlockIconColor")
                        .setThemeInteractionBlockColor("streamInteractionBlockColor")
                        .onCreateView("streamItem", view.findViewById(R.id.layoutInteraction), page, articlePackage)
                        .setArticlePackage(articlePackage);
                TextView bt = (TextView) view.findViewById(R.id.toolbarBtnComment);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the articlePackage captured in this bind, not the cursor, which
                        // will have moved on by click time.
                        getParentActivity().selectDetailFragmentPage(page, articlePackage);
                    }
                });

                View postImageView = view.findViewById(R.id.postImage);
                // The post image view is optional in the row layout, so it is wired only when
                // present.
                if (postImageView != null) {
                    lPostInteractionHelper.setPostImage((ImageView) postImageView);
                }
            }
        };

        return adapter;
    }

    /**
     * update the cursor based on current state of the fragment.
     */
    private void updateCursor(){
        // retrieve from db
        String orderBy = ArticlePackageDao.Properties.MetaTimePosted.columnName
                + " COLLATE LOCALIZED DESC";

        // for each client code
        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), this.clientCode);
        // If no campaign package matches clientCode, this.cursor is left as it was, which is null
        // on the first call.
        if (cp != null) {
            // Selects rows of the campaign whose target matches the LIKE pattern and whose posted
            // time is lower than the minimum-article-date milliseconds. That value is concatenated
            // into the SQL rather than bound.
            String sqlWhere = ArticlePackageDao.Properties.CampaignPackageId.columnName
                    + " = ? AND "
                    + ArticlePackageDao.Properties.Target.columnName
                    + " LIKE ?"
                    + " AND "
                    + ArticlePackageDao.Properties.MetaTimePosted.columnName
                    + " < "
                    + String.valueOf(LorvatorApplication.getInstance().getMinimumArticleDate().getTime());

            String selectionArgs[] = new String[] { cp.getId().toString(),
                    String.format("%%::%s::%%", target) };
            this.cursor = LorvatorApplication
                    .getDb()
                    .query(articlePackageDao.getTablename(),
                            articlePackageDao.getAllColumns(), sqlWhere,
                            selectionArgs, null, null, orderBy, "50");
        }
    }

    public void configureWithRefresh(Bundle b){
        this.configureUsingBundle(b);
        // Needs the adapter from onActivityCreated. Re-queries with the new target and client code
        // and swaps the result in.
        updateCursor();
        ((ResourceCursorAdapter)getListAdapter()).changeCursor(cursor);
    }


    public void configureUsingBundle(Bundle b){
        // Missing keys fall back to "news" and the application's outer client code.
        target = b.containsKey("com.lorvator.PARAM_TARGET") ? b
                .getString("com.lorvator.PARAM_TARGET") : "news";

        clientCode = b
                .containsKey("com.lorvator.PARAM_CLIENT_CODE") ? b
                .getString("com.lorvator.PARAM_CLIENT_CODE") : LorvatorApplication.getInstance().getOuterClientCode();

        Log.v(TAG, "clientCode = " + clientCode);
        Log.v(TAG, "target = " + target);
    }

    public void configureWithPage(AvailablePage page) {
        this.target = page.getMediaFilter();
        this.clientCode = page.getClientCode();
        this.page = page;

        // layoutHelper is created in onCreateView, so this must not run before the view exists.
        this.layoutHelper.setPage(page);
        this.layoutHelper.setArguments(getArguments());

        Log.v(TAG, "clientCode = " + clientCode);
        Log.v(TAG, "target = " + target);

    }

    public void remoteUpdate(){

        if(page==null){
            return;
        }

        String filter = TextUtils.isEmpty(page.getClientCode())? LorvatorApplication.getInstance().getOuterClientCode():page.getClientCode();

        // When the environment's COPPA compliance flag is on, nothing is synced and pending posts
        // are not uploaded.
        if(LorvatorApplication.getInstance().getEnv().isCoppaCompliance())
            return;

        // issue a sync
        StreamSync sync;

        // Video-list pages use the content-provider sync, and all other page types use the plain
        // StreamSync.
        if ("mediapageVideoList".equalsIgnoreCase(page.getPageType())){
            sync = new ContentProviderStreamSync(page);
        }else{
            sync = new StreamSync(page);
        }

        // The user token is attached only when the user's role is set.
        if(!LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isRoleUnset()){
            sync.setHasUserToken(LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken());
        }

        SoiDataSyncManager.getInstance().enqueueDownload(sync);

        // sync pending
        uploadPending();


    }

    /**
     * process all pending content
     */
    public void uploadPending(){
        // Does nothing unless the user may interact socially. Otherwise it queues one upload task
        // per post in the active outer campaign with local status "pending".
        if(!LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()){
            return;
        }

        Log.i(TAG, "upload pending");

        QueryBuilder<ArticlePackage> qb = LorvatorApplication.getSession().getArticlePackageDao().queryBuilder();
        qb.where(ArticlePackageDao.Properties.CampaignPackageId.eq(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getId()), ArticlePackageDao.Properties.LocalStatus.eq("pending") );
        // The lazy list loads each entity on access and holds its cursor open until the close call
        // below.
        LazyList<ArticlePackage> pendingPosts = qb.build().listLazyUncached();

        LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();

        PostTask task;
        for (int i=0; i<pendingPosts.size(); i++){
            // create task
            if (pendingPosts.get(i).getPostPicture()!=null && pendingPosts.get(i).getPostVideoLink() == null) {
                task = new PostPhotoTask();
                task.setReqFilename(pendingPosts.get(i).getPostPicture());
            } else if (pendingPosts.get(i).getPostPicture()!=null && pendingPosts.get(i).getPostVideoLink() != null){
                task = new PostVideoUploadTask();
            } else{
                task = new PostTask();
            }

            // configure
            if(pendingPosts.get(i).getPostText()!=null) {
                task.setReqDescription(pendingPosts.get(i).getPostText());
            }
            task.setReqAbFbUserToken(user.getUserToken());
            task.setReqAbCampaignToken(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken());
            // Strips all colons from the stored target, turning "::news::" into "news".
            task.setReqMediaFilter(pendingPosts.get(i).getTarget().replaceAll(":", ""));

            task.setArticlePackage(pendingPosts.get(i));
            task.setPage(page);

            // watch out for the callback
            SoiDataSyncManager.getInstance().enqueueDownload(task);
        }
        // Releases the lazy list's underlying cursor once every task is queued.
        pendingPosts.close();


    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");

        // Unregisters the receiver, then changeCursor(null) makes the adapter close its cursor.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        if (getListAdapter() != null) {
            ((ResourceCursorAdapter) getListAdapter()).changeCursor(null);
        }
        layoutHelper = null;
        super.onDestroy();
    }

    // Opens the detail page of the clicked article
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            try {
                // The cursor adapter's getItem returns its cursor moved to the clicked position.
                Cursor c = (Cursor) StreamListFragment.this.getListView().getAdapter().getItem(position);
                final ArticlePackage ap = LorvatorApplication.getSession().getArticlePackageDao().readEntity(c, 0);
                getParentActivity().selectDetailFragmentPage(page, ap);
            } catch (Exception e) {
                Log.e(TAG, String.format("onItemClick error %s", e.getMessage()));
                BugSenseHandler.sendException(e);
            }
        }

    }

    
}
