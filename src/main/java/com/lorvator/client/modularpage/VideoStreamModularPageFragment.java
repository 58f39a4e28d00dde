/*
 * Shows a page of video articles in one vertical RecyclerView, backed by a container adapter that
 * gets two lists: the first five articles and the rest. onCreateView reads the page from the
 * arguments, themes the background and search button, sets up the nav and tab bars, and attaches
 * the adapter to the two lists, which start empty. onActivityCreated then attaches the DAO
 * session, configures the layout helper and enqueues a remote sync. While the fragment is resumed,
 * a local media-update broadcast reloads the articles from the database and refills both lists.
 * While it is started, EventBus article events open the details activity.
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
import com.lorvator.client.search.ISearcher;
import com.lorvator.client.search.SearcherFloatingButtonListener;
import com.lorvator.client.service.task.ContentProviderStreamSync;
import com.lorvator.client.service.task.StreamSync;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.bugsense.trace.BugSenseHandler;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

public class VideoStreamModularPageFragment extends Fragment implements SearchManager.OnDismissListener {
    public static final String LAYOUT_TARGET_VALUE = "inline";
    public static final String CLIENT_CODE_KEY = "clientCode";
    public static final String MEDIA_FILTER_KEY = "mediaFilter";
    public static final String COMPONENT_TYPE_KEY = "componentType";
    public static final String TAG = VideoStreamModularPageFragment.class.getSimpleName();

    private View rootView;

    private FloatingActionButton floatActionBtn;

    private SearcherFloatingButtonListener searchClickListener;

    private AvailablePage page;

    protected ArticleViewBinder binder;

    private ThemeManager themeManager;

    private PrimaryLayoutHelper layoutHelper;

    private RecyclerView videoStreamRecyclerView;

    private VideoInlineContainerRecyclerAdapter_2_hack_CF videoInlineContainerRecyclerAdapter;

    /**
     * Shared by reference with the adapter: the receiver clears and refills this list and gridList
     * in place, then passes the same lists to setData.
     */
    private List< ArticlePackage > carouselList = new ArrayList<>();

    private List< ArticlePackage > gridList = new ArrayList<>();

    private List< AvailablePage > inlineBlocks;

    /**
     * The layout helper sees every registered broadcast, but only the media-update action reloads
     * articles.
     */
    private BroadcastReceiver messageBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive( Context context, Intent intent ) {
            try {
                if ( layoutHelper != null ) {
                    layoutHelper.onBroadcastReceive( context, intent );
                }
                // A broadcast without an action would throw here; the catch below reports and logs
                // it.
                if ( intent.getAction()
                        .equals( "com.lorvator.INTENT_UPDATE_MEDIA" ) ) {
                    ArticlePackageDao articlePackageDao = LorvatorApplication.getSession()
                            .getArticlePackageDao();
                    // Without an active outer campaign package nothing is reloaded and the lists
                    // keep their previous contents.
                    CampaignPackage cp = LorvatorApplication.getInstance()
                            .getActiveOuterCampaignPackage();
                    if ( cp != null ) {
                        QueryBuilder< ArticlePackage > queryBuilder = articlePackageDao.queryBuilder();

                        queryBuilder.where( ArticlePackageDao.Properties.CampaignPackageId.eq( cp.getId() ) );
                        // In String.format, %% becomes a literal %, so a media filter of news
                        // gives %::news::%, which matches any target containing ::news::.
                        queryBuilder.where( ArticlePackageDao.Properties.Target.like( String.format( "%%::%s::%%", VideoStreamModularPageFragment.this.page.getMediaFilter() ) ) );
                        // Sorting by SortOrder decides which five articles go to the first list.
                        queryBuilder.orderAsc( ArticlePackageDao.Properties.SortOrder );

                        List< ArticlePackage > articlePackages = queryBuilder.list();

                        // Working on a copy keeps removeAll from changing the query result.
                        List< ArticlePackage > remainingPackages = new ArrayList<>( articlePackages );// copy

                        carouselList.clear();
                        gridList.clear();

                        // Example: 12 results give 5 in carouselList and 7 in gridList; 3 results
                        // give 3 and an empty grid.
                        for ( int i = 0; i < 5 && remainingPackages.size() > i; i++ ) {
                            carouselList.add( remainingPackages.get( i ) );
                        }

                        // removeAll drops every element equal to a carousel item, so an equal
                        // entry further down also stays out of the grid.
                        remainingPackages.removeAll( carouselList );
                        gridList.addAll( remainingPackages );

                        // This is the same adapter object created in onCreateView.
                        VideoInlineContainerRecyclerAdapter_2_hack_CF adapter =
                                (VideoInlineContainerRecyclerAdapter_2_hack_CF) videoStreamRecyclerView.getAdapter();

                        adapter.setData( carouselList, gridList );
                    }
                }
            } catch ( Exception e ) {
                // Exceptions are reported and logged so a bad broadcast does not crash the
                // receiver.
                BugSenseHandler.sendException( e );
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers this fragment as the SearchManager dismiss listener; unconfigureSearch clears it
     * in onDestroyView so no callback arrives after the view is gone.
     */
    private void configureSearch() {
        Activity activity = getActivity();
        if ( activity != null ) {
            SearchManager searchManager = (SearchManager) activity.getSystemService( Context.SEARCH_SERVICE );
            searchManager.setOnDismissListener( this );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unconfigureSearch();
    }

    private void unconfigureSearch() {
        Activity activity = getActivity();
        if ( activity != null ) {
            SearchManager searchManager = (SearchManager) activity.getSystemService( Context.SEARCH_SERVICE );
            searchManager.setOnDismissListener( null );
        }
    }

    @Override
    public void onDismiss() {
        // Shows the search button again when the system search UI is dismissed.
        floatActionBtn.setVisibility( View.VISIBLE );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState ) {
        Bundle bundle = getArguments();
        // The arguments must be present and hold the page under this key; a fragment created
        // without arguments throws here.
        page = (AvailablePage) bundle.getSerializable( "com.lorvator.PARAM_PAGE" );
        Log.v( TAG, TAG + " jj page " + page );
        View modular_layout = inflater.inflate( R.layout.fragment_modular_page, container, false );

        rootView = modular_layout;
        rootView.setBackgroundColor( LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor( "streamScreenBackgroundColor" ) );

        floatActionBtn = (FloatingActionButton) rootView.findViewById( R.id.search_fab );
        // The host activity must implement ISearcher and, for the layout helper below, be a
        // MainActivity, or these casts throw.
        searchClickListener = new SearcherFloatingButtonListener( (ISearcher) getActivity(), floatActionBtn );
        floatActionBtn.setOnClickListener( searchClickListener );
        configureSearch();
        stylingSearch();

        layoutHelper = new PrimaryLayoutHelper( rootView, (MainActivity) getActivity() )
                .setEnableNavbar( true )
                .setEnableTabbar( true );
        layoutHelper.setPage( page );
        layoutHelper.configureNavbar();
        layoutHelper.configureTabbar();
        videoStreamRecyclerView = (RecyclerView) modular_layout.findViewById( R.id.modular_container_rv );

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        videoStreamRecyclerView.setHasFixedSize( true );
        videoStreamRecyclerView.setHasFixedSize( true );

        // Keeps up to 20 off-screen rows bound, so scrolling back does not rebind them and reload
        // their images.
        videoStreamRecyclerView.setItemViewCacheSize( 20 );
        videoStreamRecyclerView.setDrawingCacheEnabled( true );
        videoStreamRecyclerView.setDrawingCacheQuality( View.DRAWING_CACHE_QUALITY_HIGH );

        videoStreamRecyclerView.setItemViewCacheSize( 20 );
        videoStreamRecyclerView.setDrawingCacheEnabled( true );
        videoStreamRecyclerView.setDrawingCacheQuality( View.DRAWING_CACHE_QUALITY_HIGH );


        // specify an adapter
        videoInlineContainerRecyclerAdapter = new VideoInlineContainerRecyclerAdapter_2_hack_CF( getActivity(), page, carouselList, gridList );
        // The adapter starts with the empty lists; only the media-update broadcast fills them.
        videoStreamRecyclerView.setAdapter( videoInlineContainerRecyclerAdapter );

        LinearLayoutManager layoutManager = new LinearLayoutManager( getActivity() );
        videoStreamRecyclerView.setLayoutManager( layoutManager );


        return modular_layout;
    }

    private void stylingSearch() {
        if ( themeManager == null ) {
            themeManager = LorvatorApplication.getInstance()
                    .getThemeManager();
        }
        int rippleFabSearchBtnColor = themeManager.getColor( ThemeManager.SearchThemeKeys.SEARCH_FAB_FOREGROUND_COLOR,
                getResources().getColor( R.color.white ) );
        int backgroundTintFabSearchBtnColor = themeManager.getColor( ThemeManager.SearchThemeKeys.SEARCH_FAB_BACKGROUND_COLOR,
                getResources().getColor( R.color.OrangeRed ) );

        floatActionBtn.setRippleColor( rippleFabSearchBtnColor );
        floatActionBtn.setBackgroundTintList( ColorStateList.valueOf( backgroundTintFabSearchBtnColor ) );
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        Bundle bundle = getArguments();
        AvailablePage page = (AvailablePage) bundle.getSerializable( "com.lorvator.PARAM_PAGE" );
        if ( page != null ) {
            // Gives the deserialized entity the greenDAO session it needs for DAO-backed access
            // before it is used below.
            page.__setDaoSession( LorvatorApplication.getSession() );
            configureWithPage( page );
            // configureWithPage has just set this.page, so the sync that remoteUpdate builds from
            // the field gets this session-attached page.
            remoteUpdate( page );
            Bundle bundleVideoPage = new Bundle();
            bundleVideoPage.putSerializable( "VIDEO_PAGE_PARENT", page );
        }
    }

    /**
     * Depends on layoutHelper from onCreateView, so it may only run after the view exists.
     */
    public void configureWithPage( AvailablePage page ) {
        this.page = page;
        layoutHelper.setPage( page );
        layoutHelper.setArguments( getArguments() );
        layoutHelper.displayOverlayIfRequired();
        Log.v( TAG, String.format( "clientCode = %s target = %s ", page.getClientCode(), page.getMediaFilter() )
        );
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so media updates sent while the fragment
        // is paused are not received.
        IntentFilter intentFilter = new IntentFilter( "com.lorvator.INTENT_UPDATE_MEDIA" );
        intentFilter.addAction( "com.lorvator.INTENT_UPDATE_SYNC_QUEUE" );
        LocalBroadcastManager.getInstance( getActivity() )
                .registerReceiver( messageBroadcastReceiver, intentFilter );
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance( getActivity() )
                .unregisterReceiver( messageBroadcastReceiver );
    }


    @Override
    public void onStart() {
        super.onStart();
        // The EventBus subscriptions are active only between onStart and onStop.
        EventBus.getDefault()
                .register( this );
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault()
                .unregister( this );

    }

    /**
     * POSTING delivers on the poster's thread; the adapter posts from a click listener, so
     * startActivity runs on the main thread.
     */
    @Subscribe( threadMode = ThreadMode.POSTING )
    public void onEvent( ArticlePackage articlePackage ) {
        showDetailsVideo( articlePackage );

    }

    @Subscribe( threadMode = ThreadMode.POSTING )
    public void onEvent( Bundle articleAvailablePackageBundle ) {
        showDetailsVideo( articleAvailablePackageBundle );
    }

    /**
     * Uses the serialized article when the bundle has one, otherwise looks it up by id. If neither
     * key is present, the id extra is null. The page extra comes from the bundle, not from this
     * fragment's field.
     */
    private void showDetailsVideo( Bundle articleAvailablePackageBundle ) {
        ArticlePackage articlePackage = null;
        if ( articleAvailablePackageBundle.containsKey( "ArticlePackage" ) ) {
            Log.w( TAG, TAG + "warning better pass article package ids rather than object" );
            articlePackage = (ArticlePackage) articleAvailablePackageBundle.getSerializable( "ArticlePackage" );
        } else if ( articleAvailablePackageBundle.containsKey( "ArticlePackage_ID" ) ) {
            long articlePackageId = articleAvailablePackageBundle.getLong( "ArticlePackage_ID" );
            articlePackage = ArticlePackage.findWithId( LorvatorApplication.getSession(), articlePackageId );
        }
        startActivity( new Intent( getActivity(), VideoDetailsActivity.class )
                .putExtra( "com.lorvator.PARAM_PAGE", articleAvailablePackageBundle.getSerializable( "com.lorvator.PARAM_PAGE" ) )
                .putExtra( "ArticlePackage_ID", articlePackage != null ? articlePackage.getId() : null ) );
    }

    /**
     * Unlike the Bundle variant, this one always sends the fragment's own page.
     */
    private void showDetailsVideo( ArticlePackage articlePackage ) {
        startActivity( new Intent( getActivity(), VideoDetailsActivity.class )
                .putExtra( "com.lorvator.PARAM_PAGE", page )
                .putExtra( "ArticlePackage_ID", articlePackage != null ? articlePackage.getId() : null ) );
    }

    // ===================  SYNC ==================================

    public void remoteUpdate( AvailablePage page ) {
        // The argument only guards the call and picks the sync type through its page type; both
        // sync kinds are built from the field this.page.
        if ( page != null ) {
            StreamSync sync;
            if ( "mediapageVideoList".equalsIgnoreCase( page.getPageType() ) ) {
                sync = new ContentProviderStreamSync( this.page );
            } else {
                sync = new StreamSync( this.page );
            }
            // A user token is attached only when the current user's role is set.
            if ( !LorvatorApplication.getInstance()
                    .getUserManager()
                    .getLorvatorUser()
                    .isRoleUnset() ) {
                sync.setHasUserToken( LorvatorApplication.getInstance()
                        .getUserManager()
                        .getLorvatorUser()
                        .getUserToken() );
            }
            SoiDataSyncManager.getInstance()
                    .enqueueDownload( sync );
        }
    }

    /**
     * Fills the empty view with the page's no-content text and theme colors
     */
    private void configureEmpty() {
        // A missing empty view gives null and the method does nothing; the cast requires the view
        // to be a TextView, and the text is rendered from HTML.
        View empty = rootView.findViewById( android.R.id.empty );
        TextView emptyText = (TextView) empty;
        String info = page.getStreamNoContentText();
        if ( emptyText != null && !TextUtils.isEmpty( info ) ) {
            emptyText.setBackgroundColor( LorvatorApplication.getInstance()
                    .getThemeManager()
                    .getColor( "streamNoContentBackgroundColor" ) );
            emptyText.setTextColor( LorvatorApplication.getInstance()
                    .getThemeManager()
                    .getColor( "streamNoContentTextColor" ) );
            emptyText.setText( Html.fromHtml( info ) );
        }
    }
}
