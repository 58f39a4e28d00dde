/*
 * Shows a scrolling list of video articles for the page passed in the fragment arguments, with a
 * themed search button. When the activity is created, the page is bound to the layout helper, a
 * remote sync of its content is queued, and the adapter and loader are set up. While the fragment
 * is resumed, a local media-update broadcast restarts the loader with the page's media filter and
 * client code. Each loader result fills the adapter and refreshes the ticker. EventBus events
 * carrying an article package, or a bundle naming one, open VideoDetailsActivity for that article.
 */
package com.lorvator.client.videostream;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.Space;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.ArticleViewBinder;
import com.lorvator.client.MainActivity;
import com.lorvator.client.PrimaryLayoutHelper;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.search.ISearcher;
import com.lorvator.client.search.SearcherFloatingButtonListener;
import com.lorvator.client.service.task.ContentProviderStreamSync;
import com.lorvator.client.service.task.StreamSync;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.bugsense.trace.BugSenseHandler;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to hold video articles from a {@link AvailablePage}
 */
public class VideoStreamFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Object>>,
                                                                 SearchManager.OnDismissListener {
    public static final String TAG = VideoStreamFragment.class.getSimpleName();
    protected ArticleViewBinder binder;
    protected Date sessionTimeStartTimestamp;
    FloatingActionButton floatActionBtn;
    ThemeManager themeManager;
    TextView menuCategoryTitleTextView;
    View.OnClickListener searchClickListener;
    /**
     * Set only through configureWithPage; the broadcast receiver, loader creation, empty view,
     * ticker query and details intents all read it.
     */
    private AvailablePage page;
    private ListView videoStreamList;
    private VideoStreamAdapter videoStreamAdapter;
    private PrimaryLayoutHelper layoutHelper;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);
        // Retaining the instance keeps fields such as page and themeManager across configuration
        // changes, while the views are inflated again.
        this.setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragment_video_gallery, container, false);
        floatActionBtn = (FloatingActionButton) rootView.findViewById(R.id.search_fab);
        menuCategoryTitleTextView = (TextView) rootView.findViewById(R.id.top_video_stream_caption);
        // The hosting activity must be a MainActivity, or this cast throws ClassCastException.
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity) getActivity())
            .setEnableNavbar(true).setEnableTabbar(true);
        videoStreamList = (ListView) rootView.findViewById(android.R.id.list);
        // Manually add the space to the end
        if (videoStreamList.getFooterViewsCount() == 0) {
            Space space = new Space(getActivity());
            // Gives the list bottom padding after its last row, gallery_margin pixels high; the
            // count check stops a second footer being added.
            space.setMinimumHeight(
                getResources().getDimensionPixelOffset(R.dimen.gallery_margin));
            videoStreamList.addFooterView(space);
        }
        // The host activity must also implement ISearcher, or this cast fails.
        searchClickListener =
            new SearcherFloatingButtonListener((ISearcher) getActivity(), floatActionBtn);
        floatActionBtn.setOnClickListener(searchClickListener);
        // Registers this fragment as the SearchManager dismiss listener; unconfigureSearch in
        // onDestroyView clears it again.
        configureSearch();
        stylingSearch();
        return rootView;
    }

    private void stylingSearch() {
        // The theme manager is looked up lazily, the first time it is needed, and then kept in the
        // field.
        if(themeManager == null) {
            themeManager = LorvatorApplication.getInstance().getThemeManager();
        }

        // Each theme colour has a fallback (white ripple, OrangeRed tint) that is used when the
        // theme defines no value for the key.
        int rippleFabSearchBtnColor =
            themeManager.getColor(ThemeManager.SearchThemeKeys.SEARCH_FAB_FOREGROUND_COLOR,
                                  getResources().getColor(R.color.white));
        int backgroundTintFabSearchBtnColor =
            themeManager.getColor(ThemeManager.SearchThemeKeys.SEARCH_FAB_BACKGROUND_COLOR,
                                  getResources().getColor(R.color.OrangeRed));

        floatActionBtn.setRippleColor(rippleFabSearchBtnColor);
        floatActionBtn.setBackgroundTintList(ColorStateList.valueOf(backgroundTintFabSearchBtnColor));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unconfigureSearch();
    }

    private void unconfigureSearch() {
        Activity activity = getActivity();
        if (activity != null) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            searchManager.setOnDismissListener(null);
        }
    }

    @Override
    public void onDismiss() {
        // Makes the search button visible again whenever the system search UI is dismissed.
        floatActionBtn.setVisibility(View.VISIBLE);
    }

    private void configureSearch() {
        Activity activity = getActivity();
        if (activity != null) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            searchManager.setOnDismissListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        setRetainInstance(true);
        // This local shadows the field; the field is filled only through configureWithPage below.
        AvailablePage page =
            (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            // Attaches the application's DAO session to the deserialized page, so its DAO-backed
            // accessors can resolve.
            page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage(page);
            // Queues a network refresh of the page's stream; the loader reads the local store, and
            // media-update broadcasts reload it later.
            remoteUpdate(page);
            menuCategoryTitleTextView.setText(page.getMenuTitle());
            menuCategoryTitleTextView.setTextColor(
                LorvatorApplication.getInstance().getThemeManager()
                    .getColor(ThemeManager.StreamMessagingThemeKeys.STREAM_NAME_COLOR).intValue());
        }
        LorvatorApplication.trackBreadcrumb(
            "StreamGalleryFragment:onActivityCreated() " + (page != null ? page.getRemoteId()
                                                                         : "null page"));

        // Recreated with each new activity; rows loaded earlier are delivered again by the
        // retained loader, so they survive rotation.
        videoStreamAdapter = new VideoStreamAdapter(getActivity(), page, true);
        videoStreamList.setAdapter(videoStreamAdapter);
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        if (loaderManager.getLoader(VideoStreamLoader.LOADER_ID) != null) {
            loaderManager.initLoader(VideoStreamLoader.LOADER_ID, null, this);
        }
        binder = new ArticleViewBinder(getActivity());
        configureEmpty();
        rootView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager()
            .getColor("streamScreenBackgroundColor"));
        layoutHelper.configureNavbar();
        layoutHelper.configureTabbar();
        layoutHelper.configureTicker();
        layoutHelper.displayOverlayIfRequired();
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
     * fragment is resumed. Both actions are passed to the layout helper, but only
     * INTENT_UPDATE_MEDIA reloads the list. Any exception is reported to BugSense and swallowed,
     * so a bad broadcast does not crash the app.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (layoutHelper != null) {
                    layoutHelper.onBroadcastReceive(context, intent);
                }
                if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA")) {
                    Bundle args = new Bundle();
                    // The loader reads these two keys to find the campaign (by client code) and
                    // the target to filter on.
                    args.putString(VideoStreamLoader.TARGET, page.getMediaFilter());
                    args.putString(VideoStreamLoader.CLIENT_CODE, page.getClientCode());

                    LoaderManager manager = getActivity().getSupportLoaderManager();
                    // restartLoader discards any existing loader with this id and builds a new one
                    // from these args; forceLoad starts the query at once.
                    manager.restartLoader(VideoStreamLoader.LOADER_ID, args, VideoStreamFragment.this)
                        .forceLoad();
                }
            } catch (Exception e) {
                BugSenseHandler.sendException(e);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        LocalBroadcastManager.getInstance(getActivity())
            .registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are delivered only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With POSTING mode, the handler runs on whichever thread posted the event, so startActivity
     * is called on that thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(final ArticlePackage articlePackage) {
        showDetailsVideo(articlePackage);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Bundle articleAvailablePackageBundle) {
        showDetailsVideo(articleAvailablePackageBundle);
    }

    /**
     * Takes the article from a serialized object if present, otherwise loads it by id; if neither
     * key is present, the id extra is null. The page extra comes from the bundle's own entry, not
     * from the fragment's page field.
     */
    private void showDetailsVideo(Bundle articleAvailablePackageBundle) {
        ArticlePackage articlePackage = null;
        if (articleAvailablePackageBundle.containsKey("ArticlePackage")) {
            Log.w(TAG,
                TAG + "" + "warning better pass article package ids rather than object");
            articlePackage =
                (ArticlePackage) articleAvailablePackageBundle.getSerializable("ArticlePackage");
        } else if (articleAvailablePackageBundle.containsKey("ArticlePackage_ID")) {
            final long articlePackageId =
                articleAvailablePackageBundle.getLong("ArticlePackage_ID");
            articlePackage = ArticlePackage.findWithId(LorvatorApplication.getSession(),
                articlePackageId);
        }
        startActivity(
            new Intent(getActivity(), VideoDetailsActivity.class)
                .putExtra("com.lorvator.PARAM_PAGE",
                    articleAvailablePackageBundle.getSerializable("com.lorvator.PARAM_PAGE"))
                .putExtra("ArticlePackage_ID",
                    (articlePackage != null ? articlePackage.getId() : null)));
    }

    /**
     * Needs layoutHelper, so it can only run after onCreateView has created it.
     */
    public void configureWithPage(AvailablePage availablePage) {
        this.page = availablePage;
        this.layoutHelper.setPage(availablePage);
        this.layoutHelper.setArguments(this.getArguments());
        Log.v(TAG,
            String.format("clientCode = %s target = %s ", page.getClientCode(), page.getMediaFilter()));
    }

    /**
     * A null page queues nothing.
     */
    public void remoteUpdate(AvailablePage page) {
        if (page != null) {
            // Queue a download of the page's stream content
            StreamSync task;
            // The page-type check ignores case; mediapageVideoList pages use the content-provider
            // variant of the sync task.
            if ("mediapageVideoList".equalsIgnoreCase(page.getPageType())) {
                task = new ContentProviderStreamSync(page);
            } else {
                task = new StreamSync(page);
            }
            // The user token is attached only when the current user's role is set; otherwise the
            // task is queued without it.
            if (!LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isRoleUnset()) {
                task.setHasUserToken(
                    LorvatorApplication.getInstance().getUserManager().getLorvatorUser()
                        .getUserToken());
            }
            SoiDataSyncManager.getInstance().enqueueDownload(task);
        }
    }

    private void configureEmpty() {
        // The themed message is applied only when the view exists and the page has non-empty
        // no-content text; otherwise the layout's default empty view is left as it is.
        View view = rootView.findViewById(android.R.id.empty);
        TextView text = (TextView) view;
        String info = this.page.getStreamNoContentText();
        if (text != null && !TextUtils.isEmpty(info)) {
            text.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager()
                .getColor("streamNoContentBackgroundColor"));
            text.setTextColor(LorvatorApplication.getInstance().getThemeManager()
                .getColor("streamNoContentTextColor").intValue());
            // The no-content text is interpreted as HTML, so markup in it is rendered.
            text.setText(Html.fromHtml(info));
        }
    }

    @Override
    public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
        // Adds the page type to the args, so the loader can choose the carousel-grid grouping or
        // the layout-target grouping.
        args.putString("com.lorvator.PARAM_PAGE_TYPE", page.getPageType());
        Loader<List<Object>> loader = null;
        if (id == VideoStreamLoader.LOADER_ID) {
            loader = new VideoStreamLoader(getActivity(), args);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Object>> loader, List<Object> data) {
        if (loader.getId() == VideoStreamLoader.LOADER_ID) {
            // Each row the adapter receives is either a List of carousel articles, a two-slot
            // ArticlePackage array, or a single ArticlePackage.
            videoStreamAdapter.setData(data);
            if (layoutHelper != null && layoutHelper.canDisplayTicker()) {
                // Get the campaign's articles for the ticker
                List<ArticlePackage> tickerArticles = getTickerArticles();
                layoutHelper.getTicker().updateTickerData(tickerArticles, getActivity());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Object>> loader) {
        // Only logs; the adapter keeps the rows it was last given.
        Log.w(TAG, "VideoStreamFragment.onLoaderReset");
    }

    /**
     * Unlike the Bundle overload, this one sends the fragment's own page as the page extra.
     */
    private void showDetailsVideo(ArticlePackage articlePackage) {
        startActivity(
            new Intent(getActivity(), VideoDetailsActivity.class).putExtra("com.lorvator.PARAM_PAGE",
                page).putExtra("ArticlePackage_ID",
                (articlePackage != null ? articlePackage.getId() : null)));
    }

    /**
     * Returns an empty list when no campaign matches the page's client code. Otherwise it returns
     * the campaign's articles whose target contains the media filter anywhere: for the filter
     * news, the pattern is %news%. This is looser than the loader's ::news:: match.
     */
    private List<ArticlePackage> getTickerArticles() {
        final CampaignPackage cp =
            CampaignPackage.findCampaignWithClientCode(page.getClientCode(),
                LorvatorApplication.getSession());

        List<ArticlePackage> list;
        if (cp == null) {
            Log.i(TAG, String.format("null coupon code no ticker items for clientcode %s",
                page.getClientCode()));
            list = new ArrayList<>();
        } else {
            if (page == null) {
                Log.i(TAG, "null page code no ticker items");
                list = new ArrayList<>();
            } else {
                String mediaFilter = page.getMediaFilter();
                list = LorvatorApplication.getSession().getArticlePackageDao()
                    .queryBuilder()
                    .where(ArticlePackageDao.Properties.CampaignPackageId.eq(cp.getId()),
                        ArticlePackageDao.Properties.Target.like(
                            String.format("%%%s%%", mediaFilter)))
                    .list();
            }
        }
        return list;
    }
}
