/*
 * Shows an alphabetical list of artist entries from a database query, with letter headers, a
 * fast-scroll index, a bookmark toggle on each row, and navigation when a row is tapped.
 * onCreateView must run first because it builds the layout helper that configureWithPage and
 * onActivityCreated use. onActivityCreated reads the page argument, sets the client code and page,
 * builds the cursor and wraps it in a local cursor adapter whose section indexer is shared with
 * the list view. The cursor field is shared state: updateCursor replaces it, callers pass it to
 * the adapter through changeCursor, and onDestroy closes it. onResume and onPause time a page
 * session and send it as a metric.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.MyScheduleSync;
import com.lorvator.client.sqlqueries.AlphabeticSqlRequest;
import com.lorvator.client.view.StreamNoContentView;
import com.lorvator.client.view.alphabeticlist.AlphabeticListView;
import com.lorvator.client.view.alphabeticlist.SectionIndexerImpl;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.DaoSession;
import com.lorvator.service.model.MySchedule;
import com.lorvator.service.model.util.GsonNumericUtil;
import com.bugsense.trace.BugSenseHandler;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.Date;
import java.util.Map;

/**
 * Fragment that renders an alphabetical list of schedule artists
 */
public class ScheduleArtistAlphabeticalListRelevantDateFragment extends ListFragment implements LorvatorPrimaryView {

	private static final String TAG = ScheduleArtistAlphabeticalListRelevantDateFragment.class.getSimpleName();
	public Boolean DEBUG = false;

	private PrimaryLayoutHelper layoutHelper;
	private String target;
	protected ArticleViewBinder binder;
	private String clientCode;
	/**
	 * Set only by configureWithPage; stays null when no page argument was given, and the metrics
	 * then send a null page id.
	 */
	private AvailablePage page;
	/**
	 * Current query result. updateCursor replaces it; the adapter's changeCursor closes the cursor
	 * it held before.
	 */
	private Cursor cursor;
	private DaoSession daoSession;
	private ArticlePackageDao articlePackageDao;
	/**
	 * Set in onResume and cleared in onPause, so a pause without a resume before it sends no
	 * session metric.
	 */
	protected Date sessionTimeStartTimestamp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_az_schedule, container, false);
		// Built here so that it exists before onActivityCreated calls configureWithPage, which
		// calls setPage and setArguments on it.
		layoutHelper = new PrimaryLayoutHelper(rootView, getParentActivity())
															.setEnableNavbar(true)
															.setEnableTabbar(true);
		return rootView;
	}

	private MainActivity getParentActivity() {
		return (MainActivity)getActivity();
	}

	public PrimaryLayoutHelper getLayoutHelper() {
		return layoutHelper;
	}

	public void setLayoutHelper(PrimaryLayoutHelper layoutHelper) {
		this.layoutHelper = layoutHelper;
	}

	/**
	 * Fills the list's empty view with the page's no-content text, rendered as HTML. Nothing
	 * changes when there is no page, the text is empty, or the layout has no android.R.id.empty
	 * view.
	 */
	private void configureEmpty() {
		TextView text = (TextView)getView().findViewById(android.R.id.empty);
		String info = page != null ? page.getStreamNoContentText() : null;
		if (text != null && !TextUtils.isEmpty(info)) {
			text.setBackgroundColor(
					LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentBackgroundColor"));
			text.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentTextColor"));
			text.setText(Html.fromHtml(info));
		}
	}

	private View getNoContentView() {
		StreamNoContentView view = new StreamNoContentView(getActivity(), page);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		daoSession = LorvatorApplication.getSession();
		articlePackageDao = daoSession.getArticlePackageDao();

		// This local shadows the page field. The field is set only through configureWithPage.
		final AvailablePage page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
		if (page != null) {
			page.__setDaoSession(LorvatorApplication.getSession());
			configureWithPage(page);
			remoteUpdate();
		}

		LorvatorApplication.trackBreadcrumb("ScheduleListFragment:onActivityCreated() " +
											(page != null ? page.getRemoteId() : "null page"));

		// Needs clientCode, which configureWithPage has just set. acceptSectionAdapter below needs
		// the cursor that this call builds.
		updateCursor();

		// Must exist before the adapter binds any row, because bindView delegates each row's
		// content to this binder.
		binder = new EventViewBinder(getActivity())
				.setThemeMainTextColorKey("streamScheduleEventTitleTextColor")
				.setThemeTextDateColorKey("streamScheduleDayTimeTextColor")
				.setThemeBackgroundPostKey("barScheduleEventBackgroundColor");

		acceptSectionAdapter();

		// The layout helper receives every broadcast that matches these two actions.
		IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
		intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

		this.getListView().setOnItemClickListener(new ScheduleArtistAlphabeticalListRelevantDateFragment.DrawerItemClickListener());
		configureEmpty();

		this.getView().setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBackgroundColor"));

		ColorDrawable divider = new ColorDrawable(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBackgroundColor"));
		this.getListView().setDivider(divider);
		// The divider uses the list's own background colour, so rows look separated by a gap of
		// ab_margin_primary pixels.
		this.getListView().setDividerHeight((int)getResources().getDimensionPixelSize(R.dimen.ab_margin_primary));

		layoutHelper.configureNavbar();
		layoutHelper.displayOverlayIfRequired();

		// Check whether relevant dates should be overlaid; no overlay is shown
		Map<String, Object> ruPage = page != null ? page.getComponentDataMap() : null;
		// The nested "schedule" map is read only when the page's component data has that key.
		// Otherwise it is null and the displayStage check is skipped.
		Map<String, Object> scheduleComponent = (ruPage != null && ruPage.containsKey("schedule")) ? (Map<String, Object>)ruPage.get("schedule") : null;
		if (scheduleComponent != null && scheduleComponent.containsKey("displayStage")
				&& GsonNumericUtil.parseNumberValueInt(scheduleComponent.get("displayStage")) == 1) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// track page view
		MetricsUtils.syncMetric(
				MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_VIEW, page != null ? page.getRemoteId() : null, null)
		);

		// track page session time
		sessionTimeStartTimestamp = new Date();

		if (layoutHelper != null) {
			layoutHelper.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// track page session time
		if (sessionTimeStartTimestamp != null) {
			 // The elapsed time is in seconds with a fraction. For example, 90500 ms between
			 // resume and pause gives 90.5.
			 MetricsUtils.syncMetric(
					MetricParamsFactory.forPage(
							MetricManager.REST_METRIC_NAME_PAGE_SESSION_TIME,
							page != null ? page.getRemoteId() : null,
							(new Date().getTime() - sessionTimeStartTimestamp.getTime())/1000.0
					)
				);
			sessionTimeStartTimestamp = null;
		}
	}

	/**
	 * Builds the cursor adapter and the section indexer together. The adapter needs the indexer to
	 * draw its headers, and the list view needs the same indexer for fast scroll.
	 */
	protected void acceptSectionAdapter() {

		class SectionResourceCursorAdapter extends ResourceCursorAdapter {

			SectionIndexer mSectionIndexer;

			SectionResourceCursorAdapter() {
				// Uses the cursor field as it is when the adapter is built; it may be null if
				// updateCursor found no campaign package.
				super(getActivity(), R.layout.schedule_artist_az_list_item, cursor);
			}

			public void setSectionIndexer(SectionIndexer sectionIndexer) {
				mSectionIndexer = sectionIndexer;
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				LayoutInflater mInflater = LayoutInflater.from(context);
				View view = mInflater.inflate(R.layout.schedule_artist_az_list_item, parent, false);
				return view;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// Reads an entity from the current row starting at column 0, then reloads it
				// deeply by id so that related data such as getMySchedule is filled in.
				final ArticlePackage ap = LorvatorApplication.getSession().getArticlePackageDao().readEntity(cursor, 0);
				final ArticlePackage articlePackage = LorvatorApplication.getSession().getArticlePackageDao().loadDeep(ap.getId());

				View v = binder.getView(cursor.getPosition(), view, null, articlePackage, page, (MainActivity)getActivity());
				TextView stageview = (TextView)v.findViewById(R.id.stage);

				// Bookmark toggle
				ImageButton button = (ImageButton) view.findViewById(R.id.buttonBookmark);
				if (button != null) {

					// Captured when the row is bound. A click therefore toggles the state the row
					// showed, and the cursor refresh after the click rebinds the row with the new
					// state.
					final boolean selected = articlePackage.getMySchedule() != null;

					LorvatorApplication instance = LorvatorApplication.getInstance();

					Drawable d = instance.getThemeDrawable(getActivity(), selected ? R.attr.iconMyScheduleSelected : R.attr.iconMySchedule);
					button.setImageDrawable(d);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();

							MyScheduleSync task = new MyScheduleSync();
							task.setClientCode(LorvatorApplication.getInstance().getOuterClientCode());
							task.setReqId(articlePackage.getRemotePrimaryKey());
							task.setReqAbFbUserToken(user.getUserToken());
							task.setReqAbCampaignToken(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken());

							// Removing a bookmark detaches it from the article and deletes it
							// before the article is updated; the server is then told "delete".
							if (selected) {
								MySchedule bookmark = articlePackage.getMySchedule();
								articlePackage.setMySchedule(null);
								bookmark.delete();
								articlePackage.update();

								task.setReqAction("delete");
							} else {
								// A new bookmark is marked as not yet synced. It is inserted first
								// so it has an identity before it is attached to the article.
								MySchedule bookmark = new MySchedule();
								bookmark.setEventPage(page);
								bookmark.setRemoteUpdated(false);

								LorvatorApplication.getSession().insert(bookmark);

								articlePackage.setMySchedule(bookmark);
								articlePackage.update();

								task.setReqAction("add");
							}

							// The local change is already saved; the server sync is queued to run
							// afterwards.
							SoiDataSyncManager.getInstance().enqueueDownload(task);

							// Requeries so that every visible row rebinds with its current
							// bookmark icon.
							if (getListAdapter() != null) {
								updateCursor();
								((ResourceCursorAdapter) getListAdapter()).changeCursor(cursor);
							}

						}
					});
					button.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBioButtonBackgroundColor"));
					button.setColorFilter(LorvatorApplication.getInstance().getThemeManager().getColor("streamScheduleBioButtonTextColor"),
							PorterDuff.Mode.MULTIPLY);
				}

				int pos = cursor.getPosition();
				int sectionForPos = mSectionIndexer.getSectionForPosition(pos);
				// A row starts a section when it is the first position of its section. For rows
				// Abba, Air and Beck at positions 0, 1 and 2, the headers "A" and "B" show at 0
				// and 2, and the header at 1 is hidden.
				if (mSectionIndexer.getPositionForSection(sectionForPos) == pos) {
					// new section
					CharSequence ch = (CharSequence) mSectionIndexer.getSections()[sectionForPos];
					TextView tvChar = (TextView) view.findViewById(R.id.tvAlphabeticChar);
					tvChar.setText(ch);

					int colorBackground = Color.GRAY;
					int colorForegroundText = Color.BLACK;
					tvChar.setBackgroundColor(colorBackground);
					tvChar.setTextColor(colorForegroundText);

					tvChar.setVisibility(View.VISIBLE);
				} else {
					// same original section
					TextView tvChar = (TextView) view.findViewById(R.id.tvAlphabeticChar);
					// The header must be hidden explicitly, because a recycled row view may still
					// be showing a letter from an earlier bind.
					tvChar.setVisibility(View.GONE);
				}

			}
		}

		SectionResourceCursorAdapter resourceCursorAdapter = new SectionResourceCursorAdapter();
		setListAdapter(resourceCursorAdapter);
		// The indexer is built from this adapter, so it covers the same rows the list shows.
		SectionIndexer sectionIndexer = new SectionIndexerImpl(getActivity(), resourceCursorAdapter, 11);
		resourceCursorAdapter.setSectionIndexer(sectionIndexer);

		setSectionIndexer(sectionIndexer);
	}

	/**
	 * Fast scroll with section letters is turned on only when the layout supplies an
	 * AlphabeticListView; a plain ListView is left as it is.
	 */
	private void setSectionIndexer(SectionIndexer sectionIndexer) {
		ListView listView = getListView();
		if (listView instanceof AlphabeticListView) {
			AlphabeticListView indexableListView = (AlphabeticListView) listView;
			indexableListView.setFastScrollEnabled(true);
			indexableListView.setSectionIndexer(sectionIndexer);
		}
	}

	private void updateCursor() {
		// post text, sort order
		String argOrderBy = ArticlePackageDao.Properties.PostText.columnName + " COLLATE LOCALIZED ASC, " + ArticlePackageDao.Properties.SortOrder.columnName + " COLLATE LOCALIZED ASC";
		// The cursor is replaced only when a campaign package exists for clientCode. Otherwise the
		// field keeps its earlier cursor, which is null on the first call.
		CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), clientCode);
		if (cp != null) {
			cursor = AlphabeticSqlRequest.retrieveArtistsRelevantDate(LorvatorApplication.getDb());
		}
	}

	/**
	 * Reapplies the bundle settings, requeries, and swaps the new cursor into the existing
	 * adapter. acceptSectionAdapter must have run first, or getListAdapter is null.
	 */
	@Override
	public void configureWithRefresh(Bundle b) {
		configureUsingBundle(b);

		// Assign data source to listview
		updateCursor();

		((ResourceCursorAdapter) this.getListAdapter()).changeCursor(cursor);
	}

	public void configureUsingBundle(Bundle b) {

		// A missing target defaults to "news", and a missing client code falls back to the
		// application's outer client code.
		target =  (b.containsKey("com.lorvator.PARAM_TARGET")) ? b.getString("com.lorvator.PARAM_TARGET") : "news";
		clientCode =  (b.containsKey("com.lorvator.PARAM_CLIENT_CODE")) ? b.getString("com.lorvator.PARAM_CLIENT_CODE") : LorvatorApplication.getInstance().getOuterClientCode();

		Log.v(TAG, "clientCode = " + clientCode);
		Log.v(TAG, "target = " + target);
	}

	public void configureWithPage(AvailablePage page) {

		target = page.getMediaFilter();
		// The page's own client code takes priority over the application-wide one.
		clientCode = (page.getClientCode() != null) ? page.getClientCode() : LorvatorApplication.getInstance().getOuterClientCode();

		this.page = page;

		layoutHelper.setPage(page);
		layoutHelper.setArguments(getArguments());

		Log.v(TAG, "clientCode = " + clientCode);
		Log.v(TAG, "target = " + target);
	}

	public void remoteUpdate() {
		if (page == null) {
			return;
		}
	}

	/**
	 * Forwards every broadcast it receives to the layout helper. Only the campaign-update action
	 * also requeries the list.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getLayoutHelper() != null) {
				getLayoutHelper().onBroadcastReceive(context, intent);
			}

			if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_CAMPAIGN")) {
				if (getListAdapter() != null) {
					updateCursor();
					((ResourceCursorAdapter) getListAdapter()).changeCursor(cursor);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");

		// Pairs with the registration in onActivityCreated, so no broadcast reaches this fragment
		// after it is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

		layoutHelper = null;
		// The cursor can be null when no campaign package was found.
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.i(TAG, "finalize");
	}

	/**
	 * Opens the link stored on the tapped artist entry, passing this fragment's page as context.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			try {
				// The cursor adapter returns its cursor moved to the clicked position, so
				// readEntity reads that row.
				Cursor c = (Cursor) getListView().getAdapter().getItem(position);
				final ArticlePackage ap = LorvatorApplication.getSession().getArticlePackageDao().readEntity(c, 0);
				((MainActivity)getActivity()).selectPrimaryFragmentUrl(page, ap.getPostLinkValue(), ap.getPostLinkType(), false, false);
			} catch (Exception e) {
				// Any failure while reading the row or navigating is logged and reported, not
				// thrown, so a bad row leaves the list usable.
				Log.e(TAG, String.format("onItemClick error %s", e.getMessage()));
				BugSenseHandler.sendException(e);
			}
		}
	}
}
