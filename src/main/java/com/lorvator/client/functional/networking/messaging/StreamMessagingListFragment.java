/*
 * Shows the locally stored stream messages for one campaign and target as a list, and refreshes
 * them from the server. onActivityCreated reads the page argument to set target, client code and
 * sub-type filter, queries the message table into a cursor, attaches the adapter and starts a
 * network request. A successful response is saved to the database, and a local broadcast makes the
 * receiver requery and swap the cursor into the adapter. The cursor field is shared by
 * updateCursor, the adapter and onDestroy. A progress HUD shown during loading is dismissed on
 * response, on failure, by a 3.5 second timer or in onStop.
 */
package com.lorvator.client.functional.networking.messaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvator.client.ColorUtils;
import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.LorvatorPrimaryView;
import com.lorvator.client.MainActivity;
import com.lorvator.client.PrimaryLayoutHelper;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.StreamNoContentView;
import com.lorvator.client.view.floatingactionbutton.FloatingActionButton;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.response.StreamMessagingResponse;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.DaoSession;
import com.lorvator.service.model.StreamMessage;
import com.lorvator.service.model.StreamMessageDao;
import com.bugsense.trace.BugSenseHandler;
import com.talvovex.SVProgressHUD;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.Date;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing LorvatorPrimaryView makes configureWithRefresh an override, so the host can point
 * the list at another target or client code through a Bundle.
 */
public class StreamMessagingListFragment extends ListFragment implements LorvatorPrimaryView {

    private static final String TAG = StreamMessagingListFragment.class.getSimpleName();
    public Boolean DEBUG = true;
    private static final long TIME_FOR_DISMISS_PROGRESS_BAR = 3500; //3.5 seconds
    /**
     * Replaced on every updateCursor call, handed to the adapter with changeCursor (which closes
     * the cursor it replaces), and closed in onDestroy.
     */
    private Cursor cursor;
    private PrimaryLayoutHelper layoutHelper;
    /**
     * Matched against the Target column only when it appears between "::" delimiters, so "news"
     * does not match a stored "newsletter" segment.
     */
    private String target;
    private StreamMessageAdapter messageAdapter;
    private String clientCode;
    private AvailablePage page;
    /**
     * Null when the page gives no sub-type filter or only whitespace; otherwise passed unchanged
     * to the stream request.
     */
    private String subTypeFilter;

    //for metrics
    protected Date sessionTimeStartTimestamp;


    /**
     * Registered in onActivityCreated and unregistered in onDestroy; it both requeries the list
     * and forwards every received action to the layout helper.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //it's possible to receive a broadcast when fragment is detached already.
            if (!LifeCycleUtils.isFragmentValid(StreamMessagingListFragment.this)) {
                return;
            }

            //notify possible layoutHelpers first
            if (getLayoutHelper() != null)
                getLayoutHelper().onBroadcastReceive(context, intent);

            // Only the media-update action requeries the list; the sync-queue action, also in the
            // filter, reaches only the layout helper.
            if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA")) {
                // The adapter is set only after registration in onActivityCreated, so this check
                // skips a broadcast that arrives in between.
                if (getListAdapter() != null) {
                    updateCursor();
                    ((ResourceCursorAdapter) getListAdapter()).changeCursor(cursor);
                    // After a requery that yields no rows, the empty view stub is inflated and
                    // styled so the placeholder text shows.
                    if (getListAdapter().getCount() == 0) {
                        if (getView() != null) {
                            ViewStub stub = (ViewStub) getView().findViewById(R.id.empty_view_stub);
                            if (stub != null) {
                                stub.inflate();
                            }
                        }
                        configureEmpty();
                    }
                }
            }
        }
    };

    public PrimaryLayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    public void setLayoutHelper(PrimaryLayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    private StreamMessageDao streamMessageDao;
    private DaoSession daoSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stream, container, false);
        // The helper is built here, so configureWithPage and the navbar and tabbar setup in
        // onActivityCreated rely on onCreateView having run first.
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity) getActivity())
                .setEnableNavbar(true).setEnableTabbar(true);




        ListView v = (ListView) rootView.findViewById(android.R.id.list);

        FloatingActionButton floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fabAddContentBackground);
        floatingActionButton.attachToListView(v);

        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
        Integer addContentButtonColorNormal = themeManager.getColor("streamInteractionBlockIconColor");

        floatingActionButton.setColorNormal(addContentButtonColorNormal);
        // Pressed color is the theme color darkened once and the ripple is darkened twice, giving
        // three shades from one theme value.
        floatingActionButton.setColorPressed(ColorUtils.darken(addContentButtonColorNormal));
        floatingActionButton.setColorRipple(ColorUtils.darken(ColorUtils.darken(addContentButtonColorNormal)));

        return rootView;
    }

    /**
     * Inflates the empty view stub if it is still present; once inflated the stub is gone from the
     * tree, so a later call only restyles and resets the text. The page's HTML no-content text is
     * used when non-empty, else the built-in no-messages string.
     */
    private void configureEmpty() {
        if (getView() != null) {
            ViewStub stub = (ViewStub) getView().findViewById(R.id.empty_view_stub);
            if (stub != null) {
                stub.inflate();
            }
            TextView emptyTextView = (TextView) getView().findViewById(android.R.id.empty);
            String noContentText = page != null ? page.getStreamNoContentText() : null;
            if (emptyTextView != null) {
                ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
                Integer backgroundColor = themeManager.getColor("streamNoContentBackgroundColor");
                Integer textColor = themeManager.getColor("streamNoContentTextColor");
                emptyTextView.setTextColor(textColor);
                emptyTextView.setBackgroundColor(backgroundColor);
                if (!TextUtils.isEmpty(noContentText)) {
                    emptyTextView.setText(Html.fromHtml(noContentText));
                } else emptyTextView.setText(getResources().getString(R.string.no_messages));
            }
        }
    }

    private View getNoContentView() {
        StreamNoContentView view = new StreamNoContentView(getActivity(), page);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The DAO must be set before updateCursor, which reads its table name and columns.
        daoSession = LorvatorApplication.getSession();
        streamMessageDao = daoSession.getStreamMessageDao();
        IntentFilter filter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        filter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, filter);

        // Without a page argument, target and clientCode stay unset unless configureUsingBundle
        // has already been called.
        AvailablePage page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage(page);
            parseSubTypeFilters(page);

        }

        LorvatorApplication.trackBreadcrumb("StreamListFragment:onActivityCreated() " + (page != null ? page.getRemoteId() : "null page"));

        // The cursor must exist before configureAdapter, which builds the adapter on the cursor
        // field.
        updateCursor();
        setListAdapter(configureAdapter());
        getListView().setOnItemClickListener(new DrawerItemClickListener());
        getListView().setFocusable(false);
        customizeListView();
        layoutHelper.configureNavbar();
        layoutHelper.configureTabbar();
        layoutHelper.displayOverlayIfRequired();
        layoutHelper.configureAddContent();

        // The list first shows what is already stored; this request then refreshes it through the
        // media-update broadcast.
        loadStreamMessages();
    }

    private void customizeListView() {
        ListView listView = getListView();
        //1. separator color
        StreamMessageThemeCustomizer.customizeStreamCellSeparatorColor(listView, getResources().getDimensionPixelSize(R.dimen.ab_margin_primary));
        //2. screen background color
        StreamMessageThemeCustomizer.customizeStreamScreenBackgroundColor(getView());
        //3. list background color
        StreamMessageThemeCustomizer.customizeStreamScreenBackgroundColor(listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        //1. metrics
        MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_VIEW, page != null ? page.getRemoteId() : null, null));
        // Paired with onPause, which reports the elapsed time and clears this field.
        sessionTimeStartTimestamp = new Date();
        //pass to another handlers
        if (layoutHelper != null)
            layoutHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //1. metrics
        if (sessionTimeStartTimestamp != null) {
            // Duration is reported in seconds, e.g. a resume-to-pause gap of 90500 ms gives 90.5;
            // clearing the timestamp afterwards stops a second pause from reporting again.
            MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_SESSION_TIME, page != null ? page.getRemoteId() : null,
                    (new Date().getTime() - sessionTimeStartTimestamp.getTime()) / 1000d));
            sessionTimeStartTimestamp = null;
        }
    }

    protected ResourceCursorAdapter configureAdapter() {
        StreamMessageViewBinder mViewBinder = new StreamMessageViewBinder();
        messageAdapter = new StreamMessageAdapter(getActivity(), mViewBinder, cursor);
        return messageAdapter;
    }

    /**
     * Selects rows of the campaign matched to clientCode whose Target contains the current target,
     * newest Sort_column first. When no campaign package matches, it returns early and the cursor
     * field keeps its previous value.
     */
    private void updateCursor() {
        final String streamMessageSortOrder;
        streamMessageSortOrder = StreamMessageDao.Properties.Sort_column.columnName + " COLLATE LOCALIZED DESC";
        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), clientCode);
        if (cp == null) {
            Log.w(TAG, " updateCursor CampaignPackage null");
            return;
        }
        String selection = StreamMessageDao.Properties.Merged_campaign_id.columnName + " = ? AND "
                + StreamMessageDao.Properties.Target.columnName + " LIKE ? ";
        // The LIKE pattern wraps the target in "::" and wildcards: target "news" gives
        // "%::news::%".
        final String[] selectionArgs = new String[]{cp.getCampaignId().toString(), String.format("%%::%s::%%", target)};
        cursor = LorvatorApplication.getDb().query(streamMessageDao.getTablename(), streamMessageDao.getAllColumns(), selection, selectionArgs, null, null, streamMessageSortOrder);
    }

    /**
     * Requires the list adapter to be set already; reconfigures target and client code, requeries,
     * and shows the empty view when no rows match.
     */
    @Override
    public void configureWithRefresh(Bundle b) {
        configureUsingBundle(b);
        updateCursor();
        ResourceCursorAdapter adapter = (ResourceCursorAdapter) getListAdapter();
        adapter.changeCursor(cursor);
        if (getListAdapter().getCount() == 0) {
            if (getView() != null) {
                ViewStub stub = (ViewStub) getView().findViewById(R.id.empty_view_stub);
                if (stub != null) {
                    stub.inflate();
                }
            }
            configureEmpty();
        }
    }

    public void configureUsingBundle(Bundle b) {
        // Missing keys fall back to the "news" target and the application's outer client code.
        target = b.containsKey("com.lorvator.PARAM_TARGET") ? b.getString("com.lorvator.PARAM_TARGET") : "news";
        clientCode = b.containsKey("com.lorvator.PARAM_CLIENT_CODE") ? b.getString("com.lorvator.PARAM_CLIENT_CODE") : LorvatorApplication.getInstance().getOuterClientCode();
        Log.v(TAG, "clientCode = " + clientCode);
        Log.v(TAG, "target = " + target);
    }

    /**
     * Needs layoutHelper from onCreateView; the helper also receives the page and the fragment
     * arguments.
     */
    public void configureWithPage(final AvailablePage page) {
        target = page.getMediaFilter();
        clientCode = page.getClientCode();
        this.page = page;
        layoutHelper.setPage(page);
        layoutHelper.setArguments(getArguments());
        Log.v(TAG, "clientCode = " + clientCode);
        Log.v(TAG, "target = " + target);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the HUD so it does not outlive the visible fragment when a request is still
        // pending.
        if (LifeCycleUtils.isFragmentValid(this)) SVProgressHUD.dismiss(getActivity());
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        // Unregistering before layoutHelper is cleared keeps the receiver from running after
        // teardown.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        layoutHelper = null;
        // Closes the cursor the adapter is currently bound to.
        if (cursor != null) cursor.close();
        super.onDestroy();
    }

    /**
     * Reads "subTypeFilter" from the page's request query parameters. A missing map or key leaves
     * the empty string, which like a whitespace-only value becomes null; "video" is kept as
     * "video", and a null map value stays null.
     */
    private void parseSubTypeFilters(AvailablePage page) {
        String subFilters = "";
        Map<String, Object> subTypeFilterMap = (Map<String, Object>) page.getComponentDataObject("request", "queryParams");
        if (subTypeFilterMap != null && subTypeFilterMap.containsKey("subTypeFilter"))
            subFilters = (String) subTypeFilterMap.get("subTypeFilter");
        if (subFilters != null && subFilters.trim().length() == 0)
            subTypeFilter = null;
        else subTypeFilter = subFilters;
    }

    private void loadStreamMessages() {
        //we must reflect changes in user status immediately
        String fbToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getFacebookToken();
        // Facebook is treated as enabled whenever the current user has a non-empty token.
        boolean fbEnabled = !(TextUtils.isEmpty(fbToken));

        if (LifeCycleUtils.isFragmentValid(this))
        SVProgressHUD.showInView(getActivity(), "Loading messages", true);

        // The response is delivered to requestListener, which saves it and triggers the
        // media-update broadcast.
        RetrofitHelperInternal.requestStreamMessaging(requestListener, fbEnabled, subTypeFilter);

        Handler handler = new Handler(Looper.getMainLooper());

        // dismiss the progress bar even if the request has not finished yet
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The fragment may be gone by the time the timer fires, so validity is checked
                // when it runs, not when it is posted.
                Activity act = getActivity();
                if (LifeCycleUtils.isFragmentValid(StreamMessagingListFragment.this)) SVProgressHUD.dismiss(act);
            }
        }, TIME_FOR_DISMISS_PROGRESS_BAR);
    }

    /**
     * A body-less response (for example a non-success status) is routed into onFailure, so both
     * error paths show the retry snackbar and the empty view.
     */
    private Callback<StreamMessagingResponse> requestListener = new Callback<StreamMessagingResponse>() {

        @Override
        public void onResponse(Call<StreamMessagingResponse> call, Response<StreamMessagingResponse> response) {
            Log.v(TAG, TAG + " jj onRequest Success " + String.valueOf(response.body()));

            if (response.body() != null) {
                //check whether fragment is still in the activity
                if (!LifeCycleUtils.isFragmentValid(StreamMessagingListFragment.this)) {
                    Log.w(TAG, TAG + " jj onRequest Success but fragment is unavailable ");
                    return;
                }
                Activity act = getActivity();
                // The HUD is dismissed before saving; the list itself refreshes only when the
                // broadcast reaches mMessageReceiver.
                SVProgressHUD.dismiss(act);
                StreamMessage.saveFromResponse(response.body());//save to db
                //notify stream screen to reload data from db
                final Intent intent = new Intent("com.lorvator.INTENT_UPDATE_MEDIA");
                // Sent through the application context, so it is delivered even if this fragment's
                // activity changes meanwhile.
                LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
            } else {
                String errorText = null;
                try {
                    // Reading the error body can throw; the text then stays null and the failure
                    // message carries "null".
                    errorText = response.errorBody().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onFailure(call, new RuntimeException("response errorBody " + errorText));
            }
        }

        @Override
        public void onFailure(Call<StreamMessagingResponse> call, Throwable t) {
            Log.v(TAG, TAG + " jj onRequest Failure " + t.getMessage());
            // Nothing is shown once the fragment is detached, which also covers calls forwarded
            // from onResponse.
            if (LifeCycleUtils.isFragmentValid(StreamMessagingListFragment.this)) {
                Activity act = getActivity();
                SVProgressHUD.dismiss(act);
                ActionClickListener listener = new ActionClickListener() {

                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // The retry repeats the whole load, including a fresh progress HUD and
                        // dismiss timer.
                        loadStreamMessages();
                    }
                };

                CommonUtilities.showSnackBarBadInternetConnection(getActivity(), listener);
                // The empty view is configured on failure even if the cursor already has rows; it
                // shows only when the list has none.
                configureEmpty();
            }
        }
    };

    /**
     * Opens the detail screen for a tapped row, clearing its unread indicator first.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            try {
                // The adapter returns its cursor moved to the tapped position, so the column reads
                // below refer to that row.
                Cursor c = (Cursor) getListView().getAdapter().getItem(position);


                if (messageAdapter != null) {
                    messageAdapter.hideUnreadIndicator(view, c.getString(c.getColumnIndex(StreamMessageViewBinder.PRIMARY_KEY)));
                }

                Bundle b = new Bundle();
                // Every column of the row is copied as a string keyed by its column name, so the
                // detail screen receives the full record.
                for (int i = 0; i < c.getColumnCount(); i++) {
                    b.putString(c.getColumnName(i), c.getString(i));
                }

                // The detail fragment is opened only when a MainActivity is still available.
                MainActivity act = (MainActivity) LifeCycleUtils.ensureActivity(getActivity());
                if (act != null)
                    act.selectMessageDetailedFragment(b);
            } catch (Exception e) {
                Log.e(TAG, String.format("onItemClick error %s", e.getMessage()));
                BugSenseHandler.sendException(e);
            }
        }
    }

}
