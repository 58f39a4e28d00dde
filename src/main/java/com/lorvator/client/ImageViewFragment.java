/*
 * Shows one zoomable image inside the shared navbar and tabbar chrome, and reports view and
 * session-time metrics. onCreateView inflates the layout and builds a PrimaryLayoutHelper themed
 * with stream header keys. onActivityCreated reads the arguments, binds the page to the current
 * DAO session, configures the navbar and tabbar, and loads the page's image through the theme
 * manager. It also subscribes to local media and sync-queue broadcasts, which are forwarded to the
 * helper. onResume sends a link-view or page-view metric and starts a timer, and onPause sends the
 * elapsed seconds as a session-time metric. The helper has to exist before onActivityCreated runs,
 * and onDestroy drops it.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.service.model.AvailablePage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.Date;

public class ImageViewFragment extends Fragment {
    private static final String TAG = ImageViewFragment.class.getSimpleName();
    public static final Boolean DEBUG = false;

    private PrimaryLayoutHelper layoutHelper;

    private ImageViewTouch imageView;
    private String url;
    /**
     * Set through configureWithPage, which also gives the same page to the layout helper.
     * applyConfig and both metric methods read it.
     */
    public AvailablePage page = null;
    /**
     * True when PARAM_URL was supplied; metrics are then sent as link views carrying that url
     * instead of page views.
     */
    private Boolean configuredWithUrl = false;
    /**
     * Start of the current visible period. It is non-null only between onResume and the next
     * onPause.
     */
    protected Date sessionTimeStartTimestamp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        rootView = inflater
                .inflate(R.layout.fragment_image_view, container, false);

        imageView = (ImageViewTouch) rootView.findViewById(R.id.imageViewBackground);

        layoutHelper = new PrimaryLayoutHelper(rootView,
                (MainActivity) getActivity())
                .setEnableNavbar(true)
                .setEnableTabbar(true)
                .setThemeHeaderBackgroundImageKey("streamHeaderCentreImage")
                .setThemeHeaderBottomKeylineColorKey("streamHeaderButtonKeylineColor")
                .setThemeHeaderButtonKeylineLeftColorKey("streamHeaderButtonKeylineColor")
                .setThemeHeaderButtonKeylineRightColorKey("streamHeaderButtonKeylineColor")
                .setThemeHeaderButtonBackgroundColorKey("streamHeaderButtonBackgroundColor")
                .setThemeHeaderButtonForegroundColorKey("streamHeaderButtonIconColor");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The helper gets the same arguments before configureNavbar and configureTabbar run below.
        layoutHelper.setArguments(getArguments());

        // url passed directly in the arguments
        url = getArguments().getString("com.lorvator.PARAM_URL");
        if (url != null) {
            configuredWithUrl = true;
        }

        final AvailablePage page = (AvailablePage) getArguments()
                .getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            // The page's DAO session is set to the application session before the page is handed
            // to this fragment and the helper.
            page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage(page);
        }

        // setup overlay accessory
        layoutHelper.configureNavbar();
        layoutHelper.configureTabbar();
        // applyConfig reads page without a null check, so this call needs a PARAM_PAGE argument to
        // have been set above.
        applyConfig();
        layoutHelper.displayOverlayIfRequired();

        // subscribe to media and sync queue updates
        IntentFilter intentFilter = new IntentFilter(
                "com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        // This registration is balanced by the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver, intentFilter);

        // background color defaults to black
        Integer color = LorvatorApplication
                .getInstance()
                .getThemeManager()
                .getColor("imageviewBackgroundColor",
                        0xFF000000);
        getView().setBackgroundColor(color);
    }

    // forwards broadcasts to the layout helper
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check matters because onDestroy clears the helper.
            if (getLayoutHelper() != null)
                getLayoutHelper().onBroadcastReceive(context, intent);
        }
    };

    public PrimaryLayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    public void setLayoutHelper(PrimaryLayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    @Override
    public void onResume() {
        super.onResume();

        // enviar primeira metrica
        String metricName;

        if (configuredWithUrl) {
            metricName = MetricManager. REST_METRIC_NAME_LINK_VIEW;
        }
        else {
            metricName = MetricManager. REST_METRIC_NAME_PAGE_VIEW;
        }

        // For example, with PARAM_URL present the metric is LINK_VIEW with that url. Otherwise it
        // is PAGE_VIEW with the page's url, or with an empty string when there is no page either.
        String urlToMetric;
        if (configuredWithUrl) {
            urlToMetric = url;
        }
        else if (page != null) {
            urlToMetric = page.getUrl();
        }
        else {
            urlToMetric = "";
        }

        // The remote id is null when no page was configured. The last argument is null because a
        // view metric carries no duration.
        MetricsUtils.syncMetric(MetricParamsFactory.forLink(metricName,
                (page != null ? page.getRemoteId() : null),
                urlToMetric, null));

        // Marks the start of the session that onPause measures.
        sessionTimeStartTimestamp = new Date();
    }

    @Override
    public void onPause() {
        super.onPause();

        // enviar segunda metrica (REST_METRIC_NAME_PAGE_SESSION_TIME)
        if (sessionTimeStartTimestamp != null) {
            String metricName = MetricManager. REST_METRIC_NAME_PAGE_SESSION_TIME;

            String urlToMetric;
            if (configuredWithUrl) {
                urlToMetric = url;
            }
            else if (page != null) {
                urlToMetric = page.getUrl();
            }
            else {
                urlToMetric = "";
            }

            // Elapsed milliseconds divided by 1000.0; for example, 2500 ms gives 2.5 seconds.
            Double timeActive = ((double) (new Date().getTime() - sessionTimeStartTimestamp.getTime()) / 1000.0);
            MetricsUtils.syncMetric(MetricParamsFactory.forLink(metricName,
                    (page != null ? page.getRemoteId() : null),
                    urlToMetric, timeActive));

            // Cleared so a later pause without a resume sends nothing.
            sessionTimeStartTimestamp = null;
        }
    }

    /**
     * Keeps the fragment's page and the helper's page pointing at the same object. layoutHelper
     * must already exist when this is called.
     */
    public void configureWithPage(AvailablePage page) {
        this.page = page;
        layoutHelper.page = page;
    }

    public void applyConfig() {
        // With no url, only a warning is logged and the image view stays empty over the background
        // colour.
        if (page.getUrl() == null)
            Log.w(TAG, String.format("page <%s> url is null", page.getRemoteId()));
        else {
            try {
                if (page.getUrl() != null) {
                    // Options cache in memory and on disc and decode the bitmap stretched to the
                    // exact target size.
                    DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .displayer(new SimpleBitmapDisplayer())
                            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED);

                    // The theme manager is given the page and the property name "url", not the url
                    // string, and resolves the image itself.
                    LorvatorApplication
                            .getInstance()
                            .getThemeManager()
                            .displayImage(
                                    page,
                                    "url",
                                    false,
                                    imageView,
                                    b,
                                    LorvatorApplication.getInstance()
                                            .getImageLoadingListener());
                }
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView, while getActivity() still gives the same
        // activity used for registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dropped here, after the view and its receiver are gone; getLayoutHelper() returns null
        // from now on.
        layoutHelper = null;
        super.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i(TAG, "finalize");
    }
}
