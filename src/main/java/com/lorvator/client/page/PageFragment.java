/*
 * Shows a page's video stream list with a floating search button and keeps it current from local
 * broadcasts and event-bus messages. onActivityCreated reads the page from the arguments, stores
 * it through configureWithPage, queues a remote sync and builds the adapter, binder and
 * layout-helper views; later methods rely on that stored page. A media update broadcast restarts
 * the video stream loader with the page's media filter and client code, and onLoadFinished hands
 * the result to the adapter and refreshes the ticker. Event-bus messages carrying an article
 * package or a bundle open the video details screen.
 */
package com.lorvator.client.page;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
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
import com.lorvator.client.search.ISearcher;
import com.lorvator.client.search.SearcherFloatingButtonListener;
import com.lorvator.client.service.task.ContentProviderStreamSync;
import com.lorvator.client.service.task.StreamSync;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.client.videostream.VideoStreamAdapter;
import com.lorvator.client.videostream.VideoStreamLoader;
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
 * Shows a page's video stream with a search button. The arguments must carry an AvailablePage
 * under com.lorvator.PARAM_PAGE, because most methods read it through the page field.
 */
public class PageFragment
        extends Fragment
        implements  LoaderManager.LoaderCallbacks<List<Object>>,
                    SearchManager.OnDismissListener  {

    public static final String TAG = PageFragment.class.getSimpleName();

    protected ArticleViewBinder binder;

    private VideoStreamAdapter videoStreamAdapter;
    private RecyclerView videoStreamList;
    private View rootView;

    View.OnClickListener searchClickListener;

    protected Date sessionTimeStartTimestamp;

    FloatingActionButton floatActionBtn;
    ThemeManager themeManager;

    private PrimaryLayoutHelper layoutHelper;
    /**
     * Set only through configureWithPage and stays null until a page is found in the arguments;
     * the receiver, loader callbacks, empty view, ticker query and details launch all read it.
     */
    private AvailablePage page;

    /**
     * This BroadcastReceiver listens for the media and sync queue update intents
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception, including one from a null page or from getActivity returning null
            // after detaching, is sent to BugSense instead of escaping the receiver.
            try {
                // The layout helper sees every registered action first, including the sync queue
                // action that this receiver does not handle itself.
                if (layoutHelper != null) {
                    layoutHelper.onBroadcastReceive(context, intent);
                }
                // Only the media update action reloads. Restarting with a new bundle makes
                // onCreateLoader build a fresh loader with the current filter and client code, and
                // forceLoad starts it straight away.
                if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("target", page.getMediaFilter());
                    bundle.putString("client_code", page.getClientCode());
                    LoaderManager loaderManager = getActivity().getSupportLoaderManager();
                    loaderManager.restartLoader(VideoStreamLoader.LOADER_ID, bundle, PageFragment.this).forceLoad();
                }

            } catch (Exception e) {
                BugSenseHandler.sendException(e);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A retained instance keeps fields such as the adapter and theme manager across
        // configuration changes, which is why the adapter is only created while still null.
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.fragment_page_video_list_cp, container, false);
        floatActionBtn = (FloatingActionButton) rootView.findViewById(R.id.search_fab);
        // The cast means the host must be a MainActivity; the helper is told to show both the
        // navigation bar and the tab bar.
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity)getActivity())
                .setEnableNavbar(true)
                .setEnableTabbar(true);

        videoStreamList = (RecyclerView) rootView.findViewById(android.R.id.list);
        // The host activity must also implement ISearcher, as it is cast here for the search
        // button's click listener.
        searchClickListener = new SearcherFloatingButtonListener(((ISearcher) getActivity()), floatActionBtn);
        floatActionBtn.setOnClickListener(searchClickListener);


        // Makes this fragment the SearchManager's dismiss listener so onDismiss can show the
        // button again; unconfigureSearch clears it when the view is destroyed.
        configureSearch();

        stylingSearch();
        return rootView;
    }

    private void stylingSearch() {
        if (null == themeManager) {
            // Fetched once and kept; white and orange red are given as the defaults for the ripple
            // and background colors.
            themeManager = LorvatorApplication.getInstance().getThemeManager();
        }
        int rippleFabSearchBtnColor = themeManager.getColor(ThemeManager.SearchThemeKeys.SEARCH_FAB_FOREGROUND_COLOR, getResources().getColor(R.color.white));
        int backgroundTintFabSearchBtnColor = themeManager.getColor(ThemeManager.SearchThemeKeys.SEARCH_FAB_BACKGROUND_COLOR, getResources().getColor(R.color.OrangeRed));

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
            SearchManager searchManager = ((SearchManager) activity.getSystemService(Context.SEARCH_SERVICE));
            // Clearing the listener stops the SearchManager from calling back into a fragment
            // whose view is gone; it is skipped when no activity is attached.
            searchManager.setOnDismissListener(null);
        }
    }

    @Override
    public void onDismiss() {
        // Shows the search button again whenever the system search UI is dismissed.
        floatActionBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Configure the search
     */
    private void configureSearch() {
        Activity activity = getActivity();
        if (activity != null) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            searchManager.setOnDismissListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
        // This local shadows the field, which is set only through configureWithPage when the
        // argument holds a page.
        AvailablePage page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            // Attaches the current DAO session to the deserialized page so greenDAO can resolve
            // its related entities.
            page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage(page);
            remoteUpdate(page);
        }

        LorvatorApplication.trackBreadcrumb("StreamGalleryFragment:onActivityCreated() " + (page != null ? page.getRemoteId() : "null page"));

        // On a retained instance the adapter from the first creation is reused; when no page was
        // found it is still built, with a null page.
        if (videoStreamAdapter == null) {
            videoStreamAdapter = new VideoStreamAdapter(getActivity(), page, true);
        }

        binder = new ArticleViewBinder(getActivity());

        // configureEmpty reads the page field, so it must run after configureWithPage has stored
        // it.
        configureEmpty();

        rootView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScreenBackgroundColor"));


        layoutHelper.configureNavbar();

        layoutHelper.configureTabbar();

        layoutHelper.configureTicker();

        layoutHelper.displayOverlayIfRequired();
    }

    /**
     * Register for events after screen invalidate
     */
    @Override
    public void onResume() {
        super.onResume();

        /*
         *  Register here for tracking different intents
         *  posted from the service itself
         */
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        // Both actions reach the receiver; the layout helper gets each one, but only the media
        // update action triggers a reload.
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause means the receiver only runs while the fragment is resumed and
        // can be registered again in the next onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts from onStart to onStop, so article events open the details screen
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.POSTING runs the handler on whichever thread posted the event, and the details
     * activity is started from that thread.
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
     * The article package comes either as a serialized object under ArticlePackage or, checked
     * second, as an id under ArticlePackage_ID that is looked up in the database. With neither key
     * the details screen gets a null id. The page passed on is taken from the bundle, not from the
     * field.
     */
    private void showDetailsVideo(Bundle articleAvailablePackageBundle) {
        ArticlePackage articlePackage = null;
        if (articleAvailablePackageBundle.containsKey("ArticlePackage")) {
            Log.w(TAG, TAG + "warning better pass article package ids rather than object");
            articlePackage = (ArticlePackage) (articleAvailablePackageBundle.getSerializable("ArticlePackage"));
        } else if (articleAvailablePackageBundle.containsKey("ArticlePackage_ID")) {
            long articlePackageId = articleAvailablePackageBundle.getLong("ArticlePackage_ID");
            articlePackage = ArticlePackage.findWithId(LorvatorApplication.getSession(), articlePackageId);
        }
        startActivity(new Intent(getActivity(), VideoDetailsActivity.class)
                .putExtra("com.lorvator.PARAM_PAGE", articleAvailablePackageBundle.getSerializable("com.lorvator.PARAM_PAGE"))
                .putExtra("ArticlePackage_ID", articlePackage != null ? articlePackage.getId() : null));
    }

    /**
     * Stores the page and gives it, with the fragment's arguments, to the layout helper, which
     * must already exist from onCreateView.
     */
    public void configureWithPage(AvailablePage availablePage) {
        page = availablePage;
        layoutHelper.setPage(availablePage);
        layoutHelper.setArguments(getArguments());

        Log.v(TAG, String.format("clientCode = %s target = %s ", availablePage.getClientCode(), availablePage.getMediaFilter()));
    }

    public void remoteUpdate(AvailablePage page) {
        if (page != null) {

            StreamSync task;
            // Pages whose type equals mediapageVideoList, ignoring case, get a
            // ContentProviderStreamSync; all other pages get a plain StreamSync.
            if ("mediapageVideoList".equalsIgnoreCase(page.getPageType())) {
                task = new ContentProviderStreamSync(page);
            } else {
                task = new StreamSync(page);
            }

            // The user token is attached only when the user's role is set, and the task is queued
            // on the sync manager instead of running here.
            if (! LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isRoleUnset()) {
                task.setHasUserToken(LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken());
            }
            SoiDataSyncManager.getInstance().enqueueDownload(task);
        }
    }

    private void configureEmpty() {
        View view = rootView.findViewById(android.R.id.empty);
        TextView text = (TextView) view;
        String info = page.getStreamNoContentText();
        // The empty view is themed and filled with the page's HTML text only when the view exists
        // and the text is non-empty; otherwise the layout's own empty view stays as it is.
        if(text != null && !TextUtils.isEmpty(info)) {
            text.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentBackgroundColor"));
            text.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamNoContentTextColor"));
            text.setText(Html.fromHtml(info));
        }
    }

    @Override
    public Loader<List<Object>> onCreateLoader(int id, Bundle args)
    {
        // Adds the page type to the caller's bundle before the loader reads it; for any id other
        // than the video stream loader's, null is returned.
        args.putString("com.lorvator.PARAM_PAGE_TYPE", page.getPageType());

        Loader<List<Object>> loader = null;

        if (id == VideoStreamLoader.LOADER_ID) {
            loader = new VideoStreamLoader(getActivity(), args);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Object>> loader, List<Object> data) {
        // Update UI
        if (loader.getId() == VideoStreamLoader.LOADER_ID) {
            videoStreamAdapter.setData(data);
            // The adapter gets the loaded list first. Then, if the helper can show a ticker, the
            // ticker is refilled from a separate database query rather than from the loaded data.
            if (layoutHelper != null && layoutHelper.canDisplayTicker()) {
                List<ArticlePackage> tickerArticles = getTickerArticles();
                layoutHelper.getTicker().updateTickerData(tickerArticles, getActivity());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Object>> loader) {
        // Only logs, so the adapter keeps showing the last data it was given.
        Log.w(TAG, "VideoStreamFragment.onLoaderReset");
    }

    /**
     * Opens the details screen with the fragment's own page, unlike the bundle variant, which
     * forwards the page carried by the event.
     */
    private void showDetailsVideo(ArticlePackage articlePackage) {
        startActivity(new Intent(getActivity(), VideoDetailsActivity.class)
                .putExtra("com.lorvator.PARAM_PAGE", page)
                .putExtra("ArticlePackage_ID", articlePackage != null ? articlePackage.getId() : null));
    }


    /**
     * Finds the campaign package by the page's client code and returns its article packages whose
     * target contains the media filter anywhere; for example, filter news becomes the LIKE pattern
     * %news%. With no matching campaign an empty list is returned.
     */
    private List<ArticlePackage> getTickerArticles() {
        CampaignPackage cp = CampaignPackage.findCampaignWithClientCode(page.getClientCode(), LorvatorApplication.getSession());
        List<ArticlePackage> list;

        if (cp == null) {
            Log.i(TAG, String.format("null coupon code no ticker items for clientcode %s", page.getClientCode()));
            list = new ArrayList<>();

        } else {
            if (page == null) {
                Log.i(TAG, "null page code no ticker items");
                list = new ArrayList<>();

            } else {
                String mediaFilter = page.getMediaFilter();
                // The two conditions in one where call combine with AND, so an article must belong
                // to the campaign and match the filter.
                list = LorvatorApplication.getSession().getArticlePackageDao().queryBuilder()
                        .where(ArticlePackageDao.Properties.CampaignPackageId.eq(cp.getId()),
                                ArticlePackageDao.Properties.Target.like(String.format("%%%s%%", mediaFilter))).list();
            }
        }

        return list;
    }
}
