/*
 * Fragment that shows a page's child pages in a RecyclerView, with a themed search button and a
 * navbar and tabbar set up through PrimaryLayoutHelper. onCreateView reads the page argument,
 * queries its children synchronously from greenDAO for the active campaign package, and builds the
 * adapter with that list. onActivityCreated then starts ModularVideoItemLoader, whose results
 * replace the adapter data. While resumed, local broadcasts are forwarded to the layout helper,
 * and a campaign update restarts the loader. While started, EventBus events open
 * VideoDetailsActivity.
 */
package com.lorvator.client.modularpage;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.ArticleViewBinder;
import com.lorvator.client.MainActivity;
import com.lorvator.client.PrimaryLayoutHelper;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.modularpage.loader.ModularVideoItemLoader;
import com.lorvator.client.search.ISearcher;
import com.lorvator.client.search.SearcherFloatingButtonListener;
import com.lorvator.client.service.task.CampaignPackageSync;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.AvailablePageDao;
import com.lorvator.service.model.CampaignPackage;
import com.bugsense.trace.BugSenseHandler;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

public class ModularPageFragment extends Fragment
		implements LoaderManager.LoaderCallbacks<List<AvailablePage>>, SearchManager.OnDismissListener {
	
	public static final String TAG = ModularPageFragment.class.getSimpleName();
	public static final String LAYOUT_TARGET_VALUE = "inline";
	public static final String MEDIA_FILTER_KEY = "mediaFilter";
	public static final String COMPONENT_TYPE_KEY = "componentType";
	public static final String CLIENT_CODE_KEY = "clientCode";


	protected ArticleViewBinder binder;

	/**
	 * The initial list handed to the adapter in onCreateView; the loader results replace the
	 * adapter's data later.
	 */
	private List<AvailablePage> inlineBlocks;

	/**
	 * Set from the arguments in onCreateView and again in configureWithPage; used for loader
	 * arguments, detail intents and logging.
	 */
	private AvailablePage page;


	/**
	 * Forwards every received action to layoutHelper; only the campaign-update action also
	 * restarts the loader with the current page. Any exception is sent to BugSenseHandler instead
	 * of propagating.
	 */
	private BroadcastReceiver messageBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (layoutHelper != null) {
					layoutHelper.onBroadcastReceive(context, intent);
				}

				if ( intent.getAction().equals("com.lorvator.INTENT_UPDATE_CAMPAIGN")){
					Bundle args = new Bundle();
					args.putSerializable("VIDEO_PAGE_PARENT", page);
					LoaderManager lm = getActivity().getSupportLoaderManager();
					lm.restartLoader(ModularVideoItemLoader.LOADER_ID, args, ModularPageFragment.this).forceLoad();
				}
			} catch (Exception ex) {
				BugSenseHandler.sendException(ex);
			}
		}
	};
	private RecyclerView videoStreamRecyclerView;
	private VideoInlineContainerRecyclerAdapter videoInlineContainerRecyclerAdapter;
	private PrimaryLayoutHelper layoutHelper;
	private View rootView;
	private FloatingActionButton floatActionBtn;
	private ThemeManager themeManager;



	/**
	 * Retaining the instance keeps fields such as page and themeManager across configuration
	 * changes while the view is rebuilt.
	 */
	public ModularPageFragment() {
		setRetainInstance(true);
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the dismiss listener stops onDismiss from reaching into this fragment after its
		// views are gone.
		unconfigureSearch();
	}

	private void configureSearch() {
		Activity activity = this.getActivity();
		if ( activity != null ) {
			SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
			searchManager.setOnDismissListener(this);
		}
	}

	private void unconfigureSearch() {
		Activity activity = this.getActivity();
		if ( activity != null ) {
			SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
			searchManager.setOnDismissListener(null);
		}
	}

	
	/**
	 * Shows the search button again when the system search UI closes; this depends on onCreateView
	 * having assigned floatActionBtn.
	 */
	@Override
	public void onDismiss() {

		Log.v(TAG, TAG + "jj onDismiss floatActionBtn visible");
		floatActionBtn.setVisibility(View.VISIBLE);
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires the "com.lorvator.PARAM_PAGE" argument. A null page leaves the inline list
		// empty.
		page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");

		View mModularLayout = inflater.inflate(R.layout.fragment_modular_page, container, false);
		rootView = mModularLayout;
		rootView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScreenBackgroundColor"));

		// This must run after page is assigned above, because findModularInlines reads it.
		inlineBlocks = findModularInlines();
		
		
		
		floatActionBtn = (FloatingActionButton) rootView.findViewById(R.id.search_fab);
		// The host activity must implement ISearcher, or this cast throws ClassCastException.
		SearcherFloatingButtonListener searchClickListener = new SearcherFloatingButtonListener((ISearcher)getActivity(), floatActionBtn );
		floatActionBtn.setOnClickListener(searchClickListener);
		// Both calls depend on floatActionBtn being assigned first; stylingSearch sets its colours
		// directly.
		configureSearch();
		stylingSearch();
		

		
		// The host must be a MainActivity for this cast to succeed.
		layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity) getActivity()).
				setEnableNavbar(true).setEnableTabbar(true);
		
		layoutHelper.setPage(page);
		layoutHelper.configureNavbar();
		layoutHelper.configureTabbar();
		
		
		/*
		 * Main Modular container.
		 */
		videoStreamRecyclerView = (RecyclerView) mModularLayout.findViewById(R.id.modular_container_rv);
		RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
		

		videoStreamRecyclerView.setHasFixedSize(true);
		videoStreamRecyclerView.setHasFixedSize(true);
		// Keeps up to 20 off-screen item views cached before they go back to the shared pool.
		videoStreamRecyclerView.setItemViewCacheSize(20);
		videoStreamRecyclerView.setDrawingCacheEnabled(true);

		final int DEFAULT_DIMENSIONS = 1024 * 1024 * 1;
		videoStreamRecyclerView.setDrawingCacheQuality(DEFAULT_DIMENSIONS);
		
		videoStreamRecyclerView.setLayoutManager(lm);




		// The adapter starts with the synchronously queried list; onLoadFinished later swaps in
		// the loader's results.
		videoInlineContainerRecyclerAdapter = new VideoInlineContainerRecyclerAdapter(getActivity(), inlineBlocks);
		videoStreamRecyclerView.setAdapter(videoInlineContainerRecyclerAdapter);


		return mModularLayout;
	}

	/**
	 * Loads themeManager lazily and falls back to the white and OrangeRed colour resources passed
	 * as the second argument to getColor.
	 */
	private void stylingSearch() {
		
		if ( themeManager == null ){
			themeManager = LorvatorApplication.getInstance().getThemeManager();
		}
		
		int rippleFabSearchBtnColor = themeManager.getColor(ThemeManager.SearchThemeKeys.SEARCH_FAB_FOREGROUND_COLOR, getResources().getColor(R.color.white));
		int backgroundTintFabSearchBtnColor = themeManager.getColor(ThemeManager.SearchThemeKeys.SEARCH_FAB_BACKGROUND_COLOR, getResources().getColor(R.color.OrangeRed));
		
		floatActionBtn.setRippleColor(rippleFabSearchBtnColor);

		ColorStateList csl = ColorStateList.valueOf(backgroundTintFabSearchBtnColor);	
		floatActionBtn.setBackgroundTintList(csl);
		
	}

	/**
	 * Returns an empty list when page is null or there is no active campaign package. Otherwise it
	 * returns the pages whose campaign package id matches the active package and whose parent id
	 * equals this page's remote id, sorted by ascending SortOrder. The two where calls are
	 * combined with AND, and the query runs on the calling thread.
	 */
	private List<AvailablePage> findModularInlines() {

		ArrayList<AvailablePage> pagesInline = new ArrayList<AvailablePage>();

		if (page != null) {
			AvailablePageDao availablePageDao = LorvatorApplication.getSession().getAvailablePageDao();
			CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
			Log.v(TAG, TAG +" jj findModularInlines cp " + cp + " must not be null to load modular");
			if (cp != null) {

				final QueryBuilder<AvailablePage> queryBuilder = availablePageDao.queryBuilder();
				queryBuilder.where(AvailablePageDao.Properties.CampaignPackageId.eq(cp.getId()));
				queryBuilder.where(AvailablePageDao.Properties.ParentId.eq(page.getRemoteId()));
				queryBuilder.orderAsc(AvailablePageDao.Properties.SortOrder);
				List<AvailablePage> modularPages = queryBuilder.list();
				pagesInline.addAll(modularPages);
			}
		}

		return pagesInline;
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// find the sought after video parent page so we can load its content items
		AvailablePage page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
		if (page != null) {
			// Attaches the DAO session to the deserialized entity so its greenDAO relations can be
			// resolved.
			page.__setDaoSession( LorvatorApplication.getSession());
			
			// This call needs layoutHelper, so it depends on onCreateView having run first.
			configureWithPage(page);
			
			
			// launch the async loader for the page's content items
			Bundle args = new Bundle();
			args.putSerializable("VIDEO_PAGE_PARENT", page);
			LoaderManager lm = getActivity().getSupportLoaderManager();
			// restartLoader discards any earlier loader with this id, and forceLoad starts loading
			// at once; the broadcast receiver uses the same id and arguments.
			lm.restartLoader(ModularVideoItemLoader.LOADER_ID, args, this).forceLoad();


		}
	}

	/**
	 * Requires a non-null availablePage and an initialised layoutHelper; it updates the field and
	 * the helper's page and arguments before deciding on the overlay.
	 */
	public void configureWithPage(AvailablePage availablePage) {
		page = availablePage;
		layoutHelper.setPage(availablePage);
		layoutHelper.setArguments(getArguments());
		layoutHelper.displayOverlayIfRequired();
		Log.v(TAG, String.format("clientCode = %s target = %s ",
				availablePage.getClientCode(), availablePage.getMediaFilter()));

	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter iff = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
		iff.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
		iff.addAction("com.lorvator.INTENT_UPDATE_CAMPAIGN");
		// Registered only between onResume and onPause, so broadcasts sent while paused are
		// missed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageBroadcastReceiver, iff);

	}

	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageBroadcastReceiver);
	}

	public void onStart() {
		super.onStart();
		// EventBus events reach the handlers below only while the fragment is started.
		EventBus.getDefault().register(this);
	}

	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * POSTING delivers on the thread that posts the event, so startActivity runs on that thread.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(ArticlePackage articlePackage) {
		showDetailsVideo(articlePackage);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(Bundle articleAvailablePackageBundle) {
		showDetailsVideo(articleAvailablePackageBundle);

	}

	/**
	 * Uses the fragment's own page, and passes a null id when no package is given.
	 */
	private void showDetailsVideo(ArticlePackage articlePackage) {
		startActivity(new Intent(getActivity(), VideoDetailsActivity.class)
				.putExtra("com.lorvator.PARAM_PAGE", page)
				.putExtra("ArticlePackage_ID", articlePackage != null ? articlePackage.getId() : null));
	}

	/**
	 * A serialized ArticlePackage is preferred over an id lookup; with neither key present, the id
	 * extra is null. The page extra comes from the bundle, not from the fragment's field.
	 */
	private void showDetailsVideo(Bundle articleAvailablePackageBundle) {

		ArticlePackage articlePackage = null;

		if (articleAvailablePackageBundle.containsKey("ArticlePackage")) {
			Log.w(TAG, TAG + "warning better pass article package ids rather than object");
			articlePackage = (ArticlePackage) articleAvailablePackageBundle.getSerializable("ArticlePackage");
		} else if (articleAvailablePackageBundle.containsKey("ArticlePackage_ID")) {
			long articlePackageId = articleAvailablePackageBundle.getLong("ArticlePackage_ID");
			articlePackage = ArticlePackage.findWithId(LorvatorApplication.getSession(), articlePackageId);
		}

		startActivity(new Intent(getActivity(), VideoDetailsActivity.class)
				.putExtra("com.lorvator.PARAM_PAGE", articleAvailablePackageBundle.getSerializable("com.lorvator.PARAM_PAGE"))
				.putExtra("ArticlePackage_ID", articlePackage != null ? articlePackage.getId() : null));
	}

	/**
	 * The page argument only gates the call; a full CampaignPackageSync download is queued
	 * regardless of which page it is.
	 */
	public void remoteUpdate(AvailablePage page) {
		if (page != null) {
			CampaignPackageSync task = new CampaignPackageSync();
			SoiDataSyncManager.getInstance().enqueueDownload(task);
		}
	}

	/**
	 * Applies the page's no-content text, rendered as HTML and themed, to the android.R.id.empty
	 * view. It requires page to be non-null and does nothing when the view is missing or the text
	 * is empty.
	 */
	private void configureEmpty() {

		final View empty = rootView.findViewById(android.R.id.empty);

		TextView empty_view = (TextView) empty;
		String info = page.getStreamNoContentText();
		if (empty_view != null && !TextUtils.isEmpty(info)) {
			empty_view.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentBackgroundColor"));
			empty_view.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentTextColor"));
			empty_view.setText(Html.fromHtml(info));
		}
	}

	/**
	 * Returns null for any id other than ModularVideoItemLoader.LOADER_ID.
	 */
	@Override
	public Loader<List<AvailablePage>> onCreateLoader(int id, Bundle args) {
		Loader<List<AvailablePage>> loader = null;
		if (id == ModularVideoItemLoader.LOADER_ID) {
			loader = new ModularVideoItemLoader(getActivity(), args);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<AvailablePage>> loader, List<AvailablePage> data) {
		// The log line dereferences page, so a finished load with a null page throws here.
		Log.v(TAG, TAG + " jj loader finished with modular " + data + " for page id " +  page.getRemoteId());
		if (loader.getId() == ModularVideoItemLoader.LOADER_ID) {
			videoInlineContainerRecyclerAdapter.setData(data);
		}
	}

	/**
	 * Nothing is cleared here, so the adapter keeps showing the last data it received.
	 */
	@Override
	public void onLoaderReset(Loader<List<AvailablePage>> loader) {
		Log.w(TAG, "VideoStreamFragment.onLoaderReset");
	}
}
