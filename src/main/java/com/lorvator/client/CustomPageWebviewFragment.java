/*
 * Hosts a WebView that shows either a link URL passed in the arguments or an AvailablePage, whose
 * component data may carry inline HTML and a dismiss-on-touch flag. onCreateView reads the page
 * and flags from the arguments, sets up the web settings and JavaScript bridge, and may build a
 * PrimaryLayoutHelper. onActivityCreated then registers the broadcast receiver, resolves the URL,
 * themes the web bar and installs the web clients, and calls applyConfig unless saved state was
 * restored. onResume and onPause bracket a viewing session and each send a link-view or page-view
 * metric, the pause one with the seconds spent. Broadcasts from the bridge can remove the bridge
 * or load a new link, and the web bar buttons and back key move through the web view's history.
 */
package com.lorvator.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lorvator.client.javascript_bridge.WebViewJavascriptBridge;
import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.client.view.NavigationBarView;
import com.lorvator.service.model.AvailablePage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Fragment showing a custom page or a link in a web view
 */
public class CustomPageWebviewFragment extends Fragment implements OnBackListener {

	private final static String TAG = CustomPageWebviewFragment.class.getSimpleName();

	public static final Boolean DEBUG = false;


	private WebView mainWebView;

	/**
	 * Link URL from the arguments, given a scheme in onActivityCreated; it stays null when the
	 * arguments carry no URL.
	 */
	private String url;
	public AvailablePage page = null;
	/**
	 * Becomes true once a non-null URL argument is found; from then on the URL wins over the page,
	 * both in applyConfig and in the metric name and URL.
	 */
	private Boolean configuredWithUrl = false;
	
	/**
	 * Set in onResume and cleared in onPause; null means no session is open, so a pause without a
	 * matching resume sends no duration.
	 */
	protected Date sessionTimeStartTimestamp;
    /**
     * Starts true and is overwritten from the arguments in onCreateView; when true, the nav bar,
     * tab bar and web bar are hidden and no layout helper is built.
     */
    private boolean isBootstrapAction = true;
	private PrimaryLayoutHelper layoutHelper;
    /**
     * Argument value, true by default; the touch-to-dismiss listener is added only when this and
     * the page's component data both allow it.
     */
    private boolean isDismissOnTouchArg = false;
    private NavigationBarView primaryNavbar;
    private String themeWebbarBackgroundColorKey;
    private String themeWebbarButtonColorKey;
    /**
     * Set when the bridge's link broadcast arrives and read by handleActionSequence.
     */
    private boolean isLinkActionStep;

	public CustomPageWebviewFragment() {
		super();
		// The instance is retained across configuration changes, so fields such as page, url and
		// isBootstrapAction survive activity recreation while the view is built again.
		setRetainInstance(true);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers for back presses with any activity that holds a back listener.
		if(activity instanceof OnBackListenerHolder) {
			((OnBackListenerHolder)activity).setOnBackListener(this);
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// getArguments() must be set before the fragment is shown, since every lifecycle method
		// here reads it without a null check.
		AvailablePage temppage = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
		if (temppage != null) {
			// Because the page is set before the bootstrap flag and the layout helper are handled
			// below, on first creation configureWithPage only stores it in the page field here.
			temppage.__setDaoSession(LorvatorApplication.getSession());
			configureWithPage(temppage);
		}
		
		View v = inflater.inflate( R.layout.fragment_custom_page_webview, container, false);

		mainWebView = (WebView)v.findViewById(R.id.custom_page_webview);

        WebSettings webSettings = mainWebView.getSettings();

        webSettings.setUserAgentString("Lorvator-Android");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

        WebViewJavascriptBridge webViewJavascriptBridge = new WebViewJavascriptBridge();
        // Exposes the bridge to page JavaScript under this name; a close-button broadcast removes
        // it again in mMessageReceiver.
        mainWebView.addJavascriptInterface(webViewJavascriptBridge, "WebViewJavascriptBridge");

		
		this.isBootstrapAction = getArguments().getBoolean("BUNDLE_IS_BOOTSTRAP_ACTION", false);
        this.isDismissOnTouchArg = getArguments().getBoolean("BUNDLE_IS_DISMISS_ON_TOUCH", true);



        primaryNavbar = (NavigationBarView)v.findViewById(R.id.primaryNavbar);

		// Only this path sets the web bar theme keys; on the bootstrap path they stay null, but
		// applyWebbarTheme then hides the bar and never reads them.
		if(!isBootstrapAction) {
            themeWebbarButtonColorKey = "webbarButtonColor";
            themeWebbarBackgroundColorKey = "webbarBackgroundColor";

            if(getActivity() instanceof VideoDetailsActivity) {
                primaryNavbar.showMailboxAttr(false);
            }

            // A layout helper exists only inside MainActivity or VideoDetailsActivity, and the
            // cast requires both to be AbBaseActivity; the tab bar is enabled only outside
            // VideoDetailsActivity.
            if(getActivity() instanceof MainActivity || getActivity() instanceof VideoDetailsActivity) {
                layoutHelper = new PrimaryLayoutHelper(v, ((AbBaseActivity)getActivity())).setEnableNavbar(true)
                        .setEnableTabbar(!(getActivity() instanceof VideoDetailsActivity))
                        .setThemeHeaderBackgroundImageKey("streamHeaderCentreImage")
                        .setThemeHeaderBottomKeylineColorKey("streamHeaderButtonKeylineColor")
                        .setThemeHeaderButtonKeylineLeftColorKey("streamHeaderButtonKeylineColor")
                        .setThemeHeaderButtonKeylineRightColorKey("streamHeaderButtonKeylineColor")
                        .setThemeHeaderButtonBackgroundColorKey("streamHeaderButtonBackgroundColor")
                        .setThemeHeaderButtonForegroundColorKey("streamHeaderButtonIconColor");
            } else { // outside the main and video screens the top navigation is hidden
                ViewGroup tabViewPagerView = (ViewGroup) v.findViewById(R.id.top_navigation_ll);
                if(tabViewPagerView != null) {
                    tabViewPagerView.setVisibility(View.GONE);
                }
            }

        } else {
            primaryNavbar.setVisibility(View.GONE);
			// The layout must contain primaryTabbar, as it is used without a null check.
			v.findViewById(R.id.primaryTabbar).setVisibility(View.GONE);
		}
		
		boolean comp = isDismissOnTouchArg();
		Log.v(TAG, TAG + " jj onCreateView isDismissOnTouchArg " + isDismissOnTouchArg +
				" isDismissOnTouchComponentData " + comp
				+ " this hashCode " + this.hashCode());

        // Both sources must agree: with the argument true but the component data's dismiss value
        // "0", no listener is added.
        if(isDismissOnTouchArg && isDismissOnTouchArg()) {
            mainWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The first touch broadcasts a forward step and then removes its own listener,
                    // so later touches send nothing; returning false leaves the touch to the
                    // WebView as usual.
                    Intent bootstrapNewActionIntent = new Intent();
                    Log.v(TAG, TAG + " jj onCreateView onTouch go next bootstrap step");
                    bootstrapNewActionIntent.setAction("INTENT_BOOTSTRAP_SEQUENCE_GO_FORWARD");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(bootstrapNewActionIntent);
                    mainWebView.setOnTouchListener(null);
                    return false;
                }
            });
        }


		return(v);
	}





	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// Registered before content loads so bridge broadcasts from the first page are received.
		this.initUpdateMediaReceiver();
		
		if(!isBootstrapAction && layoutHelper != null) {
			layoutHelper.setArguments(this.getArguments());
		}

		url = getArguments().getString("com.lorvator.PARAM_URL");
		if (url != null && !url.contains("://")) {// Make sure that defaults to http if not specified in url
			url = "http://" + url;
		}
		if (url != null) {
			configuredWithUrl = true;
		}

		LorvatorApplication.trackBreadcrumb("BrowserFragment:onActivityCreated() " + (page != null ? page.getRemoteId() : url));

        // getView() is non-null here because onCreateView has already returned the inflated view.
        applyWebbarTheme(getView());


		if(!isBootstrapAction && layoutHelper != null) {
			layoutHelper.configureNavbar();
		}

		mainWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// primaryNavbar is found in onCreateView on both paths, so it is set even when
				// hidden on the bootstrap path.
				primaryNavbar.updateProgressBarState(progress);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d(TAG, TAG + " jj WebChromeClient onConsoleMessage " + cm.message() + " -- From line "
						+ cm.lineNumber() + " of "
						+ cm.sourceId() );
				// Returning true marks the console message as handled after it is logged.
				return true;
			}
		});


		mainWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Replaces the failed content with a centred heading of the error description, on
				// the theme's screen background or "Gainsboro" when the theme has none.
				String bgColour = LorvatorApplication.getInstance().getThemeManager().getString("streamScreenBackgroundColor", "Gainsboro");
				String html = "<html><body bgcolor='" + bgColour + "';><H3 style='margin-top: 25%; text-align: center;'>" + description + "</H3></body></html>";
				mainWebView.loadData(html, "text/html", "UTF-8");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v(TAG, TAG + " onPageStarted jj url " + url + " page.getUrl() " + (page != null ? page.getUrl() : "null page"));
				// The helper is null on the bootstrap path and outside the main and video screens,
				// so the progress state is only updated when it exists.
				if(getLayoutHelper() != null) {
					getLayoutHelper().updateProgressBarState(true);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v(TAG, TAG + " onPageFinished jj url " + url + " from available page ");
				if(getLayoutHelper() != null) {
					getLayoutHelper().updateProgressBarState(false);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v(TAG, TAG + " shouldOverrideUrlLoading jj url " + url );
				boolean isOverriden = false;
				// Only http and https pages load in the WebView (return false); any other scheme
				// goes to an ACTION_VIEW intent and returns true, even when starting the activity
				// throws and is only logged.
				if( !url.startsWith("http:") && !url.startsWith("https:") ) {
					isOverriden = true;
					try{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}catch(Exception e){
						Log.e("webview", "cant open " + e.getLocalizedMessage());
					}
				}
				return isOverriden;
			}

		});

		// With no saved state restoreState is not called; if it restores nothing it returns null,
		// and in both cases applyConfig loads the content fresh.
		if(savedInstanceState == null || mainWebView.restoreState(savedInstanceState) == null) {
            applyConfig();
		}

		if(!isBootstrapAction && layoutHelper != null) {
			layoutHelper.displayOverlayIfRequired();
		}

	}

	public PrimaryLayoutHelper getLayoutHelper() {
		return layoutHelper;
	}

	public void setLayoutHelper(PrimaryLayoutHelper layoutHelper) {
		this.layoutHelper = layoutHelper;
	}

	@Override
	public void onResume() {
		super.onResume();


		// Same choice as in onPause: the URL argument, otherwise the page URL, otherwise ""; with
		// no URL argument and no page the metric is a page view with an empty URL.
		String metricUrl = configuredWithUrl ? url : page != null ? page.getUrl() : "";
	    String metricName = configuredWithUrl ? MetricManager.REST_METRIC_NAME_LINK_VIEW : MetricManager.REST_METRIC_NAME_PAGE_VIEW;
		// The resume metric carries a null duration; only the pause metric carries time spent.
		MetricsUtils.syncMetric(MetricParamsFactory.forLink(metricName, page != null ? page.getRemoteId() : null, metricUrl, null));
		sessionTimeStartTimestamp = new Date();

		if (layoutHelper != null) {
			layoutHelper.onResume();
		}
		// The web view is null after onDestroyView, and exceptions from its resume are printed
		// instead of thrown.
		if(mainWebView != null) {
			try {
				mainWebView.onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// only update if a session is in progress
		if(sessionTimeStartTimestamp != null) {
			String metricUrl = configuredWithUrl ? url : page != null ? page.getUrl() : "";
		    String metricName = configuredWithUrl ? MetricManager.REST_METRIC_NAME_LINK_VIEW : MetricManager.REST_METRIC_NAME_PAGE_VIEW;
			// Milliseconds are divided by a double, so 2500 ms gives 2.5 seconds rather than a
			// truncated 2.
			Double timeActive = ((new Date().getTime() - sessionTimeStartTimestamp.getTime())/1000.00);

			MetricsUtils.syncMetric(MetricParamsFactory.forLink(metricName, page != null ? page.getRemoteId() : null, metricUrl, timeActive));
			sessionTimeStartTimestamp = null;
		}
		if(mainWebView != null) {
			try {
				mainWebView.onPause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(mainWebView != null) {
			// The web view state is written into outState so onActivityCreated can restore it.
			mainWebView.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Set the page shown by this fragment
	 * 
	 * @param p
	 */
	public void configureWithPage(AvailablePage p) {
		this.page = p;
		// The helper gets the page only when it exists and the fragment is not a bootstrap step.
		if(!isBootstrapAction && layoutHelper != null) {
			this.layoutHelper.page = p;
		}
	}

	/**
	 * Load the configured url, or the page's html or url, into the web view
	 */
	public void applyConfig() {

		// Content is chosen in this order: a URL argument, then the url field when there is no
		// page, then non-empty inline HTML under the page's "webview" data, then the page URL; a
		// page with neither leaves the web view as it is.
		Map<String, Object> webview = null;

		if(mainWebView == null) {
			Log.e(TAG, "Attempting to update gone webview!");
		} else {
			Map<String, Object> data = page != null ? page.getComponentDataMap() : null;
			if (data != null) {
				if (data.containsKey("webview")) {
					// The "webview" entry is cast without a check and must be a map.
					webview = (Map<String, Object>) data.get("webview");
				}
			}

			if (configuredWithUrl) {
				Log.w(TAG, "debug load data from configuredWithUrl");
				mainWebView.loadUrl(url);

			} else if (page == null) {
				Log.w(TAG, "debug load data from page is null");
				mainWebView.loadUrl(url);


			} else if (webview != null && webview.containsKey("html")) {
                Log.v(TAG, "debug load data from page using data html");
				String html = (String)webview.get("html");
				// A "webview" map whose "html" is null or empty falls back to the page URL.
				if(TextUtils.isEmpty(html)) {
					Log.v(TAG, "debug load data from page getUrl  html started with data: case");
					mainWebView.loadUrl(page.getUrl());

				} else {
					Log.v(TAG, "debug load data from page using data html confirmed");
					mainWebView.loadData(html, "text/html", "UTF-8");
				}

			}else if (page.getUrl() == null) {
				// Only logged; nothing is loaded when the page has no URL.
				Log.w(TAG, String.format("debug load data from page <%s> url is null", page.getRemoteId()));

			} else {
				Log.v(TAG, "debug load data from page getUrl");
				mainWebView.loadUrl(page.getUrl());
			}
		}
	}


	public void applyWebbarTheme(View v) { 
		View layoutWebbar = v.findViewById( R.id.layoutWebbar);
		if(layoutWebbar != null) {
			if(isBootstrapAction) {
				layoutWebbar.setVisibility(View.GONE);
			} else {
				// The web bar is hidden only when the page sets its transport controls to false; a
				// null value keeps it shown.
				if(page != null && page.getWebTransportControlsEnabled() != null && page.getWebTransportControlsEnabled() == false ) {
					layoutWebbar.setVisibility(View.GONE);
				} else {
					layoutWebbar.setVisibility(View.VISIBLE);
					// The theme keys were set in onCreateView on the non-bootstrap path, the only
					// one that reaches here.
					layoutWebbar.setBackgroundColor( LorvatorApplication.getInstance().getThemeManager().getColor(themeWebbarBackgroundColorKey));

					// When the web bar exists, the layout must also have the home, back and
					// forward buttons, as they are used without null checks.
					ImageButton buttonWebbarHome = (ImageButton)v.findViewById(R.id.buttonWebbarHome);
					buttonWebbarHome.setBackgroundColor(Color.TRANSPARENT);
					buttonWebbarHome.setColorFilter(LorvatorApplication.getInstance().getThemeManager().getColor(themeWebbarButtonColorKey));

					buttonWebbarHome.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goHome();
						}
					} );	


					ImageButton buttonWebbarBack = (ImageButton)v.findViewById(R.id.buttonWebbarBack);
					buttonWebbarBack.setBackgroundColor(Color.TRANSPARENT);
					buttonWebbarBack.setColorFilter(LorvatorApplication.getInstance().getThemeManager().getColor(themeWebbarButtonColorKey));
					// Back goes through goBack, so the page's home-style back behaviour applies,
					// while forward calls the WebView directly.
					buttonWebbarBack.setOnClickListener(view -> goBack() );


					ImageButton buttonWebbarForward = (ImageButton)v.findViewById(R.id.buttonWebbarForward);
					buttonWebbarForward.setBackgroundColor(Color.TRANSPARENT);
					buttonWebbarForward.setColorFilter(LorvatorApplication.getInstance().getThemeManager().getColor(themeWebbarButtonColorKey));
					buttonWebbarForward.setOnClickListener(view -> mainWebView.goForward());
				}
			}
		}

	}
	
	/**
	 * Unless handleActionSequence returns true, this logs a destroyed web view, reloads the start
	 * content when the page asks for home-style back, or steps back in the WebView history.
	 */
	public void goBack() {
        if(!handleActionSequence()) {
            if (mainWebView == null) {
                Log.e(TAG, "Attempting back on gone webview!");

            } else if (page != null && page.isWebviewTransportBackBehaviourHome()) {
                goHome();
            } else {
                mainWebView.goBack();
            }
        }
	}


	public void goHome() {
        if(!handleActionSequence()) {
            // Reloads the starting content through applyConfig instead of stepping through
            // history.
            applyConfig(); // Reset page
        }
	}



	@Override
	public boolean onBackPressed() {
		boolean handled = false;

		boolean webViewCanGoBackConf = ( mainWebView != null && mainWebView.canGoBack() );

		if(webViewCanGoBackConf) {
			handled = true;
			mainWebView.goBack();
		}

		return handled;
	}

    private boolean handleActionSequence() {
        boolean handled = false;
        if(isLinkActionStep) {
            Log.v(TAG, TAG + " jj onBackPressed is link step for " + (mainWebView != null ? mainWebView.getUrl() : "web view is null") );

            getActivity();
        }
        return handled;
    }

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained fragment outlives its view, so the web view is torn down here and the field
		// set to null, which the null checks in later callbacks rely on.
		if(mainWebView != null) {
			mainWebView.setWebChromeClient(null);
			mainWebView.setWebViewClient(null);
			mainWebView.destroy();
			mainWebView = null;
		}
	}

	@Override
	public void onDestroy() {
		// The receiver was registered against the application instance, so it is unregistered with
		// the same one.
		LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).unregisterReceiver(mMessageReceiver);
		if(mainWebView != null) {
			mainWebView.setWebChromeClient(null);
			mainWebView.setWebViewClient(null);

			mainWebView = null;
		}

		this.layoutHelper = null;
		super.onDestroy();
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the listener set in onAttach, but only for non-bootstrap fragments on an
		// AbBaseActivity.
		if(!isBootstrapAction && getActivity() instanceof AbBaseActivity) {
			((AbBaseActivity)getActivity()).setOnBackListener(null);
		}
	}


	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.i(TAG, "finalize");
	}

	/**
	 * Returns true unless the page's component data holds exactly the string "0" under the dismiss
	 * key; a missing key, a null page or an Integer 0 all give true.
	 */
	public boolean isDismissOnTouchArg() {
		boolean returnBool = true;
		if(page != null && page.getComponentData() != null) {
			Map<String, Object> componentData = page.getComponentDataMap();
			if(componentData != null ) {
				Object arg = componentData.get(Constants.WEB_ACTION_DISMISS_ON_TOUCH);
				Log.v(TAG, TAG + " jj isDismissOnTouchArg component data " + new ArrayList(componentData.keySet()) + " dismissOnTouch " + arg + " page " + page);
				returnBool = !"0".equals(arg);
			}
		} else {
			Log.d(TAG, TAG + " jj isDismissOnTouchArg if caused page " + page + (page == null ? "" : " or component data"));
		}
		return returnBool;
	}
	

	/**
	 * Close-button broadcasts remove the JavaScript bridge; link-button broadcasts mark a link
	 * step and load the URL if it is non-empty. Other actions in the filter are only logged.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, TAG + " jj receive intent action " + intent.getAction());
			if(intent.getAction().equals(Constants.JS_BRIDGE_CALLBACK_CLOSE_BTN)) {
                if(mainWebView != null) {
                    mainWebView.removeJavascriptInterface("WebViewJavascriptBridge");
                }
			} else if(intent.getAction().equals(Constants.JS_BRIDGE_CALLBACK_LINK_BTN)) {
                isLinkActionStep = true;
				String linkUrl = intent.getStringExtra(Constants.JS_BRIDGE_EVENT_LINK_ARGUMENTS_URL);
                Log.v(TAG, TAG + " jj loading js url " + linkUrl);
				if(mainWebView != null && !TextUtils.isEmpty(linkUrl)) {
                    Log.v(TAG, TAG + " jj loading js url " + linkUrl + " loading confirmed");
					mainWebView.loadUrl(linkUrl);
				}

			}
		}
	};



	private void initUpdateMediaReceiver() {
		IntentFilter updateMediaIntentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
		updateMediaIntentFilter.addAction("com.lorvator.INTENT_UPDATE_USEr");
		updateMediaIntentFilter.addAction("com.lorvator.INTENT_CUSTOM_BROWSER");
		updateMediaIntentFilter.addAction("com.lorvator.INTENT_SHOW_INBOX");
		updateMediaIntentFilter.addAction("ntfy");
		updateMediaIntentFilter.addAction(Constants.JS_BRIDGE_CALLBACK_CLOSE_BTN);
		updateMediaIntentFilter.addAction(Constants.JS_BRIDGE_CALLBACK_LINK_BTN);
		// Unregistering first means repeated calls, as when the retained fragment gets a new
		// activity, do not register the receiver twice.
		LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).registerReceiver(mMessageReceiver, updateMediaIntentFilter );

	}

}
