/*
 * Lists the bookmarked schedule items of a campaign one calendar day at a time, with a date bar
 * for switching days and a button on each row to remove the bookmark. onActivityCreated reads the
 * page from the arguments, builds the list of bookmarked days, selects the first one, hands the
 * days to the date bar with this fragment as selector, then queries that day's items into the
 * shared cursor and attaches an adapter over it. Choosing a day, a campaign-update broadcast, a
 * refresh bundle or removing a row all re-run updateCursor and swap the new cursor into the
 * adapter. The layout helper and date bar must exist from onCreateView before any of this runs.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.MyScheduleSync;
import com.lorvator.client.view.DateBarView;
import com.lorvator.client.view.ItemSelectionBarView;
import com.lorvator.client.view.alphabeticlist.AlphabeticListView;
import com.lorvator.client.view.alphabeticlist.SectionIndexerImpl;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.DaoSession;
import com.lorvator.service.model.MySchedule;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * As the date bar's item selector, this fragment receives the day the user picks through
 * selectPage.
 */
public class MyScheduleListFragment extends ListFragment implements LorvatorPrimaryView, ItemSelectionBarView.ItemSelectorProtocol {
    private static final String TAG = MyScheduleListFragment.class.getSimpleName();

    // layout
    private PrimaryLayoutHelper layoutHelper;
    private DateBarView daybar;

    /**
     * Chosen by configureWithPage or configureUsingBundle; updateCursor resolves it to the
     * campaign package whose items are queried.
     */
    private String clientCode;
    private String target;

    /**
     * Assigned only in configureWithPage, so until then the page-view and session-time metrics
     * carry a null remote id.
     */
    private AvailablePage page;
    protected EventViewBinder binder;
    /**
     * Set when the fragment resumes and cleared after onPause reports the elapsed time, so each
     * visible period is reported once.
     */
    protected Date sessionTimeStartTimestamp;
    private ArticlePackageDao articlePackageDao;
    private DaoSession daoSession;
    /**
     * Current query result shared with the list adapter; updateCursor replaces it, and the
     * adapter's changeCursor closes the one it held before.
     */
    private Cursor cursor;
    /**
     * Midnight, in the configured time zone, of the day being shown; null when there are no
     * bookmarks, which hides the date bar.
     */
    private Date subPageDay;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myschedule, container, false);
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity) getActivity())
                .setEnableNavbar(true)
                .setEnableTabbar(true);
        daybar = (DateBarView) rootView.findViewById(R.id.daybar);
        return rootView;
    }

    private MainActivity getParentActivity() {
        return (MainActivity) getActivity();
    }

    public PrimaryLayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    public void setLayoutHelper(PrimaryLayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    /**
     * Puts the page's no-content HTML into the list's empty view; it reads the page field, so it
     * must run after configureWithPage.
     */
    private void configureEmpty() {
        TextView text = (TextView) getView().findViewById(android.R.id.empty);
        String info = page.getStreamNoContentText();
        if (text != null && !TextUtils.isEmpty(info)) {
            ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
            Integer streamNoContentBackgroundColor = themeManager.getColor("streamNoContentBackgroundColor");
            Integer streamNoContentTextColor = themeManager.getColor("streamNoContentTextColor");
            // Theme colours are applied only when both are defined and differ, so the empty
            // text is not drawn in the colour of its own background.
            if (streamNoContentBackgroundColor != null && streamNoContentTextColor != null && !streamNoContentBackgroundColor.equals(streamNoContentTextColor)) {
                text.setBackgroundColor(streamNoContentBackgroundColor);
                text.setTextColor(streamNoContentTextColor);
            }
            text.setText(Html.fromHtml(info));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        daoSession = LorvatorApplication.getSession();
        articlePackageDao = daoSession.getArticlePackageDao();

        // configure
        AvailablePage page = (AvailablePage) (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            // The page arrives serialized through the arguments, so it is attached to the current
            // DAO session before anything reads its relations.
            page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage(page);

            // update
            remoteUpdate();
        }

        // init daybar
        if (page != null && daybar != null) {
            page.__setDaoSession(LorvatorApplication.getSession());
            daybar.configureWithPage(page);
        }

        // assign binder
        binder = new EventViewBinder(getActivity())
                .setThemeMainTextColorKey("streamScheduleEventTitleTextColor")
                .setThemeTextDateColorKey("streamScheduleDayTimeTextColor")
                .setThemeBackgroundPostKey("barScheduleEventBackgroundColor");

        // local broadcast
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_CAMPAIGN");

        // Registered here and unregistered in onDestroy, so broadcasts are still handled while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        getListView().setOnItemClickListener(new DrawerItemClickListener());

        // configure
        configureEmpty();
        getView().setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBackgroundColor"));
        // The divider uses the list background colour with the primary margin as its height, so
        // rows appear separated by plain gaps.
        ColorDrawable divider = new ColorDrawable(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBackgroundColor"));
        getListView().setDivider(divider);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ab_margin_primary));

        layoutHelper.configureNavbar();

        layoutHelper.displayOverlayIfRequired();

        // init value
        List<Date> dates = days();
        // Recomputes the first bookmarked day, giving the same value configureWithPage stored
        // unless bookmarks changed in between.
        subPageDay = dates != null && dates.size() > 0 ? dates.get(0) : null;

        // configure daybar
        daybar.configureWithPages(dates, this);
        daybar.bindToModel();
        daybar.getTitleView().setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("barScheduleDayTextColor"));

        // The cursor must be queried before configureAdapter, because the adapter is built over
        // the current cursor field.
        updateCursor();
        ResourceCursorAdapter resourceCursorAdapter = configureAdapter();
        setListAdapter(resourceCursorAdapter);
    }

    private void setSectionIndexer(CursorAdapter resourceCursorAdapter) {
        ListView listView = getListView();

        if (listView instanceof AlphabeticListView) {
            AlphabeticListView indexableListView = (AlphabeticListView) listView;

            indexableListView.setFastScrollEnabled(true);
            indexableListView.setSectionIndexer(new SectionIndexerImpl(getActivity(), resourceCursorAdapter, 11));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_VIEW, page != null ? page.getRemoteId() : null, null));
        sessionTimeStartTimestamp = new Date();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sessionTimeStartTimestamp != null) {
            // Elapsed milliseconds divided by 1000 give seconds as a double, e.g. 90500 ms becomes
            // 90.5.
            MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_SESSION_TIME, page != null ? page.getRemoteId() : null, (double) (new Date().getTime() - sessionTimeStartTimestamp.getTime()) / 1000));
            sessionTimeStartTimestamp = null;
        }
    }

    /**
     * Each row's entity is read from the cursor, reloaded with its relations, filled by the
     * EventViewBinder, and given the stage title and a remove button.
     */
    protected ResourceCursorAdapter configureAdapter() {
        return new ResourceCursorAdapter(getActivity(), R.layout.my_schedule_list_item, cursor) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = mInflater.inflate(R.layout.my_schedule_list_item, parent, false);

                return view;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // The cursor was queried with getAllColumns, so the entity's columns start at
                // index 0.
                ArticlePackage articlePackageS = LorvatorApplication.getSession().getArticlePackageDao().readEntity(cursor, 0);

                // Reloading by id through loadDeep brings in related entities, so getMySchedule
                // and its stage page are available below.
                final ArticlePackage articlePackage = LorvatorApplication.getSession().getArticlePackageDao().loadDeep(articlePackageS.getId());
                binder.getView(cursor.getPosition(), view, null, articlePackage, page, (MainActivity) getActivity());

                TextView stageview = (TextView) view.findViewById(R.id.stage);
                // The stage title is set only when both the schedule entry and its stage page
                // exist.
                if (stageview != null && articlePackage.getMySchedule() != null && articlePackage.getMySchedule().getStagePage() != null) {
                    stageview.setText(articlePackage.getMySchedule().getStagePage().getTitle());
                }

                ImageButton button = (ImageButton) view.findViewById(R.id.buttonBookmark);
                if (button != null) {
                    // Every listed row is already bookmarked, so the button shows a cross and only
                    // removes.
                    button.setImageResource(R.drawable.cross);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // delete myschedule
                            MySchedule bookmark = articlePackage.getMySchedule();
                            articlePackage.setMySchedule(null);
                            bookmark.delete();
                            articlePackage.update();

                            // queue sync
                            LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
                            // The removal is also queued for the server as a "delete" action keyed
                            // by the item's remote key and the user and campaign tokens.
                            MyScheduleSync task = new MyScheduleSync();
                            task.setClientCode(LorvatorApplication.getInstance().getOuterClientCode());
                            task.setReqId(articlePackage.getRemotePrimaryKey());
                            task.setReqAbFbUserToken(user.getUserToken());
                            task.setReqAbCampaignToken(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken());
                            task.setReqAction("delete");
                            SoiDataSyncManager.getInstance().enqueueDownload(task);

                            // The list is refreshed only once an adapter is attached; changeCursor
                            // swaps in the new cursor and closes the old one.
                            if (getListAdapter() != null) {
                                // update cursor
                                updateCursor();
                                ResourceCursorAdapter ca = (ResourceCursorAdapter) getListAdapter();
                                ca.changeCursor(MyScheduleListFragment.this.cursor);
                            }
                        }
                    });
                    button.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBioButtonBackgroundColor"));
                    button.setColorFilter(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBioButtonTextColor"), PorterDuff.Mode.MULTIPLY);
                }
            }
        };
    }

    private void updateCursor() {
        // Rows are ordered by posted time, with sort order breaking ties.
        String orderBy = ArticlePackageDao.Properties.MetaTimePosted.columnName + " COLLATE LOCALIZED ASC, " + ArticlePackageDao.Properties.SortOrder.columnName + " COLLATE LOCALIZED ASC";
        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), clientCode);
        // With no selected day there is nothing to query, so the cursor is dropped and the date
        // bar hidden.
        if (subPageDay == null) {
            cursor = null;
            daybar.setVisibility(View.INVISIBLE);
        } else if (cp != null) {
            Date from = subPageDay;
            // The window spans one calendar day in the configured zone, from the day's midnight
            // up to but excluding the next midnight.
            Calendar end = Calendar.getInstance(getTimeZone());
            end.setTime(from);
            end.add(Calendar.DAY_OF_MONTH, 1);
            Date to = end.getTime();
            String where = ArticlePackageDao.Properties.CampaignPackageId.columnName + " = ? AND " + ArticlePackageDao.Properties.MetaTimePosted.columnName + " >= ? AND " + ArticlePackageDao.Properties.MetaTimePosted.columnName + " < ? AND " + ArticlePackageDao.Properties.MyScheduleId.columnName + " IS NOT NULL";
            // Both bounds are passed as epoch milliseconds to compare against the stored posted
            // time.
            String[] params = {cp.getId().toString(),
                    String.format("%d", from.getTime()),
                    String.format("%d", to.getTime())};
            // The trailing limit caps each day's list at 20 rows.
            cursor = LorvatorApplication.getDb().query(articlePackageDao.getTablename(),
                    articlePackageDao.getAllColumns(), where, params,
                    null, null, orderBy, "20");

            // The date bar is shown while the selected day, or any other day, has a bookmark.
            daybar.setVisibility(cursor != null && cursor.getCount() > 0 || !days().isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void configureWithRefresh(Bundle b) {
        // change settings for the content
        configureUsingBundle(b);

        // refresh content
        updateCursor();
        ResourceCursorAdapter sca = (ResourceCursorAdapter) getListAdapter();
        sca.changeCursor(cursor);
    }

    public void configureUsingBundle(Bundle b) {
        // Falls back to "news" when the bundle has no target.
        target = b.containsKey("com.lorvator.PARAM_TARGET") ? b.getString("com.lorvator.PARAM_TARGET") : "news";
        // Falls back to the application's outer client code when none is given.
        clientCode = b.containsKey("com.lorvator.PARAM_CLIENT_CODE") ? b.getString("com.lorvator.PARAM_CLIENT_CODE") : LorvatorApplication.getInstance().getOuterClientCode();

        Log.v(TAG, "clientCode = " + clientCode);
        Log.v(TAG, "target = " + target);
    }

    public void configureWithPage(AvailablePage page) {
        this.target = page.getMediaFilter();
        this.clientCode = (page.getClientCode() != null ? page.getClientCode() : LorvatorApplication.getInstance().getOuterClientCode());
        this.page = page;

        // Uses the layout helper created in onCreateView, so this must not run before the view
        // exists.
        layoutHelper.setPage(page);
        layoutHelper.setArguments(getArguments());

        // default
        setSubPageDay(firstDay());
    }

    public void remoteUpdate() {
        // Returns early when no page is set and has no further work.
        if (page == null) {
            return;
        }
    }

    public Date getSubPageDay() {
        return subPageDay;
    }

    public void setSubPageDay(Date subPageDay) {
        this.subPageDay = subPageDay;
    }

    // Handler for received local broadcast Intents.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every received action is passed to the layout helper first.
            if (layoutHelper != null) {
                layoutHelper.onBroadcastReceive(context, intent);
            }

            // only reload once the list adapter has been instantiated
            if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_CAMPAIGN") && getListAdapter() != null) {
                updateCursor();
                ResourceCursorAdapter ca = (ResourceCursorAdapter) getListAdapter();
                ca.changeCursor(cursor);
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");

        // unregister this content as broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        layoutHelper = null;

        // The cursor is closed and cleared so no query result outlives the fragment.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        // call supers
        super.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        Log.i(TAG, "finalize");
    }

    @Override
    public void selectPage(Object page) {
        // The date bar is given the Date list from days(), so the selected object is one of those
        // dates.
        subPageDay = (Date)page;

        updateCursor();
        // Assumes the adapter from onActivityCreated is already attached.
        ResourceCursorAdapter ca = (ResourceCursorAdapter) getListAdapter();
        ca.changeCursor(cursor);
    }

    private Date firstDay() {
        List<Date> dates = days();
        return dates != null && dates.size() > 0 ? dates.get(0) : null;
    }

    private Long getTimeZoneOffset() {
        // Theme value "appTimeZone", read as a raw offset in milliseconds, defaulting to 0.
        return LorvatorApplication.getInstance().getThemeManager().getLong("appTimeZone", 0L);
    }

    /**
     * TimeZone.getAvailableIDs takes a raw millisecond offset, so an offset of 3600000 yields
     * zones at UTC+1; the first is used, falling back to Europe/London when none match.
     */
    private TimeZone getTimeZone() {
        // get all available timezones for the offset and take the first one
        Long l = getTimeZoneOffset();
        String[] ids = TimeZone.getAvailableIDs( l.intValue() );
        return TimeZone.getTimeZone( ids.length > 0 ? ids[0] : "Europe/London");
    }

    /**
     * Truncates each bookmarked item's posted time in the active campaign to midnight in the
     * configured zone; the TreeSet drops repeats and orders them, so items at 09:00 and 14:30 on
     * one day plus one the next day give two dates.
     */
    private List<Date> days() {
        List<ArticlePackage> bookmarks = ArticlePackage.findMyScheduleItems(LorvatorApplication.getSession(), LorvatorApplication.getInstance().getActiveOuterCampaignPackage());
        Iterator<ArticlePackage> iterator = bookmarks.iterator();

        List<Date> result = new ArrayList<>();
        while(iterator.hasNext()) {
            Date d = iterator.next().getMetaTimePosted();

            // The zone is resolved again for each item, so every date is truncated with the same
            // theme offset.
            Calendar cal = Calendar.getInstance( getTimeZone() );
            cal.setTime(d);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            result.add(cal.getTime());
        }

        List<Date> result1 = new ArrayList<>(new TreeSet(result));
        Collections.sort(result1);
        return result1;
    }

    /**
     * Opens the link of the tapped item; any failure while reading the row or navigating is logged
     * and the click is ignored.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            try {
                // CursorAdapter returns its cursor moved to the tapped position, so the entity is
                // read from that row.
                Cursor c = (Cursor) getListView().getAdapter().getItem(position);
                ArticlePackage ap = LorvatorApplication.getSession().getArticlePackageDao().readEntity(c, 0);
                ((MainActivity) getActivity()).selectPrimaryFragmentUrl(ap.getPostLinkValue(), ap.getPostLinkType(), false, false);
            } catch (Exception e) {
                Log.e(TAG, String.format("onItemClick error %s", e.getMessage()));
            }
        }
    }
}
