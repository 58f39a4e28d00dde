/*
 * Shows the schedule entries of one campaign package as a list, filtered by a target plus the
 * selected day and stage sub-pages, and lets the user bookmark entries into their schedule.
 * onActivityCreated reads the page argument and derives the target, client code, order and first
 * day and stage through configureWithPage, then updateScheduleList starts a greenDAO query on a
 * background loader. onLoadFinished hands the resulting lazy list to the adapter and keeps it in a
 * field, which the row and bookmark click handlers index by list position. The day and stage bars
 * call back selectPage, which swaps one sub-page, resets the loader and reloads. Each bookmark tap
 * adds or deletes a local MySchedule row, queues a MyScheduleSync task for the server and reloads
 * the list.
 */
package com.lorvator.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.MyScheduleSync;
import com.lorvator.client.view.ComponentSelectionBarView;
import com.lorvator.client.view.DayBarView;
import com.lorvator.client.view.StageBarFlatView;
import com.lorvator.client.view.utils.ViewHolderHelper;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.MySchedule;
import com.lorvator.service.model.util.GsonNumericUtil;
import com.bugsense.trace.BugSenseHandler;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Serves as its own loader callbacks and as the page selector the day and stage bars call back, so
 * both a bar selection and a finished query land in this class.
 */
public class ScheduleListFragment extends ListFragment implements LorvatorPrimaryView, ComponentSelectionBarView.LorvatorPageSelectorProtocol, LoaderManager.LoaderCallbacks<LazyList<ArticlePackage>> {
	
    private static final String TAG = ScheduleListFragment.class.getSimpleName();
    public Boolean DEBUG = false;

    /**
     * Latest loader result, shared with the adapter; both click handlers look up rows in it by
     * position. Null until the first load finishes, closed when replaced and in onDestroy.
     */
    private LazyList<ArticlePackage> articlePackageLazyList;
    private View rootView; // inflated view to hold most components on this layout
    private PrimaryLayoutHelper layoutHelper; // helper that configures the navbar, tabbar and overlay of this layout
    private String target; // inner type filter selector
    private String clientCode; // concrete client code of the campaign package to show data for
    /**
     * Set only by configureWithPage; onActivityCreated has a local of the same name, so the field
     * stays null when the arguments carry no page.
     */
    private AvailablePage page;
    /**
     * Set on resume and cleared on pause after the session-time metric is sent, so each resume
     * reports at most once.
     */
    protected Date sessionTimeStartTimestamp;

    private StageBarFlatView stagebar;
	private DayBarView daybar;
	/**
	 * The selected stage and day sub-pages; both must be non-null before updateScheduleList starts
	 * a load, and new MySchedule rows record them.
	 */
	private AvailablePage subPageStage;
	private AvailablePage subPageDay;

	protected ArticleViewBinder binder;

	private boolean isAscOrder;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

        // Created here, before onActivityCreated, because configureWithPage calls setPage and
        // setArguments on it.
        layoutHelper = new PrimaryLayoutHelper(rootView, getParentActivity()).setEnableNavbar(true).setEnableTabbar(true);
        
        // Looked up once here; onActivityCreated configures each bar and then shows or hides it.
        daybar = (DayBarView) rootView.findViewById(R.id.daybar);
        stagebar = (StageBarFlatView) rootView.findViewById(R.id.stagebar);
        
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
     * Applies the theme colours and the page's no-content text, rendered as HTML, to the empty
     * view, and leaves it unstyled when the view is absent or the text is empty. It reads the page
     * field, so it runs after configureWithPage.
     */
    private void configureEmpty() {
        TextView textView = (TextView) rootView.findViewById(android.R.id.empty);

        final String content = page.getStreamNoContentText();

        if (textView != null && !TextUtils.isEmpty(content)) {

            textView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentBackgroundColor"));
            textView.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentTextColor"));
            textView.setText(Html.fromHtml(content));
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AvailablePage page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        Map<String, Object> mMapComponentConfig = null;
        
        if (page != null) {
        	page.__setDaoSession(LorvatorApplication.getSession());
            
        	// Component settings live under the "schedule" key; without that key the map stays
        	// null and every setting read from it falls back to false.
        	Map<String, Object> componentDataMap = page.getComponentDataMap();

        	if (componentDataMap != null && componentDataMap.containsKey("schedule")) {
                mMapComponentConfig = (Map<String, Object>) componentDataMap.get("schedule");
            }

        	// True only when "scheduleEventOrder" exists, is non-null and is not "desc". For
        	// example, "asc" gives ascending, while "desc" or a missing key gives descending.
        	isAscOrder = mMapComponentConfig != null && mMapComponentConfig.containsKey("scheduleEventOrder") && mMapComponentConfig.get("scheduleEventOrder") != null && !mMapComponentConfig.get("scheduleEventOrder").equals("desc");
            configureWithPage(page);
            
            // reset the loader
            Loader loader = getActivity().getSupportLoaderManager().getLoader(ScheduleListLoader.LOADER_ID);
            if (loader != null) {
            	loader.reset();
            }
            
            // restart the loader
            updateScheduleList();
        }

        LorvatorApplication.trackBreadcrumb(ScheduleListFragment.class.getSimpleName() + ":onActivityCreated() " + (page != null ? page.getRemoteId() : "null page" ));

        if (page != null && daybar != null) {
        	// The single-page setup runs first; the day pages list is attached further down once
        	// the display flags are known.
        	daybar.configureWithPage(page);
        }
        
        updateScheduleList();

        // The three theme keys pick the colours the binder uses for the event title, the day and
        // time text and the row background.
        binder = new EventViewBinder(getActivity())
                .setThemeMainTextColorKey("streamScheduleEventTitleTextColor")
                .setThemeTextDateColorKey("streamScheduleDayTimeTextColor")
                .setThemeBackgroundPostKey("barScheduleEventBackgroundColor");

        final ScheduleListAdapter adapter = new ScheduleListAdapter(LorvatorApplication.getInstance(), binder, page, getActivity());
        // Toggles the bookmark of the tapped row. It then sends the change to the server and
        // redraws the checkbox from the reloaded list.
        adapter.setBookmarkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
				final MyScheduleSync task = new MyScheduleSync();
				task.setClientCode(LorvatorApplication.getInstance().getOuterClientCode());
				
				// The clicked view is the checkbox or its container inside a row;
				// getPositionForView maps it to the row index, which matches
				// articlePackageLazyList because the adapter shows that same list.
				int position = getListView().getPositionForView(view);
				final ArticlePackage articlePackage = articlePackageLazyList.get(position);
				
				task.setReqId(articlePackage.getRemotePrimaryKey());
				task.setReqAbFbUserToken(lorvatorUser.getUserToken());
				task.setReqAbCampaignToken(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken());
				
				// True when the entry is already bookmarked: the link is cleared, the MySchedule
				// row deleted, the package saved and "delete" sent. Otherwise a new row tied to
				// the current day and stage sub-pages is inserted, marked as not yet remotely
				// updated, linked and "add" sent.
				boolean newCheckState = articlePackage.getMySchedule() != null;
				if (newCheckState) {
					MySchedule tempMySchedule = articlePackage.getMySchedule();
					articlePackage.setMySchedule(null);
					tempMySchedule.delete();
					articlePackage.update();
					task.setReqAction("delete");
				} else {
					MySchedule mySchedule = new MySchedule();
					mySchedule.setDayPage(subPageDay);
					mySchedule.setStagePage(subPageStage);
					mySchedule.setRemoteUpdated(false);
					LorvatorApplication.getSession().insert(mySchedule);
					articlePackage.setMySchedule(mySchedule);
					articlePackage.update();
					task.setReqAction("add");
				}
				
				// The task is queued, not run here, so the local database change is visible at
				// once while the server request follows later.
				SoiDataSyncManager.getInstance().enqueueDownload(task);
				if (getListAdapter() != null)
					updateScheduleList();
				
			}
		});
		
        setListAdapter(adapter);

        updateScheduleList();

        // Both actions reach mMessageReceiver until onDestroy unregisters it.
        final IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        getListView().setOnItemClickListener(new DrawerItemClickListener());
        configureEmpty();

        rootView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBackgroundColor"));

        // The divider uses the background colour and a margin-sized height, so rows look separated
        // by gaps rather than by lines.
        ColorDrawable streamlistDividerColorDrawable = new ColorDrawable(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBackgroundColor"));
        getListView().setDivider(streamlistDividerColorDrawable);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ab_margin_primary));

        layoutHelper.configureNavbar();
        layoutHelper.displayOverlayIfRequired();
                
        // set daybar/stagebar displaying based on componentConfig
		boolean scheduleDisplayDay = mMapComponentConfig != null && mMapComponentConfig.containsKey("displayDay") && GsonNumericUtil.parseNumberValueInt(mMapComponentConfig.get("displayDay")) == 1;
        boolean scheduleDisplayStage = mMapComponentConfig != null && mMapComponentConfig.containsKey("displayStage") && GsonNumericUtil.parseNumberValueInt(mMapComponentConfig.get("displayStage")) == 1;
        
        List<AvailablePage> availableDayPages = page.days();
		// The bar is shown when there are day pages and either the flag is set or there is more
		// than one. For example, a single day with the flag off hides the bar, and two days show
		// it either way.
		if (availableDayPages != null && !availableDayPages.isEmpty() && (scheduleDisplayDay || availableDayPages.size() > 1)) {
			daybar.configureWithPages(availableDayPages, this);
			daybar.bindToModel();
			daybar.getTitleView().setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("barScheduleDayTextColor"));
			daybar.setVisibility(View.VISIBLE);
		} else {
			daybar.setVisibility(View.GONE);
		}
		
		List<AvailablePage> availableStagePages = page.stages();
		if (availableStagePages != null && !availableStagePages.isEmpty() && (scheduleDisplayStage || availableStagePages.size() > 1)) {
			stagebar.configureWithPages(availableStagePages, this);
			stagebar.bindToModel();
			stagebar.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("barScheduleStageBackgroundColor"));
			stagebar.setVisibility(View.VISIBLE);
		} else {
			stagebar.setVisibility(View.GONE);
		}
		
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Sends a page-view metric with the page's remote id, or null when no page was configured.
        MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_VIEW, (page != null ? page.getRemoteId() : null), null));
        sessionTimeStartTimestamp = new Date();

        if (layoutHelper != null) {
            layoutHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (sessionTimeStartTimestamp != null) {
            // Elapsed milliseconds converted to seconds, e.g. 90500 ms gives 90.5.
            double delta = ((double) ((new Date().getTime()) - sessionTimeStartTimestamp.getTime())) / 1000.0;
            MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_SESSION_TIME, (page != null ? page.getRemoteId() : null), delta));
            sessionTimeStartTimestamp = null;
        }
    }
    
    private void updateScheduleList() {

		// Loads only when a campaign package exists for clientCode and both sub-pages are set;
		// otherwise nothing starts and the list keeps its previous contents.
		CampaignPackage campaignPackage = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), clientCode);

		if (campaignPackage != null && getSubPageDay() != null && getSubPageStage() != null) {        	
        	
        	// The loader reads these values once in its constructor, so a change of filter needs a
        	// restarted loader, not just a new bundle.
        	Bundle args = new Bundle();
        	args.putString(ScheduleListLoader.CLIENT_CODE, clientCode);    
        	args.putBoolean(ScheduleListLoader.IS_ORDER_ASC, isAscOrder);
            args.putString(ScheduleListLoader.TARGET, target);
            args.putString(ScheduleListLoader.SUB_PAGE_STAGE_MEDIA_FILTER, getSubPageStage().getMediaFilter());
            args.putString(ScheduleListLoader.SUB_PAGE_DAY_MEDIA_FILTER, getSubPageDay().getMediaFilter());
            
            // init and start loader to make db request
	        LoaderManager lm = getActivity().getSupportLoaderManager();
	        Loader<Object> loader = lm.getLoader(ScheduleListLoader.LOADER_ID);
	        // initLoader returns an existing loader and ignores the new args, so a loader reset by
	        // a caller is restarted with them instead. forceLoad is needed because AsyncTaskLoader
	        // does not start a load on its own.
	        if (loader != null && loader.isReset()) {
	        	lm.restartLoader(ScheduleListLoader.LOADER_ID, args, this).forceLoad();
	        } else {
	        	lm.initLoader(ScheduleListLoader.LOADER_ID, args, this).forceLoad();
	        }
        }
        
    }

    @Override
    public void configureWithRefresh(Bundle b) {
    	configureUsingBundle(b);
    	// A reset loader is restarted with the new target and client code.
    	Loader<?> loader = getActivity().getSupportLoaderManager().getLoader(ScheduleListLoader.LOADER_ID);
    	if (loader != null) {
    		loader.reset();
    	}
    	updateScheduleList();
    }

    /**
     * Unlike configureWithPage, it leaves the page and sub-pages as they are, so the next load
     * still filters by the current day and stage.
     */
    public void configureUsingBundle(Bundle b) {
        target = b.containsKey("com.lorvator.PARAM_TARGET") ? b.getString("com.lorvator.PARAM_TARGET") : "news"; // if not defined, go to default target
        clientCode = b.containsKey("com.lorvator.PARAM_CLIENT_CODE") ? b.getString("com.lorvator.PARAM_CLIENT_CODE") : LorvatorApplication.getInstance().getOuterClientCode(); // if not defined, go to the outer client code

        Log.v(TAG, "clientCode = " + clientCode);
        Log.v(TAG, "target = " + target);
    }
    
    /**
     * Needs layoutHelper from onCreateView. It starts on the first day and first stage, either of
     * which may be null, and in that case updateScheduleList loads nothing.
     */
    public void configureWithPage(final AvailablePage page) {
    	target = page.getMediaFilter();
        clientCode = page.getClientCode() != null ? page.getClientCode() : LorvatorApplication.getInstance().getOuterClientCode(); // if not defined, go to the outer client code
        this.page =  page;
        
        layoutHelper.setPage(this.page);
        layoutHelper.setArguments(getArguments());
        
        // set subpages
        setSubPageDay(page.firstDay());
        setSubPageStage(page.firstStage());
        
        
        Log.v(TAG, "clientCode = " + clientCode);
        Log.v(TAG, "target = " + target);
        Log.v(TAG, "subPageDay = " + (getSubPageDay() != null ? getSubPageDay().getMenuTitle() : "empty"));
        Log.v(TAG, "subPageStage = " + (getSubPageStage() != null ? getSubPageStage().getMenuTitle() : "empty"));
    }

	public AvailablePage getSubPageDay() {
		return subPageDay;
	}

	public void setSubPageDay(AvailablePage subPageDay) {
		this.subPageDay = subPageDay;
	}

	public AvailablePage getSubPageStage() {
		return subPageStage;
	}

	public void setSubPageStage(AvailablePage subPageStage) {
		this.subPageStage = subPageStage;
	}

	/**
	 * The receiver is unregistered first so no broadcast reaches the fragment after layoutHelper
	 * is cleared; closing the lazy list releases its cursor.
	 */
	@Override
	public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        
        // unregister broadcast news receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        layoutHelper = null;
		super.onDestroy();
		
        if (articlePackageLazyList != null) {
        	articlePackageLazyList.close();
        }
	}

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i(TAG, "finalize");
    }

	/**
	 * Passes every broadcast to the layout helper, and reloads the list only for the
	 * campaign-update action once an adapter is set.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLayoutHelper() != null) {
            	getLayoutHelper().onBroadcastReceive(context, intent);
            }

            if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_CAMPAIGN") && getListAdapter() != null) {
            	updateScheduleList();
            }
        }
    };

	@Override
	public void selectPage(AvailablePage page) {

		// The sub-page's menu layout decides which filter it replaces; any other layout changes
		// neither, but the list is still reloaded.
		if(page.getMenuLayout().equals("scheduleStage")){
			subPageStage  = page;
		} else if(page.getMenuLayout().equals("scheduleDay")) {
			subPageDay = page;
		}
		
		Loader<?> loader = getActivity().getSupportLoaderManager().getLoader(ScheduleListLoader.LOADER_ID);
		// Resetting makes updateScheduleList restart the loader with the new sub-page filters. No
		// loader exists yet when a sub-page was missing before.
		if (loader != null) {
			loader.reset();
		}
		
		updateScheduleList();
	}

	/**
	 * Runs the schedule query off the main thread with the filters copied from the bundle at
	 * construction.
	 */
	static class ScheduleListLoader extends AsyncTaskLoader<LazyList<ArticlePackage>> {

		public static final String CLIENT_CODE = "clientCode";
		public static final String IS_ORDER_ASC = "IS_ORDER_ASC";
		public static final String SUB_PAGE_STAGE_MEDIA_FILTER = "subPageStageMediaFilter";
		public static final String SUB_PAGE_DAY_MEDIA_FILTER = "subPageDayMediaFilter";
		public static final String TARGET = "target";
        public static final String TAG = ScheduleListLoader.class.getSimpleName();
        /**
         * Derived from the class name, so every fragment instance uses the same ID within the
         * activity's loader manager.
         */
        public static final int LOADER_ID = TAG.hashCode();
        private ArticlePackageDao articlePackageDao;
		private String subPageStageMediaFilter;
        private String subPageDayMediaFilter;
        private Object target;
        private final boolean isAsc;
        private String clientCode;

        public ScheduleListLoader(Context context, Bundle bundle) {
            super(context);
            articlePackageDao = LorvatorApplication.getSession().getArticlePackageDao();

            clientCode = bundle.getString(CLIENT_CODE);
            target = bundle.getString(TARGET);
            isAsc = bundle.getBoolean(IS_ORDER_ASC);
            subPageStageMediaFilter = bundle.getString(SUB_PAGE_STAGE_MEDIA_FILTER);
            subPageDayMediaFilter = bundle.getString(SUB_PAGE_DAY_MEDIA_FILTER);
        }

        @Override
        public LazyList<ArticlePackage> loadInBackground() {
			CampaignPackage campaignPackageTest = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), clientCode);
        	QueryBuilder<ArticlePackage> qb = articlePackageDao.queryBuilder();
            
            if (campaignPackageTest != null) { // just double check
            	qb.where(ArticlePackageDao.Properties.CampaignPackageId.eq(campaignPackageTest.getId()));
                // Each "%%" becomes a literal "%", giving patterns such as "%::X::%". A row passes
                // only when its target contains the target, stage and day filters each wrapped in
                // "::".
                qb.where(ArticlePackageDao.Properties.Target.like(String.format("%%::%s::%%", target)));
                qb.where(ArticlePackageDao.Properties.Target.like(String.format("%%::%s::%%", subPageStageMediaFilter)));
                qb.where(ArticlePackageDao.Properties.Target.like(String.format("%%::%s::%%", subPageDayMediaFilter)));
                String direction = isAsc ? "ASC" : "DESC";
				// Sorts by posted time and then by sort order, both in the same direction, using
				// Android's locale-aware SQLite collation.
				qb.orderCustom(ArticlePackageDao.Properties.MetaTimePosted, "COLLATE LOCALIZED " + direction);
                qb.orderCustom(ArticlePackageDao.Properties.SortOrder, "COLLATE LOCALIZED " + direction);
            }
            // Entities are read from the cursor on access. The list stays open until the next
            // result replaces it or onDestroy closes it.
            return qb.listLazy();
        }
    }

    @Override
    public Loader<LazyList<ArticlePackage>> onCreateLoader(int id, Bundle args) {
    	// Returns null for any other ID; this fragment only requests LOADER_ID.
    	Loader<LazyList<ArticlePackage>> loader = null;
    	if (id == ScheduleListLoader.LOADER_ID) {
    		loader = new ScheduleListLoader(LorvatorApplication.getInstance().getApplicationContext(), args);
    	}
    	return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<LazyList<ArticlePackage>> loader, LazyList<ArticlePackage> result) {
        // A load started before setListAdapter can finish with no adapter set, so one is built
        // here.
        if (loader.getId() == ScheduleListLoader.LOADER_ID) {
            ScheduleListAdapter adapter = (ScheduleListAdapter) getListAdapter();
            if (adapter == null) {
	            adapter = new ScheduleListAdapter(LorvatorApplication.getInstance(), binder, page, getActivity());
	            setListAdapter(adapter);
            }
			// Kept so the click listeners index the same data the adapter shows. The list it
			// replaces is closed, which releases its cursor.
			LazyList<ArticlePackage> previous = articlePackageLazyList;
			articlePackageLazyList = result;
            adapter.swapItems(result);
            if (previous != null && previous != result) {
            	previous.close();
            }
        }
    }

    /**
     * Leaves the adapter and articlePackageLazyList untouched; callers reset just before a
     * restart, and the next result replaces the list and closes the old one.
     */
    @Override
    public void onLoaderReset(Loader<LazyList<ArticlePackage>> loader) {
    }

	/**
	 * Opens the tapped entry's post link through MainActivity. Any failure, such as a tap before
	 * the first load, is logged and reported to BugSense rather than thrown.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        
		@Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	
			try {
                final ArticlePackage ap = articlePackageLazyList.get(position);
               
                ((MainActivity) getActivity()).selectPrimaryFragmentUrl(page, ap.getPostLinkValue(), ap.getPostLinkType(), false, false);
            } catch(Exception e) {
                Log.e(TAG, String.format("onItemClick error %s", e.getMessage()), e);
                BugSenseHandler.sendException(e);
            }
        }
    }
	
	/**
	 * Displays the list handed over by swapItems and sends clicks on both bookmark views to a
	 * single listener set by the fragment.
	 */
	private static class ScheduleListAdapter extends BaseAdapter implements View.OnClickListener {

        private final LayoutInflater layoutInflater;
        private final ArticleViewBinder binder;
        /**
         * Starts empty so getCount returns 0 before the first load.
         */
        private List<ArticlePackage> items = new ArrayList<ArticlePackage>();
		private Activity activity;
		private AvailablePage availablePage;
		private Drawable btnBookmarkDrawable;
		private int detailSocialIconColor;
		private View.OnClickListener bookmarkClickListener;

		public ScheduleListAdapter(Context context, ArticleViewBinder binder, AvailablePage page, FragmentActivity activity) {
            this.layoutInflater = LayoutInflater.from(context);
            this.binder = binder;
            this.availablePage = page;
            this.activity = activity;
            
            // Read once per adapter; every row's bookmark icon is tinted with this colour.
            detailSocialIconColor = LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBioButtonTextColor");
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ArticlePackage getItem(int position) {
            return items.get(position);
        }
        
        /**
         * Keeps the given list itself rather than a copy; the fragment owns it and closes it, so
         * the adapter must not use a list after it is replaced.
         */
        public void swapItems(List<ArticlePackage> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates a new one without a parent
            // otherwise.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.schedule_list_item, null);
            }
            
            LinearLayout ll = ViewHolderHelper.get(view, R.id.check_bookmark_ll);
            // Both the container and the checkbox forward to onClick, so a tap on either toggles
            // the bookmark.
            ll.setOnClickListener(this);
            
            CheckBox btnBookmark = ViewHolderHelper.get(view, R.id.buttonBookmark);
            btnBookmark.setOnClickListener(this);
            btnBookmark.setTag(position);

			// A fresh drawable is fetched and tinted for every bind, so each row gets its own
			// tinted icon; the field only holds the latest one.
			btnBookmarkDrawable = activity.getResources().getDrawable(R.drawable.selector_favorites_states);
			btnBookmarkDrawable.setColorFilter(detailSocialIconColor, PorterDuff.Mode.SRC_IN);
			btnBookmark.setButtonDrawable(btnBookmarkDrawable);

			ArticlePackage item = getItem(position);
			// Uses the same MySchedule presence test as the bookmark listener, so the checkbox
			// shows what a tap will undo.
			boolean isChecked = item.getMySchedule() != null; 
            btnBookmark.setChecked(isChecked);
            
            // The binder fills in the remaining fields and returns the view shown for this
            // position.
            return binder.getView(position, view, null, getItem(position), availablePage , (MainActivity) activity);
        }

		@Override
		public void onClick(View view) {
			// Clicks are ignored until setBookmarkClickListener has been called.
			if (bookmarkClickListener != null) {
				bookmarkClickListener.onClick(view);
			}
		}

		public void setBookmarkClickListener(View.OnClickListener bookmarkClickListener) {
			this.bookmarkClickListener = bookmarkClickListener;
		}

    }

}
