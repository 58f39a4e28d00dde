/*
 * Hosts the app's screens as fragments in content_frame, runs the left navigation drawer, and
 * sends app links, push-notification intents and local broadcasts to the right page. On a fresh
 * start it either resolves an app link to an article, from the local greenDAO store or over
 * Retrofit, or it shows the campaign's initial page or the inbox and starts push registration.
 * Fragment navigation goes through the Bundle-based selectPrimaryFragmentPage, which first checks
 * the page's required actions; if they are incomplete it saves the call's arguments, launches an
 * actions screen, and onActivityResult replays the call. currentPage feeds search context, and
 * onBackListener is cleared on each committed fragment switch, so the new fragment must register
 * again.
 */
package com.lorvator.client;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SearchEvent;
import android.view.View;
import android.widget.Toast;

import com.lorvator.client.facebook.LorvatorFacebookUtils;
import com.lorvator.client.facebook.LocalFacebookEventLoggerHelper;
import com.lorvator.client.functional.networking.actions.utils.ActionsDataUtils;
import com.lorvator.client.functional.networking.connections.UserProfileDetailedFragment;
import com.lorvator.client.functional.networking.messaging.MessageDetailedFragment;
import com.lorvator.client.functional.networking.messaging.WriteMessageFragment;
import com.lorvator.client.page_features.FullscreenSupport;
import com.lorvator.client.page_features.PageSuportedCustomOrientation;
import com.lorvator.client.search.ISearcher;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.service.gcm.RegistrationIntentService;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.callback.SuggestionsSearchCallback;
import com.lorvator.retrofit_2.rest.apiinterface.response.SearchSuggestionJsonResponse;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosted fragments reach navigation, back handling and search through the interfaces this activity
 * implements.
 */
public class MainActivity extends AbBaseActivity implements ContentManager, OnBackListenerHolder, ISearcher {
    private static final String TAG = MainActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Set by a fragment through setOnBackListener and checked first by onBackPressed. It is reset
     * to null each time selectPrimaryFragmentPage commits a new fragment.
     */
    private OnBackListener onBackListener;
    /**
     * Built from the launch intent in onCreate and replaced when a push intent carries a deepLink
     * extra. selectDetailFragmentPage reads isAppLink from it, so it must be assigned before any
     * detail page is shown.
     */
    private AppLinksUriAnalyzer appLinkAnalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " jj lifecycle onCreate " + savedInstanceState);
        LorvatorApplication.trackBreadcrumb("MainActivity:onCreate()");
        setContentView(R.layout.activity_main);
        // Created before anything else because the app-link branch skips the broadcast receiver,
        // the initial page and push registration entirely.
        appLinkAnalizer = new AppLinksUriAnalyzer(this, getIntent());
        if (appLinkAnalizer.isAppLink()) {
            initActivityWithAppLink();
        } else {
            initUpdateMediaReceiver();
            // A null state means a fresh start. On recreation the fragment manager restores its
            // own fragments, restoreMainEntities does nothing, and push registration is not
            // repeated.
            if (savedInstanceState == null) {
                initMainEntities();
                setupGCM();
                setupFcm();
            } else {
                restoreMainEntities();
            }
        }
    }

    /**
     * Requests both location permissions together when either one is missing. The answer arrives
     * in onRequestPermissionsResult under RUNTIME_PERMISSION_REQUEST_CODE_LOCATION.
     */
    private void initRuntimePermissions() {
        int coarseLocationPermissionStatus = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermissionStatus = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        Log.v(TAG, TAG + " jj initRuntimePermissions locationPermissionStatus " + coarseLocationPermissionStatus + " " + fineLocationPermissionStatus);
        if (coarseLocationPermissionStatus != PackageManager.PERMISSION_GRANTED || fineLocationPermissionStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, Constants.RUNTIME_PERMISSION_REQUEST_CODE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are only logged and passed to super; no permission outcome changes
        // behaviour here.
        Log.v(TAG, TAG + " jj onRequestPermissionsResult requestCode " + requestCode + " permissions " + Arrays.toString(permissions) + " grantResults " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resolves the article named by the app link. It first looks it up locally within the active
     * outer campaign package. If nothing is stored, it requests the article remotely, persists it
     * and shows it. Page links only log.
     */
    private void initActivityWithAppLink() {
        if (appLinkAnalizer.isArticle()) {
            QueryBuilder<ArticlePackage> qbArticle = LorvatorApplication.getSession().getArticlePackageDao().queryBuilder();
            // Both conditions must match, so the same remote key stored under another campaign
            // package is not found. The active outer campaign package must be non-null here.
            qbArticle.where(ArticlePackageDao.Properties.CampaignPackageId.eq(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getId()), ArticlePackageDao.Properties.RemotePrimaryKey.eq(appLinkAnalizer.getArticleRemoteId()));
            // limit(1) keeps unique() from throwing on duplicate rows. The result is one article
            // or null.
            final ArticlePackage articlePackage = qbArticle.limit(1).build().unique();
            AvailablePage availablePage = null;
            // The link segment may be a remote id or a slug, and the remote-id lookup is tried
            // first. If the segment is empty or both lookups fail, the page stays null and the
            // article is shown without a parent page.
            String pageIdOrSlug = appLinkAnalizer.getPageIdOrSlug();
            if (!TextUtils.isEmpty(pageIdOrSlug)) {
                availablePage = AvailablePage.findOneByRemoteId(pageIdOrSlug, LorvatorApplication.getSession());
                if (availablePage == null) {
                    availablePage = AvailablePage.findOneBySlug(pageIdOrSlug, LorvatorApplication.getSession());
                    Log.v(TAG, TAG + " app link parsing. Page open by slug " + availablePage);
                }
            }
            if (articlePackage != null) {
                selectDetailFragmentPage(availablePage, articlePackage);
            } else {
                // Copied into a final local so the anonymous callback can capture it.
                final AvailablePage page = availablePage;
                Callback<Map> requestListener = new Callback<Map>() {

                    @Override public void onResponse(Call<Map> call, Response<Map> response) {
                        Log.v(TAG, TAG + " jj appLinks article request succeed " + response.body() + " and page is " + page);
                        CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
                        // A null package is only logged; createFromJson still receives it
                        // unchanged.
                        if (cp == null) {
                            Log.v(TAG, TAG + " campaign package getActiveOuterCampaignPackage is null");
                        }
                        if (response.body() != null) {
                            // The article map is expected under the "item" key of the response
                            // body.
                            Map<String, Object> list = (Map<String, Object>) response.body().get("item");
                            ArticlePackage createdArticlePackage = ArticlePackage.createFromJson(SoiDataSyncManager.getInstance().getSession(), list, cp);
                            // Stored with insertOrReplace, so a later open of the same link finds
                            // it in the local lookup and makes no request.
                            LorvatorApplication.getSession().getArticlePackageDao().insertOrReplace(createdArticlePackage);
                            selectDetailFragmentPage(page, createdArticlePackage);
                        } else {
                            try {
                                // An empty body is handled as a failure, which ends the activity.
                                // If reading the error body throws, that is handled as a failure
                                // too.
                                onFailure(call, new RuntimeException("map from payload is null. Error body " + (response.errorBody() != null ? response.errorBody().string() : null)));
                            } catch (IOException e) {
                                e.printStackTrace();
                                onFailure(call, e);
                            }
                        }
                    }

                    // Shows a toast and finishes the activity. This also happens when the link
                    // came from an inbox deep link, where some page may already be on screen.
                    @Override public void onFailure(Call call, Throwable t) {
                        Toast.makeText(MainActivity.this, "Can't recieve an article from http. App's  stopped.", Toast.LENGTH_LONG).show();
                        Log.v(TAG, TAG + " onCreate requestArticle impossible get article for articlePackage key " + appLinkAnalizer.getArticleRemoteId());
                        finish();
                    }
                };

                // The active package's campaign id identifies the app to the request. The page id
                // or slug is passed on unchanged, even when empty.
                String appId = LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getCampaignId();
                RetrofitHelperInternal.requestArticle(requestListener, appId, appLinkAnalizer.getArticleRemoteId(), appLinkAnalizer.getPageIdOrSlug());
            }
        } else if (appLinkAnalizer.isPage()) {
            Log.v(TAG, TAG + " jj ap link is page. Currently not implemented yet");
        }
    }

    private void restoreMainEntities() {

    }

    private void destroyMainEntities() {

    }

    private void initMainEntities() {
        // A launch from a push notification carries the source.gcm extra and goes to the inbox or
        // its deep link. Any other fresh launch shows the campaign's initial page as the stack
        // root.
        if (getIntent() != null && getIntent().hasExtra("com.lorvator.client.source.gcm")) {
            selectInboxFragmentPage(getIntent());
        } else {
            setPrimaryWithInitialPage();
        }
    }

    /**
     * Receives only local broadcasts, since it is registered through LocalBroadcastManager.
     * Actions other than the three handled branches, UPDATE_MEDIA among them, have no effect.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA")) {
                if (intent.getAction().equals("com.lorvator.INTENT_CUSTOM_BROWSER")) {
                    // Opens the broadcast URL in a browser fragment with no parent page.
                    selectBrowserFragmentPage(null, intent.getStringExtra("com.lorvator.PARAM_URL"));
                } else if (intent.getAction().equals("com.lorvator.INTENT_SHOW_INBOX")) {
                    selectInboxFragmentPage(intent);
                } else if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_USEr")) {
                    // Restarts the push registration service, subject to the Play services check.
                    setupGCM();
                }
            }
        }
    };

    /**
     * Registered in onCreate only outside the app-link path, and unregistered in onDestroy.
     */
    private void initUpdateMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_USEr");
        intentFilter.addAction("com.lorvator.INTENT_CUSTOM_BROWSER");
        intentFilter.addAction("com.lorvator.INTENT_SHOW_INBOX");
        intentFilter.addAction("ntfy");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    /**
     * Called from onPostCreate, so the layout exists. drawerLayout stays null until then, and code
     * that runs earlier must tolerate that.
     */
    private void initLeftDrawer(Bundle savedInstanceState) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override public void onDrawerOpened(View drawerView) {
                // Keeps the toggle's indicator in step with the drawer as it opens.
                syncState();
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        boolean isFirstEverRun = false;
        // The flag is read before it is written, so isFirstEverRun is true only on the first call
        // ever.
        if (!LorvatorApplication.getInstance().getUserPreferenceBool("isFirstEverBootstrapCompleted", false)) {
            isFirstEverRun = true;
        }
        // Written at once, so the first run is used up even when the drawer stays closed.
        LorvatorApplication.getInstance().putUserPreference("isFirstEverBootstrapCompleted", true);
        // Mode 0 never opens the drawer, 1 opens it only on the first ever run, and 2 opens it on
        // every fresh start. Other values, such as 3, pass the > 0 test but match neither case and
        // leave it closed. For example, mode 1 on a second launch has isFirstEverRun false, so the
        // drawer stays closed.
        int startLeftMode = LorvatorApplication.getInstance().getThemeManager().getLong("startLeftMenuMode", (long) 0).intValue();
        Log.v(TAG, TAG + " jj initLeftDrawer startLeftMode " + startLeftMode + " isFirstEverRun " + isFirstEverRun);
        // Skipped on recreation so a rotation does not reopen the drawer.
        if (savedInstanceState == null) {
            if ((startLeftMode > 0) && (((startLeftMode == 1) && isFirstEverRun) || (startLeftMode == 2))) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LorvatorApplication.trackBreadcrumb("MainActivity:onResume()");
        long nowSeconds = System.currentTimeMillis() / 1000L;
        // Each resume syncs and authenticates the app, activates app-event logging and refreshes
        // search suggestions.
        LorvatorApplication.getInstance().syncAppAndAuthenticate();
        LorvatorFacebookUtils.activateAppIfAllowed(this);
        RetrofitHelperInternal.requestSearchSuggestions(new SuggestionsSearchCallback());
    }

    /**
     * Reads a JSON array from an asset file, parses it with Gson and only logs the result. An
     * IOException is printed and the method returns. Malformed JSON makes Gson throw an unchecked
     * exception, which is not caught here.
     */
    public void readSearchSuggestionsSpiritOfRay(String filePath) {
        InputStream iStream = null;
        try {
            iStream = getAssets().open(filePath);
            Scanner sc = new Scanner(iStream);
            StringBuilder sbuilder = new StringBuilder();
            while (sc.hasNextLine()) {
                // nextLine strips the line terminator, so a newline is added back.
                sbuilder.append(sc.nextLine() + "\n");
            }

            Gson gson = new Gson();
            SearchSuggestionJsonResponse[] array = gson.fromJson(sbuilder.toString(), SearchSuggestionJsonResponse[].class);
            Log.v(TAG, TAG + " jj gson list " + Arrays.toString(array));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether reading succeeded or not. A close failure is
            // only printed.
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        String str = null;
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            str = searchEvent != null ? searchEvent.getInputDevice().toString() : null;
        } else {
            str = searchEvent != null ? searchEvent.toString() : null;
        }
        Log.v(TAG, TAG + " jj onSearchRequested jj " + str);
        return super.onSearchRequested(searchEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the activation in onResume.
        LorvatorFacebookUtils.deactivateAppIfAllowed(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LorvatorFacebookUtils.onContextStopIfAllowed();
    }

    /**
     * Handles intents delivered while the activity is running. getIntent() is not updated here, so
     * it still returns the original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v(TAG, TAG + " jj onNewIntent " + intent + " extras " + LorvatorDebugUtils.getIntentExtras(intent) + " simple extra keys message " + intent.getStringExtra("message"));
        // Only push-notification intents navigate; every other intent is just logged.
        if (intent.hasExtra("com.lorvator.client.source.gcm")) {
            LorvatorApplication.trackBreadcrumb("MainActivity:onNewIntent(SOURCE_GCM)");
            selectInboxFragmentPage(intent);
        }
        LorvatorApplication.trackBreadcrumb("MainActivity:onNewIntent() unknown action");
    }

    /**
     * Shows diagnostic toasts for the screen-size bucket and the density bucket.
     */
    private void screeninfo() {
        // Masking with SIZE_MASK keeps the other screenLayout bits out of the comparison. An
        // xlarge screen falls through to the last branch.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Toast.makeText(this, "Large screen", Toast.LENGTH_LONG).show();
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            Toast.makeText(this, "Normal sized screen", Toast.LENGTH_LONG).show();
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            Toast.makeText(this, "Small sized screen", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Screen size is neither large, normal or small", Toast.LENGTH_LONG).show();
        }

        // to check mdpi/hdpi/xhdpi etc.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;

        // Only the exact low, medium and high densities (120, 160, 240) match a named branch. An
        // xhdpi screen at 320 reaches the final message.
        if (density == DisplayMetrics.DENSITY_HIGH) {
            Toast.makeText(this, "DENSITY_HIGH... Density is " + String.valueOf(density), Toast.LENGTH_LONG).show();
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            Toast.makeText(this, "DENSITY_MEDIUM... Density is " + String.valueOf(density), Toast.LENGTH_LONG).show();
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            Toast.makeText(this, "DENSITY_LOW... Density is " + String.valueOf(density), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Density is neither HIGH, MEDIUM OR LOW.  Density is " + String.valueOf(density), Toast.LENGTH_LONG).show();
        }
    }

    private void setPrimaryWithInitialPage() {
        // The initial page may redirect through effectivePage, and the page itself is used when
        // that returns null. It is shown as the stack root. Nothing is shown if the campaign has
        // no initial page.
        AvailablePage page = LorvatorApplication.getInstance().getActiveOuterCampaignPackage().findInitialPage();

        if (page != null) {
            AvailablePage effectivePage = page.effectivePage();
            if (effectivePage == null) {
                effectivePage = page;
            }
            selectPrimaryFragmentPageTop(effectivePage);
        }
    }

    private Fragment getPrimaryFragment() {
        // Returns the first attached fragment implementing LorvatorPrimaryView, or null if there is
        // none.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof LorvatorPrimaryView) {
                return f;
            }
        }

        return null;
    }

    public void selectInboxFragmentPage(Intent contentIntent) {
        // A deepLink extra takes precedence over the inbox. It replaces appLinkAnalizer, so a
        // detail page opened from it is treated as an app link, which finishes the activity after
        // a video or removes back-stack history for an article.
        String extras = LorvatorDebugUtils.getIntentExtras(contentIntent);
        Log.v(TAG, TAG + " jj selectInboxFragmentPage " + contentIntent + " extras " + extras);

        // May be null, in which case the page-based selectPrimaryFragmentPage shows nothing.
        AvailablePage inboxPage = AvailablePage.findInboxPage(LorvatorApplication.getSession(), LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getId());
        if (contentIntent != null && !TextUtils.isEmpty(contentIntent.getStringExtra("deepLink"))) {
            String deepLinkStr = contentIntent.getStringExtra("deepLink");
            Uri deepLinkUri = Uri.parse(deepLinkStr);
            appLinkAnalizer = new AppLinksUriAnalyzer(this, deepLinkUri);
            initActivityWithAppLink();
        } else {
            selectPrimaryFragmentPageTop(inboxPage);
        }


    }

    public void selectDetailFragmentPage(AvailablePage parentPage, ArticlePackage articlePackage) {
        Map mediaData = articlePackage.getMediaDataMap();
        // An HLS stream in the media data or a non-empty post video link sends the article to a
        // separate video activity. Only the page and the article's local id are passed. Any other
        // article becomes an ArticleDetailFragment pushed onto the stack.
        if ((mediaData != null && mediaData.containsKey("hlsStream")) || !TextUtils.isEmpty(articlePackage.getPostVideoLink())) {
            Intent intent = new Intent(this, VideoDetailsActivity.class);
            intent.putExtra("com.lorvator.PARAM_PAGE", parentPage);
            intent.putExtra("ArticlePackage_ID", articlePackage.getId());
            startActivity(intent);
            // For an app-link launch this activity finishes, so leaving the video does not return
            // here.
            if (appLinkAnalizer.isAppLink()) {
                finish();
            }
        } else {
            String tagUrl = LorvatorApplication.getInstance().urlForArticleDetail(parentPage, articlePackage);
            Bundle b = new Bundle();
            b.putSerializable("com.lorvator.PARAM_PAGE", parentPage);
            b.putSerializable("com.lorvator.PARAM_ARTICLE_PACKAGE", articlePackage);
            b.putSerializable("com.lorvator.PARAM_SHOWBACK", true);
            if (appLinkAnalizer.isAppLink()) {
                // This flag makes selectPrimaryFragmentPage skip addToBackStack, so a back press
                // from the detail has no entry to pop.
                b.putSerializable("IS_EXIT_ON_BACK_FROM_DETAIL", true);
            }
            selectPrimaryFragmentPage(b, new ArticleDetailFragment(), tagUrl, false, false);
        }
    }

    public void selectMessageDetailedFragment(Bundle itemBundle) {
        // Copies the caller's bundle, so PARAM_SHOWBACK added later goes into the copy.
        Bundle b = new Bundle(itemBundle);
        selectPrimaryFragmentPage(b, new MessageDetailedFragment(), "UN_TAG_FRAGMENT_DETAILED_MESSAGE", false, false);
  }

    public void selectWriteMessageFragment(String abFbUserId, String fullTextMessage) {
        Bundle b = new Bundle();
        b.putString("com.lorvator.PARAM_AB_FB_USER_ID_BUNDLE", abFbUserId);
        b.putString("com.lorvator.PARAM_FULL_TEXT_BUNDLE", fullTextMessage);
        selectPrimaryFragmentPage(b, new WriteMessageFragment(), "TAG_FRAGMENT_WRITE_MESSAGE", false, false);
    }

    public void showUserProfileDetailedFragment(Bundle userInfo) {
        // The caller's bundle is used directly; selectPrimaryFragmentPage writes PARAM_SHOWBACK
        // into it and makes it the fragment's arguments.
        selectPrimaryFragmentPage(userInfo, new UserProfileDetailedFragment(), "UN_TAG_FRAGMENT_USER_PROFILE_DETAILED_MESSAGE", false, false);
    }

    @Override
    public void selectAddContentFragmentPage(AvailablePage parentPage) {
        // Every add-content fragment is pushed under the same fixed tag.
        String tagUrl = "addContent";
        Bundle b = new Bundle();
        b.putSerializable("com.lorvator.PARAM_PAGE", parentPage);
        selectPrimaryFragmentPage(b, new CreatePostFragment(), tagUrl, false, false);
    }

    public void selectBrowserFragmentPage(AvailablePage parentPage, String url) {
        String tagUrl = "browser";
        Bundle b = new Bundle();
        // A null parent leaves PARAM_PAGE out, so selectPrimaryFragmentPage sees a null page.
        if (parentPage != null) {
            b.putSerializable("com.lorvator.PARAM_PAGE", parentPage);
        }
        b.putString("com.lorvator.PARAM_URL", url);
        selectPrimaryFragmentPage(b, new CustomPageWebviewFragment(), tagUrl, false, false);
    }

    /**
     * Central entry for showing a primary fragment. If the page still has incomplete actions, the
     * request is stored and the access-actions screen is launched with REQUEST_ACTIONS_ACTIVITY_CODE;
     * onActivityResult later replays the same call. The page may be null, for example a browser
     * page with no parent.
     */
    public void selectPrimaryFragmentPage(Bundle b, final Fragment fragment, final String tagUrl, final Boolean resetStack, final Boolean popStack) {
        // Absent when the caller stored no page, for example a browser opened from a broadcast.
        AvailablePage page = (AvailablePage) b.getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            LocalFacebookEventLoggerHelper.logViewContentEvent(this, page);
        }
        if (!ActionsDataUtils.checkActionsCompleteRecursively(page)) {
            // Remember the request so it can be replayed once the required actions are done
            Bundle savedState = new Bundle();
            savedState.putBoolean("EXTRA_ACTION_SAVE_RESET_STACK", resetStack);
            savedState.putBoolean("EXTRA_ACTION_SAVE_POP_STACK", popStack);
            savedState.putString("EXTRA_ACTION_SAVE_BUNDLE_TAG_URL", tagUrl);
            savedState.putBundle("EXTRA_ACTION_SAVE_BUNDLE", b);
            // Stored as a Serializable Class. onActivityResult recreates it through newInstance,
            // so the fragment class needs a public no-argument constructor.
            savedState.putSerializable("EXTRA_ACTION_SAVE_FRAGMENT_CLASS", fragment.getClass());
            ActionsDataUtils.startAccessActionsActivityForResult(this, page, Constants.REQUEST_ACTIONS_ACTIVITY_CODE, savedState);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Log.i(TAG, String.format("Loading %s", fragment.getClass().getSimpleName()));
            if (resetStack) {
                // popBackStack is asynchronous, so the entry count does not drop during the loop.
                // With N entries, N pops are queued and run before this transaction.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
            } else {
                if (popStack) {
                    // Queues a single pop of the top entry before the replacement.
                    fragmentManager.popBackStack();
                }

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }

            // The fragment instance is kept across configuration changes instead of being
            // recreated.
            fragment.setRetainInstance(true);
            ft.replace(R.id.content_frame, fragment, tagUrl);

            boolean needAddToBackStack;
            // resetStack always gives false. Otherwise the result is true when entries remain or
            // popStack is false. Because pops are asynchronous, entries being popped still count.
            // For example, reset false, pop true and count 0 give false, a replacement with no
            // history. Pop false always gives true.
            if (!resetStack && (fragmentManager.getBackStackEntryCount() > 0 || !popStack)) {
                needAddToBackStack = true;
            } else {
                needAddToBackStack = false;
            }
            // A detail opened from an app link gets a back button but no back-stack entry.
            if (b.getBoolean("IS_EXIT_ON_BACK_FROM_DETAIL", false)) {
                b.putBoolean("com.lorvator.PARAM_SHOWBACK", true);
            } else if (!resetStack && needAddToBackStack) {
                // Recorded under tagUrl, so the entry can be found or popped by name.
                ft.addToBackStack(tagUrl);
                b.putBoolean("com.lorvator.PARAM_SHOWBACK", true);
            }

            // Set after PARAM_SHOWBACK has its final value and before the commit, while the
            // fragment is not yet attached.
            fragment.setArguments(b);
            // Drops the previous fragment's back handling; the new fragment must call
            // setOnBackListener again.
            onBackListener = null;

            // Allows navigation triggered after onSaveInstanceState, for example from a broadcast
            // or network callback, instead of throwing. Such a transaction may not survive a later
            // state restore.
            ft.commitAllowingStateLoss();
            // drawerLayout is still null when called from onCreate, before onPostCreate, so
            // closing is skipped then.
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
            BugSenseHandler.flush(this);

            Log.i(TAG, String.format("selectBrowserFragmentPage backstack end stackcount %d",
                    getSupportFragmentManager().getBackStackEntryCount()));

            // Orientation and fullscreen mode follow the page, which can be null here.
            setOrientationFromPage(page);
            FullscreenSupport.fullScreenFromPage(this, page);
        }
    }

    private void setOrientationFromPage(AvailablePage page) {
        PageSuportedCustomOrientation.requestCustomOrientationValue(this, page);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the action-gating request is replayed. Cancelled or other
        // results leave the current screen as it is.
        if (data != null && resultCode == RESULT_OK && requestCode == Constants.REQUEST_ACTIONS_ACTIVITY_CODE) {
            Bundle savedCallState = data.getBundleExtra("com.lorvator.PARAM_SAVES_STATE_BUNDLE");
            // The AvailablePage overload stores only the two stack flags, so for that path the
            // bundle and fragment class are null and the returned page is shown instead.
            final Bundle b = savedCallState.getBundle("EXTRA_ACTION_SAVE_BUNDLE");
            final boolean resetStack = savedCallState.getBoolean("EXTRA_ACTION_SAVE_RESET_STACK");
            final boolean popStack = savedCallState.getBoolean("EXTRA_ACTION_SAVE_POP_STACK");
            final String tagUrl = savedCallState.getString("EXTRA_ACTION_SAVE_BUNDLE_TAG_URL");
            final Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) savedCallState.getSerializable("EXTRA_ACTION_SAVE_FRAGMENT_CLASS");
            if (fragmentClass != null) {
                AvailablePage serializableExtra = (AvailablePage) data.getSerializableExtra("com.lorvator.PARAM_PAGE");
                // Posted with zero delay, so the replay runs on a later turn of the main looper
                // rather than inside onActivityResult.
                new Handler().postDelayed(new Runnable() {

                    @Override public void run() {
                        Fragment fragment;
                        try {
                            // A failure to instantiate is rethrown unchecked, which stops the app
                            // on the main thread.
                            fragment = fragmentClass.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            throw new RuntimeException(e.getMessage());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            throw new RuntimeException(e.getMessage());
                        }
                        selectPrimaryFragmentPage(b, fragment, tagUrl, resetStack, popStack);
                    }
                }, 0);
            } else {
                AvailablePage returnedPage = (AvailablePage) data.getSerializableExtra("com.lorvator.PARAM_PAGE");
                if (returnedPage != null) {
                    // Replays the page path with the saved stack flags. The returned page goes
                    // through the action check again.
                    selectPrimaryFragmentPage(returnedPage, resetStack, popStack);
                }
            }
        }

    }

    @Override
    public void popPrimaryFragmentPage() {
        // Hides the keyboard before the pop so it does not stay open over the previous fragment.
        CommonUtilities.hideKeyboard(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

    public void selectPrimaryFragmentUrl(String url,
                                         String urlType,
                                         Boolean resetStack,
                                         Boolean popStack) {
        // Same routing without a parent page, so a web page opened this way has no PARAM_PAGE.
        selectPrimaryFragmentUrl(null, url, urlType, resetStack, popStack);
    }

    public void selectPrimaryFragmentUrl(AvailablePage parentPage,
                                         String urlOrRemoteId,
                                         String urlType,
                                         Boolean resetStack,
                                         Boolean popStack) {
        if (urlType != null && "internal".equals(urlType)) {
            AvailablePage apage = AvailablePage.findOneByRemoteId(urlOrRemoteId, LorvatorApplication.getSession());
            if (apage != null) {
                selectPrimaryFragmentPage(AvailablePage.effectivePage(apage, LorvatorApplication.getSession()), resetStack, popStack);
            }
        } else if ("external".equals(urlType) || (urlOrRemoteId != null && urlOrRemoteId.contains("http"))) {
            Bundle b = new Bundle();
            if (parentPage != null) {
                b.putSerializable("com.lorvator.PARAM_PAGE", parentPage);
            }
            b.putString("com.lorvator.PARAM_URL", urlOrRemoteId);
            selectPrimaryFragmentPage(b, new CustomPageWebviewFragment(), urlOrRemoteId, false, false);
        }
    }

    /**
     * Set only by the page-based selectPrimaryFragmentPage, before the action check, so it changes
     * even when the page is gated or has no fragment. Bundle-based calls leave it alone.
     * onSearchRequested passes it to search.
     */
    private AvailablePage currentPage;

    /**
     * Maps the page to a fragment through getFragmentClass, then delegates to the Bundle overload
     * with PARAM_PAGE and a tag from urlForPage. A null page only clears currentPage.
     */
    public void selectPrimaryFragmentPage(AvailablePage page, Boolean resetStack, Boolean popStack) {
        Log.v(TAG, "selectPrimaryFragmentPage  thread name " + Thread.currentThread().getName());
        currentPage = page;

        if (page != null) {
            // Attaches the DAO session, which a page deserialized from an Intent or Bundle lacks,
            // so the relation reads in the checks below work.
            page.__setDaoSession(LorvatorApplication.getSession());
            if (!ActionsDataUtils.checkActionsCompleteRecursively(page)) {
                // Only the two stack flags are saved here. onActivityResult tells this path apart
                // by the missing fragment class and replays it with the returned page.
                Bundle savedState = new Bundle();
                savedState.putBoolean("EXTRA_ACTION_SAVE_RESET_STACK", resetStack);
                savedState.putBoolean("EXTRA_ACTION_SAVE_POP_STACK", popStack);
                ActionsDataUtils.startAccessActionsActivityForResult(this, page, Constants.REQUEST_ACTIONS_ACTIVITY_CODE, savedState);
            } else {
                Fragment primaryFragment = getPrimaryFragment();
                final Class fragmentClass = page.getFragmentClass();
                Log.v(TAG, "fragmentClass page getFragmentClass " + fragmentClass + " for layout " + page.getLayout());
                // No fragment matches the page's layout: the problem is logged and nothing is
                // shown.
                if (fragmentClass == null) {
                    Log.w(TAG, String.format(
                            "unable to present page <%s> with layout <%s> - no matching fragment",
                            page.getRemoteId(), page.getLayout()));
                } else {
                    Fragment fragment;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                    } catch (InstantiationException e) {
                        Log.e(TAG, String.format(
                                "unable to present page <%s> with layout <%s> - unable to instantiate fragment class <%s>",
                                page.getRemoteId(), page.getLayout(), fragmentClass.getName()));
                        BugSenseHandler.sendException(e);
                        // The error is reported and navigation is abandoned, leaving the current
                        // fragment in place.
                        return;
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, String.format(
                                "unable to present page <%s> with layout <%s> - illegal access instantiating fragment class <%s>",
                                page.getRemoteId(), page.getLayout(), fragmentClass.getName()));
                        BugSenseHandler.sendException(e);
                        return;
                    }

                    Bundle b = new Bundle();
                    b.putSerializable("com.lorvator.PARAM_PAGE", page);
                    String tagUrl = LorvatorApplication.getInstance().urlForPage(page);
                    selectPrimaryFragmentPage(b, fragment, tagUrl, resetStack, popStack);
                }
            }
        }
    }

    @Override
    public void selectPrimaryFragmentPageTop(AvailablePage page) {
        // Clears the back stack and shows the page as the new root, which is not added to the back
        // stack.
        selectPrimaryFragmentPage(page, true, false);
    }

    @Override
    public void pushPrimaryFragmentPage(AvailablePage page) {
        // Keeps the current stack and adds the page on top with a back-stack entry.
        selectPrimaryFragmentPage(page, false, false);
    }

    @Override
    public void popAndPushPrimaryFragmentPage(AvailablePage page) {
        // With resetStack true the popStack flag is not consulted in the transaction, so this
        // produces the same result as selectPrimaryFragmentPageTop.
        selectPrimaryFragmentPage(page, true, true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer is built after onCreate, so initial pages selected in onCreate run with
        // drawerLayout still null. syncState then aligns the indicator with the drawer state,
        // restored or newly opened.
        initLeftDrawer(savedInstanceState);
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, TAG + " jj lifecycle onConfigurationChanged " + newConfig);
        if (actionBarDrawerToggle != null) {
            // Forwarded so the toggle's indicator adapts to the new configuration.
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        int id = item.getItemId();
        // The toggle is created in onPostCreate, which runs before the menu can be used.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void toggleLeftMenu() {
        // Requires drawerLayout, which exists only after onPostCreate.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void enableDrawerLayout(boolean isEnable) {
        if (drawerLayout != null) {
            // Locking closed also closes an open drawer. Before onPostCreate the call does
            // nothing.
            drawerLayout.setDrawerLockMode(isEnable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        // Runs on every destroy, including configuration changes, and onCreate registers the
        // receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (isFinishing()) {
            destroyMainEntities();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A listener that returns true consumes the press. False, or no listener, falls back to
        // the default, which pops the back stack or finishes the activity.
        if (onBackListener != null) {
            if (!onBackListener.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;

    }

    private void setupFcm() {
        // Only logs the current token, which Firebase returns as null until one has been
        // generated.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.v(TAG, TAG + " jj setupFcm " + token);
    }

    Boolean requireGcmUnreg = false;
    AsyncTask<Void, Void, Void> mRegisterTask;

    private void setupGCM() {
        // The registration service starts only when Play services are usable.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    private boolean checkPlayServices() {
        int resultCode;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // A resolvable problem shows the platform's error dialog with the given request code. Any
        // other problem finishes the activity. Both cases return false, so no registration starts.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 5000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        Log.v(TAG, TAG + " jj onSearchRequested jj empty params ");
        // Search starts with an empty query and no global search. It carries currentPage as app
        // data, which may be null, so the search screen knows the context. Returning true reports
        // that search was launched.
        Bundle appDataBundle = new Bundle();
        appDataBundle.putSerializable("com.lorvator.PARAM_PAGE", currentPage);
        startSearch("", false, appDataBundle, false);
        return true;
    }

    @Override
    public void callSearch() {
        // Skipped while finishing. Otherwise any running search UI is stopped and then reopened
        // with the current page context.
        if (!isFinishing()) {
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchManager.stopSearch();
            onSearchRequested();
        }
    }
}
