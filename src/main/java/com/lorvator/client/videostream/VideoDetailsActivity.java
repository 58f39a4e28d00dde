/*
 * Shows one article's video together with its title, description, contributor, product carousel, a
 * configurable social toolbar and a pager of related videos. Playback goes to one of three players
 * chosen from the article's media data: a native video view, an mpx player, or a web view.
 * onCreate loads the article from the intent and resolves the player type; for the native and mpx
 * players it then waits for a network refresh of the article before configuring playback. Position
 * and play state survive pause, resume and the fullscreen activity because they are written back
 * into this activity's own intent as A_CURRENT_POSITION and A_PLAYED. Social actions enqueue sync
 * tasks and raise pending flags, and a local broadcast later reports the metric, clears a flag and
 * redraws the counters. When a native video completes, a stream loader finds the next item and a
 * ring counts down about eight seconds before opening it in a new instance of this activity.
 */
package com.lorvator.client.videostream;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvator.client.AbBaseActivity;
import com.lorvator.client.AbUtils;
import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.LorvatorDebugUtils;
import com.lorvator.client.Constants;
import com.lorvator.client.LoginActivity;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.coppa.ScrapbookLocalUtils;
import com.lorvator.client.drawable.CircleAutoPlayProgressDrawable;
import com.lorvator.client.facebook.LorvatorFacebookUtils;
import com.lorvator.client.facebook.LocalFacebookEventLoggerHelper;
import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.LikeSync;
import com.lorvator.client.service.task.ScrapbookSync;
import com.lorvator.client.videostream.ads.SpotxHandlerUtil;
import com.lorvator.client.videostream.cast.LorvatorCastUtils;
import com.lorvator.client.videostream.mpxab.MpxPlayerErrorListener;
import com.lorvator.client.videostream.mpxab.OnProductClickListenerImpl;
import com.lorvator.client.videostream.mpxab.ProductsAdapter;
import com.lorvator.client.videostream.nativevideo.ArgsVideoConstants;
import com.lorvator.client.videostream.nativevideo.ResizableVideoView;
import com.lorvator.client.videostream.nativevideo.VideoControllerView;
import com.lorvator.client.view.VideoEnabledWebChromeClient;
import com.lorvator.client.view.VideoEnabledWebView;
import com.lorvator.client.view.utils.AbActivityUtils;
import com.lorvator.client.view.utils.DeferredDrawableAppliar;
import com.lorvator.client.view.utils.DeferredStateListDrawable;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.service.model.ArticleAction;
import com.lorvator.service.model.ArticleAttachment;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.Product;
import com.lorvator.service.model.util.SelectorCheckerState;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.android.libraries.cast.companionlibrary.widgets.IntroductoryOverlay;
import com.google.gson.Gson;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.brasavan.android.restapp.SoiDataSyncManager;
import com.calbeto.adk.Player;
import com.calbeto.adk.PlayerError;
import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.api.data.PlayerEventListener;
import com.calbeto.adk.player.event.api.data.ReleaseEndEvent;
import com.calbeto.adk.player.event.api.data.ReleaseStartEvent;
import com.calbeto.util.log.debug.Debug;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as callback for two loaders on the support loader manager: VideoRelatedLoader fills the
 * related-videos pager, and VideoStreamLoader picks the item that auto-play opens next.
 * onCreateLoader returns null for any other id.
 */
public class VideoDetailsActivity extends AbBaseActivity implements
        LoaderManager.LoaderCallbacks<List<ArticlePackage>> {

    public static final String TAG = VideoDetailsActivity.class.getSimpleName();

    /**
     * Tick period of the auto-play countdown. Each tick adds 50 / 8000 = 0.00625 to the ring's
     * progress, so the ring reaches 1 after 160 ticks, about 8000 ms.
     */
    private static final float AUTO_PLAY_FREQUENCY_MILLIS = 50;
    /**
     * Total countdown length; used only as the divisor of the per-tick progress step.
     */
    private static final float TIME_AUTO_PLAY_MILLISECS = 8000;

    public static final String ARTICLE_PACKAGE_ID = "ArticlePackage_ID";
    public static final String ARTICLE_PACKAGE = "ArticlePackage";
    /**
     * VAST ad tag handed to the native video view. initVastUrl rebuilds it from scratch on every
     * native configuration, and it stays null when neither the page nor the active campaign
     * supplies one.
     */
    public String adTagUrl;
    /**
     * Request codes for startActivityForResult. For the two login codes, RESULT_OK retries the
     * like or scrapbook action; any other result re-enables the button that was disabled when
     * login opened.
     */
    public static final int LOGIN_FOR_LIKE = 1;
    public static final int LOGIN_FOR_SCRAPBOOK = 2;
    private static final int DROP_IN_REQUEST = 3;
    public static final int SHARE_REQUEST_CODE = 297;
    private static final int REQUEST_CODE_MY_PICK = 380;
    /**
     * How long orientation stays locked to portrait after fullscreen is left in landscape, before
     * it is handed back to the sensor.
     */
    private static final long TIME_UNLOCK_ROTATION = 2500;

    /**
     * Article on screen. It is set from the intent in onCreate and later replaced by the freshly
     * fetched, database-backed copy once testGetArticle succeeds. When null, onCreate returns
     * right after finish().
     */
    private ArticlePackage articlePackage;
    /**
     * Optional page the article was opened from. It supplies the metric page id, the
     * related-content title, the date visibility, the ad tag and the loader filters.
     */
    private AvailablePage availablePage;
    private ResizableVideoView mVideoView;
    private ViewGroup adViewContainer;
    private VideoControllerView mControls;
    /**
     * Source URL last handed to a player: the native URL after the redirect check, or the web
     * view's post video link. The cast handler prefixes it with the proxy string to build the URL
     * it sends to the receiver.
     */
    private String currentVideoPath;
    private VideoEnabledWebView webView;
    private CheckBox btnLike;
    private String relatedContentTitle;
    /**
     * Start of the current visible session. onResume sets it; onPause reports the elapsed seconds
     * and clears it, so a pause without a preceding resume reports nothing.
     */
    private Date sessionTimeStartTimestamp;
    /**
     * Payment client token, fetched in the background by getBraintreeToken. It stays null until
     * that request returns, and the drop-in request is built from whatever it holds when launched.
     */
    private String dropUiToken;
    /**
     * Product chosen through selectedProduct. Its id goes into the order request with the payment
     * nonce; with no product chosen, null is passed.
     */
    private Product selectedProduct;
    /**
     * Pending social-action flags. Each is raised when its sync task is enqueued and consumed by
     * the media-update broadcast, which reports one metric and clears one flag per broadcast. A
     * media-error broadcast clears all four at once.
     */
    private boolean isLikePostponedAction;
    private boolean isCommentPostponedAction;
    private boolean isFavouritePostponedAction;
    private boolean isUnFavouritePostponedAction;
    private CheckBox btnScrapbook;
    private TextView btnComment;
    private TextView tvShare;
    private LinearLayout mAdsLinearLayout;
    private SmoothProgressBar progressBar;
    ThemeManager themeManager;
    /**
     * True only when fullscreen was entered sticky, for example from the controller's button.
     * Fullscreen entered merely by rotating passes false, so rotating back to portrait can undo
     * it. Back handling and the fullscreen toggle read this flag.
     */
    private boolean isInFullScreenMode;
    /**
     * Set only to false, in onCreate. It is passed as the sticky flag to several fullscreen calls
     * and forwarded as IS_START_VIDEO_DETAIL_FULLSCREEN to the next auto-play activity.
     */
    private boolean mIsForceToFullscreen;
    /**
     * Houses the primary layout.
     */
    private ViewGroup mpxLayout;
    /**
     * Houses the mediaPlayer.
     */
    private Player mpxPlayer;

    /**
     * Taken from the page's component data key videoPublishedDateHidden. Null or false leaves the
     * post date visible.
     */
    private Boolean isVideoDateHeaderHidden;

    /**
     * Auto-play overlay views. The play button also carries the countdown ring, the undercover
     * shows the next item's picture, and cancel hides the overlay and stops the countdown.
     */
    private SimpleDraweeView mAutoPlayVideoButtonPlay;
    private Button mAutoPlayVideoButtonCancel;
    private TextView mAutoPlayNextVideoTitle;
    private SimpleDraweeView mAutoPlayDraweeUnderCover;
    private ViewGroup mAutoPlayLayout;

    /**
     * Cast state. The route button, cast manager and consumer are created in configureToolBar only
     * when the inner campaign enables cast; they are registered in onResume and unregistered in
     * onPause.
     */
    private MenuItem mMediaRouteMenuItem;
    private VideoCastManager mCastManager;
    private VideoCastConsumer mCastConsumer;
    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;
    private MediaRouter.Callback mMediaRouterCallback;
    private CastDevice mCastDevice;
    private IntroductoryOverlay mOverlay;

    /**
     * Resolved once from the article's media data. Afterwards exactly one path is active:
     * isNativePlayer, isMpxPlayer(), or the web view when neither holds.
     */
    private PlayerTypeEnum playerType;
    private boolean isNativePlayer = false;

    /**
     * Registered in onCreate for the media update, sync-queue update and media error actions, and
     * unregistered in onDestroy. Only the error and update actions change anything; a sync-queue
     * broadcast falls through both checks.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An error cancels every pending action flag, so no metric is sent for those actions.
            if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA_ERROR")) {
                isLikePostponedAction = false;
                isCommentPostponedAction = false;
                isFavouritePostponedAction = false;
                isUnFavouritePostponedAction = false;
            }

            // A successful update reports the pending action, reloads the article from the
            // database and re-enables the buttons disabled while login or sync was in progress.
            if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA")) {

                if (isLikePostponedAction
                        || isFavouritePostponedAction
                        || isCommentPostponedAction
                        || isUnFavouritePostponedAction) {
                    // The chain checks like, comment, favourite and unfavourite in that order.
                    // With several flags raised, only the first of them is reported for this
                    // broadcast.
                    String socialActionType = null;
                    if (isLikePostponedAction) {
                        socialActionType = "contentLike";
                    } else if (isCommentPostponedAction) {
                        socialActionType = "contentComment";
                    } else if (isFavouritePostponedAction) {
                        socialActionType = "contentFavourite";
                    } else if (isUnFavouritePostponedAction) {
                        socialActionType = "contentUnfavourite";
                    }
                    if (socialActionType == null) {
                        Log.e(TAG, "error socialActionType must be not null.");
                    }
                    MetricsUtils.syncMetric(MetricParamsFactory.forSocialAction(
                            socialActionType,
                            availablePage != null ? availablePage.getRemoteId() : null,
                            articlePackage.getDeepLinkUrl(),
                            articlePackage.getMetaName(),
                            articlePackage != null ? articlePackage.getRemotePrimaryKey() : null));
                    // Clears one flag per broadcast, checked in the order like, favourite,
                    // unfavourite, comment.
                    if (isLikePostponedAction) {
                        isLikePostponedAction = false;
                    } else if (isFavouritePostponedAction) {
                        isFavouritePostponedAction = false;
                    } else if (isUnFavouritePostponedAction) {
                        isUnFavouritePostponedAction = false;
                    } else if (isCommentPostponedAction) {
                        isCommentPostponedAction = false;
                    }
                }
                // Refreshing the entity and resetting its cached attachment and action lists makes
                // configureSocialButtons below read fresh counts and like state. A failure is only
                // reported; the buttons are re-enabled anyway.
                try {
                    articlePackage.refresh();
                    articlePackage.resetAttachments();
                    articlePackage.resetActions();
                } catch (Exception e) {
                    BugSenseHandler.sendException(e);
                }
                // reactivate like Button
                if (btnLike != null) {
                    btnLike.setEnabled(true);
                }
                if (btnScrapbook != null) {
                    btnScrapbook.setEnabled(true);
                }
                // update counters
                configureSocialButtons();
            }
        }
    };

    /**
     * Likes at once when the user may interact. Otherwise the button is disabled and login opens;
     * the login result then either retries the like or re-enables the button.
     */
    private View.OnClickListener toolbarLikeListener = view -> {
        LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
        if (lorvatorUser.isSocialInteractionPermitted()) {
            createLikeSyncTask();
        } else {
            view.setEnabled(false);
            showLoginForResult(LOGIN_FOR_LIKE);
        }
    };

    /**
     * Opens the comments screen for this article, passing the page and the article's local id.
     */
    private View.OnClickListener toolbarComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(VideoDetailsActivity.this, VideoCommentsActivity.class)
                    .putExtra("com.lorvator.PARAM_PAGE", availablePage)
                    .putExtra(ARTICLE_PACKAGE_ID, articlePackage.getId())
            );
        }
    };

    /**
     * Under COPPA compliance the scrapbook is toggled locally without login. Otherwise it goes
     * through the server sync, or through login when the user may not interact yet.
     */
    private View.OnClickListener toolbarScrapbook = v -> {
        if (LorvatorApplication.getInstance().getEnv().isCoppaCompliance()) {
            ScrapbookLocalUtils.interactWithLocalScrapbookCoppa(btnScrapbook, articlePackage, availablePage);
            // Reverses the checkbox's automatic click toggle right after the local interaction.
            if (v instanceof CheckBox) {
                ((CheckBox) v).setChecked(!(((CheckBox) v).isChecked()));
            }
            Log.d(TAG, TAG + " jj toolbarScrapbook interacting with local scrapbook");
        } else {
            LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
            Log.v(TAG, TAG + " jj toolbarScrapbook interacting usual scrapbook");
            if (lorvatorUser.isSocialInteractionPermitted()) {
                createScrapbookSyncTask();
            } else {
                btnScrapbook.setEnabled(false);
                showLoginForResult(LOGIN_FOR_SCRAPBOOK);
            }
        }
    };

    private View.OnClickListener shareListener = v -> createShareTask();
    /**
     * Opens a new instance of this activity for the tapped related item, carrying the same page.
     */
    private VideoPagerAdapter.OnPageClickListener onPageClickListener = new VideoPagerAdapter.OnPageClickListener() {
        @Override
        public void onItemClick(ArticlePackage articlePackage) {
            Log.i(TAG, "VideoDetailsActivity.onItemClick");
            Log.i(TAG, "articlePackage = " + articlePackage.getMetaName());
            final Intent intent = new Intent(VideoDetailsActivity.this, VideoDetailsActivity.this.getClass())
                    .putExtra("com.lorvator.PARAM_PAGE", availablePage)
                    .putExtra(ARTICLE_PACKAGE_ID, articlePackage.getId());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the payment token fetch. It runs in the background and only fills dropUiToken.
        getBraintreeToken();
        themeManager = LorvatorApplication.getInstance().getThemeManager();
        setContentView(R.layout.video_activity);
        adViewContainer = (ViewGroup) findViewById(R.id.adsView);
        View llFooter = findViewById(R.id.llFooter);
        if (llFooter != null) {
            final int generalBgColor = themeManager.getColor(ThemeManager.DetailsThemeKeys.INTERACTION_BLOCK_COLOR);
            Log.v(TAG, TAG + " jj onCreate generalBgColor " + Integer.toHexString(generalBgColor));
            llFooter.setBackgroundColor(generalBgColor);
        }
        mIsForceToFullscreen = false;
        // A launch from auto-play may ask to start in fullscreen; this seeds the sticky flag from
        // that extra.
        isInFullScreenMode = getIntent().getBooleanExtra("IS_START_VIDEO_DETAIL_FULLSCREEN", false);
        // Registered before the possible early return, so the unconditional unregister in
        // onDestroy always has a matching registration.
        initMediaBroadcastReceiver();
        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
        // Calls finish() when no article is found. The return below then skips all view setup,
        // since every step after it reads articlePackage.
        initializeArticlePackageFromExtra();
        if (articlePackage == null) {
            return;
        }

        // The player type must be known before any configure step, because each one branches on
        // isNativePlayer or isMpxPlayer().
        resolveMediaPlayerType();
        // The page has to be read before configureVideoDescription and configureRelatedVideo,
        // which use its date flag, related title and filters.
        initializeAvailablePage();

        configureToolBar(themeManager);
        mVideoView = (ResizableVideoView) findViewById(R.id.videoview);
        mAutoPlayLayout = (ViewGroup) findViewById(R.id.auto_play_layout_include);
        // The auto-play overlay stays hidden until a native video completes and a next item is
        // found.
        mAutoPlayLayout.setVisibility(View.GONE);

        mAutoPlayDraweeUnderCover = (SimpleDraweeView) findViewById(R.id.auto_play_undercover_drawee);
        mAutoPlayNextVideoTitle = (TextView) findViewById(R.id.auto_play_video_next_title);
        TextView upNextTv = (TextView) findViewById(R.id.auto_play_video_up_next);
        upNextTv.setTextColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.VIDEO_DETAIL_NEXT_COLOR, Color.WHITE));

        mAutoPlayVideoButtonPlay = (SimpleDraweeView) findViewById(R.id.auto_play_video_btn_play);
        mAutoPlayVideoButtonCancel = (Button) findViewById(R.id.auto_play_video_btn_cancel);
        mAutoPlayVideoButtonCancel.setTextColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.VIDEO_DETAIL_NEXT_COLOR, Color.WHITE));
        mAutoPlayNextVideoTitle.setTextColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.VIDEO_DETAIL_NEXT_COLOR, Color.WHITE));
        webView = (VideoEnabledWebView) findViewById(R.id.webView);

        findViewById(R.id.primary_background_fl).setBackgroundColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.VIDEO_INTERACTION_BLOCK_COLOR));
        configureVideoDescription(themeManager);

        configureSocialButtons();
        // Starts the related-videos loader; its results arrive in onLoadFinished.
        configureRelatedVideo(themeManager);
        // Web view playback starts immediately from the article's post video link. In landscape it
        // opens HTML5 fullscreen with the non-sticky flag.
        if (!isNativePlayer && !isMpxPlayer()) {
            configureWebView();
            initWebView();
            if (isLandscape()) {
                openHTML5VideoFullScreen(mIsForceToFullscreen);
            }
        }

        // Native and mpx playback wait for a fresh copy of the article from the server, because
        // both players read their stream URL from its media data.
        if (isMpxPlayer() || isNativePlayer) {
            testGetArticle();
        }
        else {
            Toast.makeText(this, "Playback in webview player", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requests the article by remote key, within the active outer campaign and the page. The
     * response item is saved to the database and reloaded deep; only then are the contributor and
     * the chosen player configured. A null body is routed to onFailure with the error body's text.
     */
    private void testGetArticle() {
        retrofit2.Callback<Map> requestListener = new retrofit2.Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, Response<Map> response) {

                Log.v(TAG, TAG + " jj appLinks article request succeed " + String.valueOf(response.body()) + " and page is " + String.valueOf(availablePage));
                // The response can arrive after the activity is destroyed; views and players are
                // left untouched in that case.
                if (isDestroyed) {
                    Log.w(TAG, TAG + " onResponse in activity offline");
                    return;
                }

                CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
                if(cp == null) {
                    Log.v(TAG, TAG + " campaign package getActiveOuterCampaignPackage is null");
                }
                final Map responseMap = response.body();
                Log.v(TAG, TAG + " jj testGetArticle responseMap " + responseMap);
                if (responseMap != null) {
                    // The article's fields sit under the item key of the response map.
                    Map<String, Object> list = (Map<String, Object>) responseMap.get("item");
                    ArticlePackage createdArticlePackage = ArticlePackage.createFromJson(SoiDataSyncManager.getInstance().getSession(), list, cp);
                    // Saving and then reloading by id replaces articlePackage with the stored
                    // instance, with its relations loaded.
                    LorvatorApplication.getSession().getArticlePackageDao().save(createdArticlePackage);
                    articlePackage = LorvatorApplication.getSession().getArticlePackageDao().loadDeep(createdArticlePackage.getId());
                    configureContributor(articlePackage);

                    if (isMpxPlayer()) {
                        configureMpxPlayer();
                        initProductsLayout(articlePackage);
                        playInMpxFromArticle(articlePackage);
                        // In landscape, playback starts in non-sticky fullscreen, so rotating back
                        // to portrait leaves it.
                        if (isLandscape()) {
                            startFullScreenModeMpxPlayer(mIsForceToFullscreen);
                        }
                    }
                    else if(isNativePlayer) {
                        configureNativeVideoView(true);
                        if (isLandscape()) {
                            startFullScreenModeNativePlayer(mIsForceToFullscreen);
                        }
                    }

                } else {
                    // An empty body is reported through onFailure with the error body's text in
                    // the message. Reading that text can throw IOException, which is only printed.
                    try {
                        onFailure(call, new RuntimeException("map from payload is null. Error body " + (response.errorBody() != null ? response.errorBody().string() : null)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Map> call, Throwable t) {
                Toast.makeText(VideoDetailsActivity.this, "Can't receive an article from http.", Toast.LENGTH_LONG).show();
                Log.w(TAG, TAG + " onCreate requestArticle impossible get article for articlePackage key ");
                t.printStackTrace();
            }
        };

        String appId = LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getCampaignId();

        RetrofitHelperInternal.requestArticle(requestListener, appId, articlePackage.getRemotePrimaryKey(), (availablePage != null ? availablePage.getRemoteId() : null));
    }

    /**
     * Shows the contributor strip when the article carries contributor JSON: a name, an avatar,
     * and a click that pauses playback and opens the contributor's page in an in-app browser
     * fragment. A blank contributor leaves the strip as laid out.
     */
    private void configureContributor(ArticlePackage articlePackage) {
        if (articlePackage != null && !StringUtils.isBlank(articlePackage.getContributor())) {
            Gson gson = new Gson();
            // The contributor is a JSON object. The keys read are name, avatar, artist_page and
            // artist_page_type, and each may be null.
            Map<String, String> contributoorMap = gson.fromJson(articlePackage.getContributor(), Map.class);
            String artistName = contributoorMap.get("name");
            String artistAvatar = contributoorMap.get("avatar");
            final String artistPage = contributoorMap.get("artist_page");
            final String artistPageType = contributoorMap.get("artist_page_type");

            TextView artistTextView = (TextView) findViewById(R.id.author_txt);
            artistTextView.setText(artistName);
            final int txtColor = LorvatorApplication.getInstance().getThemeManager().getColor("detailContributorViewTitleColor");
            artistTextView.setTextColor(txtColor);
            final SimpleDraweeView draweeAvatar = (SimpleDraweeView) findViewById(R.id.author_img);
            if (!StringUtils.isBlank(artistAvatar)) {
                draweeAvatar.setImageURI(Uri.parse(artistAvatar));
            }

            final ViewGroup contributorLayout = (ViewGroup) findViewById(R.id.contributor_ll);
            final int contributorLayoutBackground = LorvatorApplication.getInstance().getThemeManager().getColor("detailContributorViewBackgroundColor");
            contributorLayout.setBackgroundColor(contributorLayoutBackground);
            contributorLayout.setVisibility(View.VISIBLE);
            contributorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "initContributorLayout onClick");
                    // Playback pauses before the browser fragment covers the player. It resumes
                    // when the fragment back stack is empty again.
                    pausePlayback();
                    if (mControls != null && mControls.isShowing()) {
                        mControls.hide();
                    }
                    // Nothing opens unless artist_page is a non-blank URL. A page type that is
                    // neither blank nor webview (case-insensitive) also opens nothing, though
                    // playback stays paused.
                    if (StringUtils.isNotBlank(artistPage) && AbUtils.isURL(artistPage)) {
                        Log.v(TAG, "initContributorLayout onClick redirecting to contributor page " + artistPage);

                        Uri uri = Uri.parse(artistPage);
                        // if type is unavailable go together with webview
                        if (StringUtils.isBlank(artistPageType) || artistPageType.equalsIgnoreCase("webview")) {
                            AbActivityUtils.selectBrowserFragmentPage(VideoDetailsActivity.this, R.id.primary_background_fl, availablePage, artistPage, new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    Log.v(TAG, "jj onBackStackChanged");
                                    int fragmentsCount = getSupportFragmentManager().getBackStackEntryCount();
                                    // Zero entries means the browser fragment was popped, so
                                    // playback is restored from the extras pausePlayback saved.
                                    if (fragmentsCount <= 0) {
                                        restoreMediaPlaybackOnResumeLifecycle();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the product carousel only when the article has at least one product; a null or empty
     * list leaves the section untouched.
     */
    private void initProductsLayout(ArticlePackage articlePackage) {
        if(articlePackage != null && articlePackage.getProducts() != null && !articlePackage.getProducts().isEmpty()) {
            final ViewGroup productsLayout = (ViewGroup) findViewById(R.id.products_ll);
            if (productsLayout != null) {
                productsLayout.setVisibility(View.VISIBLE);
                RecyclerView rvProducts = (RecyclerView) findViewById(R.id.article_products_set);

                rvProducts.setHasFixedSize(true);
                // A fixed size and a view cache of 20 items limit re-binding while the carousel
                // scrolls.
                rvProducts.setItemViewCacheSize(20);
                rvProducts.setDrawingCacheEnabled(true);
                rvProducts.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                final ProductsAdapter adapter = new ProductsAdapter(articlePackage.getProducts(), new OnProductClickListenerImpl());
                rvProducts.setAdapter(adapter);
            }
        }
    }

    /**
     * When entering fullscreen mode in MPX video player we have to do following:
     * 1) Hide toolbar
     * 2) Hide contributor section
     * 3) Hide products section
     * 4) Hide progress bar
     * 5) Hide video description title and description
     * 6) Hide social buttons
     * 7) Hide footer
     * 8) Make full screen the MPX layout
     * 9) Make full screen the ad container and the auto play layout
     * 10) Center the scroll view and the root layout on a black background
     * @param makeFullscreenSticky Is make sticky fullscreen mode for this activity with orientation updates. Make false just to switch orientation to full screen mode
     */
    private void startFullScreenModeMpxPlayer(boolean makeFullscreenSticky) {
        // 1
        isInFullScreenMode = makeFullscreenSticky;
        // Swaps the controller's fullscreen icon to the exit variant.
        if (mControls != null) {
            mControls.getFullScreenBtn().setImageResource(R.drawable.video_fullscreen_down);
        }
        ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.GONE);
        // 2
        findViewById(R.id.contributor_ll).setVisibility(View.GONE);
        // 3
        findViewById(R.id.products_ll).setVisibility(View.GONE);
        // 4
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        // 5,6,7
        final View rllVideoDescription = findViewById(R.id.rllVideoDescription);
        final View rllSocialButtons = findViewById(R.id.rllSocialButtons);
        final View llFooter = findViewById(R.id.llFooter);
        rllVideoDescription.setVisibility(View.GONE);
        rllSocialButtons.setVisibility(View.GONE);
        llFooter.setVisibility(View.GONE);
        // 8
        DisplayMetrics dm = new DisplayMetrics();
        // Display size in pixels, used as both the player size and the ad container size.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Clearing FORCE_NOT_FULLSCREEN first lets the FULLSCREEN flag hide the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup.LayoutParams params = mpxLayout.getLayoutParams();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        mpxLayout.setLayoutParams(params);
        // 9
        ViewGroup.LayoutParams adContainerParams = adViewContainer.getLayoutParams();
        adContainerParams.width = dm.widthPixels;
        adContainerParams.height = dm.heightPixels;
        adViewContainer.setLayoutParams(adContainerParams);
        // The auto-play overlay takes the player's size, so it covers the player exactly.
        setAutoPlayLayoutDimensions(params.width, params.height);
        // 10
        final NestedScrollView scrollView = ((NestedScrollView) findViewById(R.id.scrollView_video));
        LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        scrollViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        scrollViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        scrollViewParams.gravity = Gravity.CENTER_VERTICAL;
        scrollView.setLayoutParams(scrollViewParams);
        scrollView.setBackgroundColor(Color.BLACK);
        final LinearLayout rootLinearLayout = (LinearLayout) findViewById(R.id.root);
        rootLinearLayout.setBackgroundColor(Color.BLACK);
        rootLinearLayout.setGravity(Gravity.CENTER);
    }

    /**
     * Makes the mpx layout the only visible player surface and creates the player on it. It wires
     * a VideoControllerView that is loaded on release start, unloaded on release end and shown on
     * tap. Controller changes from player events are posted with runOnUiThread.
     */
    private void configureMpxPlayer() {
        mpxLayout = (ViewGroup) findViewById(R.id.mpx_player_layout);
        mVideoView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        mpxLayout.setVisibility(View.VISIBLE);
        mpxPlayer = new Player(mpxLayout);
        mpxLayout.setOnClickListener(v -> {
            runOnUiThread(() -> {
            });
        });
        PlayerEventListener<ReleaseStartEvent> releaseStartEventPlayerEventListener = v -> {
            Log.v(TAG, "mpx player event jj : " + v);
        };

        mpxPlayer.asEventDispatcher().addEventListener(ReleaseStartEvent.getType(), releaseStartEventPlayerEventListener);
        mpxPlayer.addErrorListener(new MpxPlayerErrorListener());

        // The controller is anchored to the player layout's parent and starts unloaded, so it has
        // no media control until a release starts.
        mControls = new VideoControllerView(this, new OnClickToFullScreenListener(), R.drawable.video_fullscreen_up);
        mControls.setAnchorView((View) mpxLayout.getParent());
        mControls.unload();
        // Replaces the click listener set earlier on the same layout. A tap binds the player's
        // media control and shows the controller.
        mpxLayout.setOnClickListener(v1 -> {
            runOnUiThread(() -> {
                mControls.setMediaPlayer(mpxPlayer.asMediaPlayerControl());
                mControls.show();
            });
        });

        mpxPlayer.asEventDispatcher().addEventListener(ReleaseEndEvent.getType(), (ReleaseEndEvent event) -> {
            runOnUiThread(() -> {
                Log.v(TAG, "mpx player event jj release end event " + event.getAssociatedType().toString());
                mControls.unload();
            });
        });

        mpxPlayer.asEventDispatcher().addEventListener(ReleaseStartEvent.getType(), (ReleaseStartEvent event) -> {
            runOnUiThread(() -> {
                mControls.setMediaPlayer(mpxPlayer.asMediaPlayerControl());
                mControls.load();
            });
        });

        mpxPlayer.asEventDispatcher().addEventListener(MediaStartEvent.getType(), (MediaStartEvent event) -> {
            runOnUiThread(() -> {
                Log.v(TAG, "mpx player event jj MediaStartEvent " + event.getAssociatedType().toString());
                if (event.getClip().isAd()) {
                }
            });
        });

        // Errors are logged and shown in a short toast with the error type and extra code.
        mpxPlayer.addErrorListener((PlayerError playerError) -> {
            Log.v(TAG, "mpx player event jj error ");
            playerError.printStackTrace();
            Debug.get().error("got player error. type: " + playerError.getPlayerErrorType() + ", extra code: " + playerError.getPlayerExtraCode());
            Toast.makeText(getApplicationContext(),
                    playerError.getPlayerErrorType() + ", extra code: " + playerError.getPlayerExtraCode(),
                    Toast.LENGTH_SHORT).show();
            if (playerError.getMessage() != null) {
                Debug.get().error(playerError.getMessage());
            }
        });
    }

    /**
     * Plays the article's hlsStream URL through the mpx player, passing the value of that URL's
     * auth query parameter as the end-user token. A missing hlsStream key does nothing; an empty
     * URL, a malformed URL or a null article only shows a toast.
     */
    private void playInMpxFromArticle(ArticlePackage articlePackageToPlay) {
        if(articlePackageToPlay != null) {
            final Map mediaDataMap = articlePackageToPlay.getMediaDataMap();
            if (mediaDataMap != null && mediaDataMap.containsKey("hlsStream")) {
                String urlForUserEstContent = (String) mediaDataMap.get("hlsStream");
                if (StringUtils.isEmpty(urlForUserEstContent)) {
                    Toast.makeText(this, "DENUG: EST url is empty. Review backend logic.", Toast.LENGTH_LONG).show();
                } else {
                    Log.v(TAG, "jj urlForUserEstContent " + urlForUserEstContent);
                    try {
                        final URL mpxPlaybackUrl = new URL(urlForUserEstContent);
                        // The token provider lambda returns the value read here from the URL's
                        // query for the auth key.
                        String authEndUserToken = LorvatorDebugUtils.getQueryParamValueByKey(mpxPlaybackUrl.getQuery(), "auth");
                        mpxPlayer.setEndUserTokenProvider(() -> authEndUserToken);
                        mpxPlayer.playReleaseUrl(mpxPlaybackUrl);
                        Log.v(TAG, "jj urlForUserEstContent playing content after " + urlForUserEstContent);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "DENUG: MalformedURLException. " + urlForUserEstContent, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            Toast.makeText(this, "DENUG: Article is null. Reload the page.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the optional page from the intent, reattaches it to the database session, and copies
     * relatedContentTitle and videoPublishedDateHidden from its component data. Without a page, or
     * without component data, both fields stay null.
     */
    private void initializeAvailablePage() {
        if (getIntent().hasExtra("com.lorvator.PARAM_PAGE")) {
            availablePage = (AvailablePage) getIntent().getSerializableExtra("com.lorvator.PARAM_PAGE");
            if (availablePage != null) {
                // A deserialized entity has no DAO session; reattaching it lets its lazy getters
                // reach the database again.
                availablePage.__setDaoSession(LorvatorApplication.getSession());
                final Map componentData = availablePage.getComponentDataMap();
                if (componentData != null) {
                    relatedContentTitle = (String) componentData.get("relatedContentTitle");
                    isVideoDateHeaderHidden = (Boolean) componentData.get("videoPublishedDateHidden");
                }
            }
        }
    }

    /**
     * Falls back to NATIVE when the media data is null or has no playerType key; otherwise
     * PlayerTypeEnum resolves the string. Example: media data without playerType gives NATIVE and
     * isNativePlayer true; a value that resolves to MPX leaves isNativePlayer false and makes
     * isMpxPlayer() true.
     */
    private void resolveMediaPlayerType() {
        final Map mediaDataMap = articlePackage.getMediaDataMap();
        if (mediaDataMap != null) {
            if (!mediaDataMap.containsKey("playerType")) {
                Log.w(TAG, " onCreate playerType mot contained in map " + mediaDataMap);
                playerType = PlayerTypeEnum.NATIVE;
                isNativePlayer = true;
            } else {
                String playerTypeStr = (String) mediaDataMap.get("playerType");
                playerType = PlayerTypeEnum.resolvePlayerType(playerTypeStr);
                isNativePlayer = playerType.equals(PlayerTypeEnum.NATIVE);
                Log.v(TAG, "player type determined " + playerType);
            }
        } else {
            playerType = PlayerTypeEnum.NATIVE;
            isNativePlayer = true;
        }
    }

    /**
     * Prefers a serialized article under ARTICLE_PACKAGE, reattached and refreshed from the
     * database, and otherwise an id under ARTICLE_PACKAGE_ID looked up in the session. With
     * neither extra, or with an id that finds nothing, the activity finishes.
     */
    private void initializeArticlePackageFromExtra() {
        if (getIntent().hasExtra(ARTICLE_PACKAGE)) {
            Log.e(TAG, TAG + " jjj avoid passing articlePackage Object. Use id");
            articlePackage = (ArticlePackage) getIntent().getSerializableExtra(ARTICLE_PACKAGE);
            articlePackage.__setDaoSession(LorvatorApplication.getSession());
            articlePackage.resetAttachments();
            articlePackage.refresh();
        } else if (getIntent().hasExtra(ARTICLE_PACKAGE_ID)) {
            // A missing value yields -1 as the id to look up.
            long articleId = getIntent().getLongExtra(ARTICLE_PACKAGE_ID, -1);
            articlePackage = ArticlePackage.findWithId(LorvatorApplication.getSession(), articleId);
            if (articlePackage != null) {
                articlePackage.__setDaoSession(LorvatorApplication.getSession());
            }
        }
        if (articlePackage == null) {
            Log.w(TAG, TAG + " jj articlePackage is null. Reasearch the case");
            finish();
        }
    }

    /**
     * Hides the controller whenever the page scrolls, so it does not stay over content that has
     * moved. Called at the end of each native configuration.
     */
    private void fixVideoControllerHideOnScroll() {
        final NestedScrollView scrollView = ((NestedScrollView) findViewById(R.id.scrollView_video));
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (mControls != null && mControls.isShowing()) {
                mControls.hide();
            }
        });
    }

    /**
     * Handles rotation without recreating the activity. It rebuilds the social toolbar, then moves
     * the active player into fullscreen for landscape (non-sticky) or out of it for portrait. For
     * the web view, portrait closes fullscreen only when it was not sticky.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Copies the new orientation into the resource configuration, so isLandscape(), which
        // reads that configuration, matches the new state during the calls below.
        getResources().getConfiguration().orientation = newConfig.orientation;
        configureModularToolbar();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.v(TAG, TAG + " jj onConfigurationChanged " + newConfig + " px width " + dm.widthPixels + " h " + dm.heightPixels + " but display utils " + DisplayUtils.getAvailableScreenWidth(this) + " isInFullScreenMode " + isInFullScreenMode);
        if (isNativePlayer) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // dismiss bottom content and make content full-screen
                startFullScreenModeNativePlayer(false);
            } else {
                Log.v(TAG, TAG + " jj onConfigurationChanged stop fullscreen mode");
                stopFullScreenModeNativePlayer();
            }
            mVideoView.requestLayout();
            mVideoView.invalidate();
        }
        else if(isMpxPlayer()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // dismiss bottom content and make content full-screen
                startFullScreenModeMpxPlayer(false);
            } else {
                Log.v(TAG, TAG + " jj onConfigurationChanged stop fullscreen mode");
                stopFullScreenModeMpxPlayer();
            }
        }
        else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Passes the current sticky flag on, so a sticky fullscreen stays sticky across
                // rotation.
                openHTML5VideoFullScreen(isInFullScreenMode);

            } else {
                if (!isInFullScreenMode) {
                    closeHTML5VideoFullScreen();
                }
            }
        }
    }

    /**
     * Set in onDestroy; the article request callback reads it to ignore responses that arrive
     * after destruction.
     */
    boolean isDestroyed;

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        // The native view's ad player is released before super.onDestroy.
        if (mVideoView != null && isNativePlayer) {
            mVideoView.destroyAdPlayer();
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // mpx teardown destroys the player and controller lifecycles and drops both references.
        // mpxPlayer is still null when the article request never succeeded, and then nothing is
        // torn down.
        if(isMpxPlayer()){
            if(mpxPlayer != null) {
                mpxPlayer.getLifecycle().destroy();
                mpxPlayer = null;
                mpxLayout.setVisibility(View.GONE);
                if (mControls != null) {
                    mControls.getLifecycle().destroy();
                }
                mControls = null;
            }
        }
    }

    /**
     * Local broadcasts only; onDestroy unregisters the receiver.
     */
    private void initMediaBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_MEDIA_ERROR");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("A_IS_IN_FULL_SCREEN_MODE", isInFullScreenMode);
    }

    /**
     * Chooses the stream URL: hlsStream when allowed and present, else the post video link. URLs
     * on one particular link host first go through a redirect request whose JSON response holds
     * the real URL. The final URL then goes to
     * postponedNativePlayerConfigurationAfterCheckRedirect on the UI thread.
     */
    private void configureNativeVideoView(boolean allowHls) {
        mVideoView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);


        Map mediaDataMap = articlePackage.getMediaDataMap();
        String uriPath;
        if (allowHls && mediaDataMap != null && mediaDataMap.containsKey("hlsStream")) {
            uriPath = ((String) mediaDataMap.get("hlsStream"));
            Log.w(TAG, " jj configureNativeVideoView hlsStream is " + uriPath);
        } else {
            uriPath = articlePackage.getPostVideoLink();
            Log.w(TAG, " jj configureNativeVideoView hlsStream is absent in mediaData map " + mediaDataMap + " video url is " + uriPath);
        }

        // Links on this host are resolved through the redirect request; any other link is used as
        // is.
        if (uriPath.contains("link.theplatform.")) {

            okhttp3.Callback callback = new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    runOnUiThread(() -> {
                        // Something went wrong
                        e.printStackTrace();
                        Toast.makeText(VideoDetailsActivity.this, "Something went wrong check internet connection", Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    try {
                        // The body is read on the network callback thread; every UI change from
                        // here is posted with runOnUiThread.
                        String responseStr = response.body().string();
                        Log.v(TAG, "jj redirect link response string " + responseStr);
                        JSONObject responseJson = new JSONObject(responseStr);
                        String responseUrl = null;
                        // A JSON body without url ends in a toast, and playback is not configured.
                        if (responseJson.has("url")) {
                            responseUrl = responseJson.getString("url");
                        }
                        if (responseUrl != null) {
                            final String redirectedUriPath = responseUrl;
                            runOnUiThread(() -> {
                                postponedNativePlayerConfigurationAfterCheckRedirect(allowHls, redirectedUriPath);
                            });
                        } else {
                            Log.e(TAG, "jj rediredit url could not be opened");
                            runOnUiThread(() -> {
                                Toast.makeText(VideoDetailsActivity.this, "Url is not found in response", Toast.LENGTH_SHORT).show();
                            });
                        }
                        Log.v(TAG, "jj response str " + responseStr);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        runOnUiThread(() -> {
                            Toast.makeText(VideoDetailsActivity.this, "JSON exception " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }
                }

            };
            RetrofitHelperInternal.redirectedLink(callback, uriPath);
        } else {
            // The rest of setup touches views, so it runs through the UI-thread helper.
            LifeCycleUtils.ensureUiThread(VideoDetailsActivity.this, () -> {
                postponedNativePlayerConfigurationAfterCheckRedirect(allowHls, uriPath);
            });
        }

    }

    /**
     * Finishes the native player setup; runs on the ui thread once the redirect check is done.
     */
    final void postponedNativePlayerConfigurationAfterCheckRedirect(boolean allowHls, String uriPath) {
        // The description is redrawn because articlePackage may have been replaced by the fetched
        // copy since onCreate.
        configureVideoDescription(themeManager);
        final Uri uri = Uri.parse(uriPath);
        mVideoView.setPageAndPackage(availablePage, articlePackage);
        mVideoView.setVideoURI(uri);
        // initVastUrl must run before setAdTagUrl, since it rebuilds adTagUrl from scratch.
        initVastUrl();
        mVideoView.setAdTagUrl(adTagUrl);
        mVideoView.setAdContainer(adViewContainer);
        // Remembered for casting, which resends this URL behind the proxy prefix.
        currentVideoPath = uriPath;


        // A new controller is created for each configuration; on the HLS retry it replaces the
        // previous one.
        mControls = new VideoControllerView(this, mVideoView, new OnClickToFullScreenListener(), R.drawable.video_fullscreen_up);


        // On prepare the loading bar hides and landscape enters sticky fullscreen. Playback then
        // starts unless the intent records that it was stopped.
        mVideoView.setOnPreparedListener(mp -> {
            mVideoView.onPrepared();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }


            mp.setOnVideoSizeChangedListener((mPlayer, width, height) -> {
                Log.v(TAG, TAG + " onVideoSizeChanged width " + width + " height " + height);
            });
            if (mIsForceToFullscreen || isLandscape()) {
                startFullScreenModeNativePlayer(true);
            }

            // Defaults to true, so a fresh open plays immediately; pausePlayback writes false here
            // when the user had paused. The resume path reads the same extra with a default of
            // false.
            boolean isPlaying = getIntent().getBooleanExtra("A_PLAYED", true);
            if (isPlaying) {
                mVideoView.start();
            }
        });


        if (allowHls) {
            mVideoView.setOnErrorListener((mp, what, extra) -> {
                Log.v(TAG, " videoView onError what " + what + " extra " + extra);
                // Only error extra -1004 triggers the retry. Setup runs again with allowHls false,
                // which takes getPostVideoLink() instead of "hlsStream" and clears the error
                // listener.
                if (extra == -1004) {
                    configureNativeVideoView(false);
                    return true;
                }
                return false;
            });
        } else {
            mVideoView.setOnErrorListener(null);
        }
        // The portrait player is 16:9 of the available width. For example, a width of 1080 px
        // gives a height of 1080 * 9 / 16 = 607 px, since integer division drops the .5.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mVideoView.getLayoutParams();
        params.width = DisplayUtils.getAvailableScreenWidth(VideoDetailsActivity.this);
        params.height = params.width * 9 / 16;
        mVideoView.setLayoutParams(params);
        // Completion handling is attached after the source is set; it is what starts the next-item
        // search.
        configureAutoPlayNextVideo();

        mVideoView.requestFocus();
        fixVideoControllerHideOnScroll();
    }

    /**
     * Builds the ad tag in two tiers: the page's component data vastClientUrl if it is a valid
     * URL, else vastClientUrl from the active outer campaign's settings, which is not URL-checked.
     * The result, with the display size, then goes through SpotxHandlerUtil.fillValuesIfSpotxTo.
     */
    private void initVastUrl() {
        adTagUrl = null;
        if (availablePage != null && availablePage.getComponentData() != null) {
            String componentData = availablePage.getComponentData();
            if (!TextUtils.isEmpty(componentData)) {
                try {
                    // A value that is not a valid URL is discarded, so the campaign fallback below
                    // runs.
                    adTagUrl = new JSONObject(componentData).optString("vastClientUrl");
                    if (!URLUtil.isValidUrl(adTagUrl)) {
                        adTagUrl = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adTagUrl = null;
                }
            }
        }
        // The campaign fallback runs whenever the page gave nothing usable, including when the
        // page is absent.
        if (TextUtils.isEmpty(adTagUrl)) {
            CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
            final String campaignSettings = cp.getCampaignSettings();
            if (!TextUtils.isEmpty(campaignSettings)) {
                try {
                    adTagUrl = new JSONObject(campaignSettings).optString("vastClientUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The display size in pixels is offered to the filler as player_width and player_height;
        // for example, a 1080x1920 portrait screen gives 1080 and 1920.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPx = dm.widthPixels;
        int heightPx = dm.heightPixels;
        Map<String, String> initialValuesMap = new LinkedHashMap<>();
        initialValuesMap.put("player_width", Integer.toString(widthPx));
        initialValuesMap.put("player_height", Integer.toString(heightPx));

        adTagUrl = SpotxHandlerUtil.fillValuesIfSpotxTo(adTagUrl, initialValuesMap);

    }

    /**
     * Reads the resource configuration, which onConfigurationChanged updates before it branches.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * On completion the native view stops its view metric, its timer and its ad content tracking,
     * and then the next-video search starts. This listener is the only caller of that search.
     */
    private void configureAutoPlayNextVideo() {
        mVideoView.setOnCompletionListener(mp -> {
            Log.v(TAG, " jj ads videoView onCompletion what ");
            mVideoView.trackVideoStopMetric(true);
            mVideoView.cancelTimer();
            mVideoView.notifyAdsLoaderContentComplete();
            showAutoPlayNextVideoLayoutIfNeed();
        });
    }

    /**
     * Restarts the stream loader with the page's filter and client code, so each completion gets
     * fresh results; onLoadFinished then looks for the item after the current one. Without a page
     * the args are empty.
     */
    private void showAutoPlayNextVideoLayoutIfNeed() {
        LoaderManager loaderManager = getSupportLoaderManager();
        Bundle args = new Bundle();
        if (availablePage != null) {
            args.putString("target", availablePage.getMediaFilter());
            args.putString("client_code", availablePage.getClientCode());
        }
        loaderManager
                .restartLoader(VideoStreamLoader.LOADER_ID, args, this)
                .forceLoad();
    }

    /**
     * True from pausePlayback until the next restore. The auto-play countdown checks it, so a
     * countdown that ends while paused does not open the next item.
     */
    private boolean mIsPaused;

    /**
     * Reports a detail-view metric, starts the session timer and restores playback. With cast
     * enabled it also starts active route discovery and registers the cast consumer.
     */
    @Override
    public void onResume() {
        super.onResume();
        MetricsUtils.syncMetric(MetricParamsFactory.forDetail(availablePage != null ? availablePage.getRemoteId() : null,
                articlePackage != null ? articlePackage.getRemotePrimaryKey() : null,
                null,
                null,
                articlePackage != null ? articlePackage.getMetaName() : null));
        sessionTimeStartTimestamp = new Date();
        // Also runs on the first resume, when the native view has no source yet and the mpx player
        // does not exist yet.
        restoreMediaPlaybackOnResumeLifecycle();
        LorvatorFacebookUtils.activateAppIfAllowed(this);

        LocalFacebookEventLoggerHelper.logViewContentEvent(this, articlePackage);

        // Active scanning is requested only while visible; onPause removes the router callback
        // when finishing.
        if (isCastEnabled()) {
            // Configure Cast device discovery
            mediaRouter.addCallback(mediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            mCastManager = VideoCastManager.getInstance();
            Log.v(TAG, TAG + " jj mCastManager " + mCastManager);
            if (mCastManager != null) {
                mCastManager.addVideoCastConsumer(mCastConsumer);
                mCastManager.incrementUiCounter();
            }
        }
    }

    /**
     * Restores what pausePlayback saved in the intent: seek to A_CURRENT_POSITION (default 0) and
     * start only when A_PLAYED is true (default false). For the web view it just resumes rendering
     * and JavaScript timers.
     */
    private void restoreMediaPlaybackOnResumeLifecycle() {

        mIsPaused = false;
        if (!isNativePlayer && !isMpxPlayer()) {
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
            }
        } else if (isNativePlayer) {
            // The position is in milliseconds, as read from the player in pausePlayback or
            // returned by the fullscreen activity.
            int currentPosition = getIntent().getIntExtra("A_CURRENT_POSITION", 0);
            mVideoView.seekTo(currentPosition);
            mVideoView.requestFocus();
            boolean isPlaying = getIntent().getBooleanExtra("A_PLAYED", false);
            if (isPlaying) {
                mVideoView.start();
            }
            // The ad lifecycle resumes even when content playback stays paused.
            mVideoView.resumeAdsLifecycle();
        }
        else if(isMpxPlayer() && mpxPlayer != null) {
            // The mpx player exists once the refreshed item has arrived; the first resume comes
            // before that.
            int currentPosition = getIntent().getIntExtra("A_CURRENT_POSITION", 0);
            mpxPlayer.asMediaPlayerControl().seekTo(currentPosition);
            mpxLayout.requestFocus();
            boolean isPlaying = getIntent().getBooleanExtra("A_PLAYED", false);
            if (isPlaying) {
                mpxPlayer.asMediaPlayerControl().start();
            }
        }
    }

    /**
     * Cast is on only when the inner campaign's chromecastEnabled setting is a Boolean true. A
     * missing campaign, a missing key or any other value type means off.
     */
    private boolean isCastEnabled() {
        boolean enabled = false;
        CampaignPackage cp = LorvatorApplication.getInstance().getActiveInnerCampaignPackage();
        if (cp == null) {
            Log.e(TAG, TAG + " isCastEnabled campaign is null. fix asap");
        } else {
            Object objCastEnabled = cp.getCampaignSettingValue("chromecastEnabled");
            if (objCastEnabled instanceof Boolean) {
                enabled = (Boolean) objCastEnabled;
            }
        }
        return enabled;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Session time is sent in seconds: for example, 90500 ms between resume and pause is
        // reported as 90.5. Clearing the timestamp keeps a second pause from reporting again.
        if (sessionTimeStartTimestamp != null) {
            MetricsUtils.syncMetric(MetricParamsFactory.forDetail(availablePage != null ? availablePage.getRemoteId() : null,
                    articlePackage != null ? articlePackage.getRemotePrimaryKey() : null,
                    MetricManager.REST_METRIC_NAME_DETAIL_SESSION_TIME,
                    (new Date().getTime() - sessionTimeStartTimestamp.getTime()) / 1000.0,
                    articlePackage != null ? articlePackage.getMetaName() : null));
            sessionTimeStartTimestamp = null;
        }
        // Saves position and play state before pausing, so the next resume can restore them.
        pausePlayback();
        LorvatorFacebookUtils.deactivateAppIfAllowed(this);

        // Route discovery is removed only when the activity is finishing.
        if(isFinishing() && isCastEnabled()) {
            // Unregister media route discovery
            mediaRouter.removeCallback(mMediaRouterCallback);
        }

        if (isCastEnabled()) {
            mCastManager.decrementUiCounter();
            mCastManager.removeVideoCastConsumer(mCastConsumer);
        }
    }

    /**
     * Saves position and play state into this activity's own intent, where the resume path and the
     * contributor back-stack listener read them, and then pauses the player. For the web view it
     * pauses rendering and the JavaScript timers instead.
     */
    private void pausePlayback() {
        mIsPaused = true;

        if (!isNativePlayer && !isMpxPlayer()) {
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
            }
        } else if (isNativePlayer) {
            // Captured before pause() so the saved play state still reflects whether it was
            // playing.
            int currentPosition = mVideoView.getCurrentPosition();
            boolean isPlaying = mVideoView.isPlaying();
            getIntent().putExtra("A_CURRENT_POSITION", currentPosition);
            getIntent().putExtra("A_PLAYED", isPlaying);
            mVideoView.pause();
            mVideoView.pauseAdsLifecycle();
        }
        else if(isMpxPlayer() && mpxPlayer != null) {
            int currentPosition = mpxPlayer.asMediaPlayerControl().getCurrentPosition();
            boolean isPlaying = mpxPlayer.asMediaPlayerControl().isPlaying();
            getIntent().putExtra("A_CURRENT_POSITION", currentPosition);
            getIntent().putExtra("A_PLAYED", isPlaying);
            mpxPlayer.asMediaPlayerControl().pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LorvatorFacebookUtils.onContextStopIfAllowed();
    }

    /**
     * Remembers the product to charge when the payment result comes back.
     */
    public void selectedProduct(Product selected) {
        selectedProduct = selected;
    }

    /**
     * Fullscreen-video results are merged first, whatever the code. Then RESULT_OK runs the
     * follow-up for the code: payment, share metric, or a retried like or scrapbook. Any other
     * result re-enables the like or scrapbook button that login had disabled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String userAgent = System.getProperty("http.agent");
        Log.v(TAG, TAG + " onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + data + " userAgent " + userAgent);

        analizeFullScreenVideoResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == DROP_IN_REQUEST) {
                // The payment nonce from the drop-in result is posted with the client code, the
                // OS, the product id and the user token.
                DropInResult result = data.getParcelableExtra(com.braintreepayments.api.dropin.DropInResult.EXTRA_DROP_IN_RESULT);
                String paymentMethodNonce = result.getPaymentMethodNonce().getNonce();

                String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
                String clientCode = LorvatorApplication.getInstance().getParentClientCode();
                OkHttpPayment okHttpPayment = new OkHttpPayment(this);
                // Runs in the background; a non-null response is only logged.
                okHttpPayment.execute(clientCode, "android", selectedProduct != null ? selectedProduct.getProductId(): null, abFbUserToken, paymentMethodNonce);
            }
            if (requestCode == SHARE_REQUEST_CODE) {
                // The chosen share target's component is only logged; the metric records the
                // shared URL.
                String appName = data.getComponent().flattenToShortString();
                Log.v(TAG, "onActivityResult requestCode " + requestCode + " data " + data + " appName " + appName);
                // Shared URL: the deep link when the share mode is ShareModeAppUrl or a deep link
                // exists, else the post video link. This is the same choice createShareTask makes.
                MetricsUtils.syncMetric(MetricParamsFactory.forSocialAction(
                        "contentShare",
                        availablePage != null ? availablePage.getRemoteId() : null,
                        ("ShareModeAppUrl".equals(articlePackage.getShareMode()) || !TextUtils.isEmpty(articlePackage.getDeepLinkUrl())) ? articlePackage.getDeepLinkUrl() : articlePackage.getPostVideoLink(),
                        articlePackage.getMetaName(),
                        articlePackage != null ? articlePackage.getRemotePrimaryKey() : null));
            }
            if (requestCode == LOGIN_FOR_LIKE) {
                createLikeSyncTask();
            }
            if (requestCode == LOGIN_FOR_SCRAPBOOK) {
                createScrapbookSyncTask();
            }
        } else {
            switch (requestCode) {
                case LOGIN_FOR_LIKE:
                    btnLike.setEnabled(true);
                    break;
                case LOGIN_FOR_SCRAPBOOK:
                    btnScrapbook.setEnabled(true);
                    break;
            }
        }

    }

    /**
     * Only A_INTENT_FULL_SCREEN_REQUEST_CODE with RESULT_OK and non-null data is read. Missing extras give position
     * 0 and not playing.
     */
    private void analizeFullScreenVideoResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ArgsVideoConstants.A_INTENT_FULL_SCREEN_REQUEST_CODE
                && RESULT_OK == resultCode
                && data != null) {
            int seekTo = data.getIntExtra("A_CURRENT_POSITION", 0);
            boolean isPlayed = data.getBooleanExtra("A_PLAYED", false);
            // Copied into this activity's intent, so the next restore seeks to where the
            // fullscreen player stopped.
            getIntent().putExtra("A_CURRENT_POSITION", seekTo);
            getIntent().putExtra("A_PLAYED", isPlayed);
        }
    }

    /**
     * Maps the two loader ids to new loaders, each given the args its caller built.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == VideoRelatedLoader.LOADER_ID) {
            return new VideoRelatedLoader(this, args);
        }
        if (id == VideoStreamLoader.LOADER_ID) {
            return new VideoStreamLoader(this, args);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<ArticlePackage>> loader, List<ArticlePackage> data) {
        // Related results fill or update the pager and set the footer to 150 dp, or collapse the
        // footer to zero height when the list is empty.
        if (loader.getId() == VideoRelatedLoader.LOADER_ID) {
            View llFooter = findViewById(R.id.llFooter);
            ViewGroup.LayoutParams layoutParams = llFooter.getLayoutParams();
            if (!data.isEmpty()) {
                ViewPager pagerRelationVideo = (ViewPager) findViewById(R.id.pagerRelationVideo);
                VideoPagerAdapter.InternalPagerAdapter pagerAdapter =
                        (VideoPagerAdapter.InternalPagerAdapter) pagerRelationVideo.getAdapter();
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter.InternalPagerAdapter(this, data, true, availablePage);
                    pagerAdapter.setOnPageClickListener(onPageClickListener);
                    pagerRelationVideo.setAdapter(pagerAdapter);
                } else {
                    pagerAdapter.setData(data, availablePage);
                }
                // The page margin is half the item margin with a floor of 2 px. For example, an
                // item margin of 3 gives 3 / 2 = 1 in integer division, which is raised to 2.
                int margin = (int) DisplayUtils.countItemMarginSize(this) / 2;
                pagerRelationVideo.setPageMargin(margin > 1 ? margin : 2);
                // 150 dp in pixels; at a density of 3 this is 450 px.
                layoutParams.height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        150,
                        getResources().getDisplayMetrics());
            } else {
                layoutParams.height = 0;
            }
            llFooter.setLayoutParams(layoutParams);

        }
        if (loader.getId() == VideoStreamLoader.LOADER_ID) {
            Log.v(TAG, TAG + " jj onLoadFinished VideoStreamLoader " + data.size());
            ArticlePackage nextVideoItem = null;


            // the loader may deliver single articles, collections or arrays
            List<ArticlePackage> rawList = new ArrayList<>();
            for (int i1 = 0; i1 < data.size(); i1++) {
                Object articleObj = data.get(i1);
                if (articleObj instanceof ArticlePackage) {
                    rawList.add((ArticlePackage) articleObj);
                } else if (articleObj instanceof Collection) {
                    rawList.addAll((Collection<ArticlePackage>) articleObj);
                } else if (articleObj instanceof ArticlePackage[]) {
                    Log.v(TAG, TAG + "\u00a0jj article array is ok. remove after test");
                    for (ArticlePackage article : (ArticlePackage[]) articleObj) {
                        if (article != null) {
                            rawList.add(article);
                        }
                    }
                }
            }

            // Finds the current video by post video link and takes the item right after it. When
            // the current video is last or not in the list, nextVideoItem stays null and no
            // overlay appears. Example: links [a, b, c] with current b pick c; with current c
            // nothing is picked.
            for (int i = 0; i < rawList.size(); i++) {
                final ArticlePackage item = rawList.get(i);
                if (articlePackage.getPostVideoLink().equals(item.getPostVideoLink())) {
                    if (i < rawList.size() - 1) {
                        nextVideoItem = rawList.get(i + 1);
                        break;
                    }
                }
            }
            // No next item means no overlay, and the video simply stays at its end.
            if (nextVideoItem != null) {
                initLoadAndAutoPlayLayout(nextVideoItem);
            }
            return;
        }
    }

    /**
     * Shows the overlay with the next item's title and picture, and a ring that fills over about 8
     * s on the main looper. When the ring completes the next item opens, unless playback is
     * paused. Tapping play opens it at once, and cancel hides the overlay; both stop the pending
     * ticks.
     */
    private void initLoadAndAutoPlayLayout(ArticlePackage nextVideoItem) {
        Handler drawableHandler = new Handler(Looper.getMainLooper());

        // The ring's width is a twentieth of the play button size; for example, 120 px gives 6 px.
        int widthDrawableRing = getResources().getDimensionPixelSize(R.dimen.auto_play_video_play_btn_size);
        final int ringProgressCircleIndicatorColor = LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.DetailsThemeKeys.VIDEO_DETAIL_NEXT_COLOR, Color.WHITE);
        final CircleAutoPlayProgressDrawable circleProgressDrawable = new CircleAutoPlayProgressDrawable.Builder()
                .setRingWidth(widthDrawableRing / 20)
                .setInnerCircleScale(0f)
                .setRingColor(ringProgressCircleIndicatorColor)
                .setCenterColor(Color.BLACK)
                .setOutlineColor(0)
                .create();


        final Runnable runnableDrawableProgressUpdate = new Runnable() {
            @Override
            public void run() {
                float progress = circleProgressDrawable.getProgress();
                progress += AUTO_PLAY_FREQUENCY_MILLIS / TIME_AUTO_PLAY_MILLISECS;
                circleProgressDrawable.setProgress(progress);
                // Once progress reaches 1, or the activity is finishing, ticking stops. The next
                // item then opens unless mIsPaused is set.
                if (progress < 1
                        && !isFinishing()) {
                    drawableHandler.postDelayed(this, (long) AUTO_PLAY_FREQUENCY_MILLIS);
                } else if (!mIsPaused) {
                    drawableHandler.removeCallbacks(this);
                    startVideoDetailedActivityByArticlePackage(nextVideoItem);
                }
            }
        };

        mAutoPlayLayout.setVisibility(View.VISIBLE);
        // The overlay shows the next item's title, not the current one's.
        mAutoPlayNextVideoTitle.setText(nextVideoItem.getMetaName());
        mAutoPlayVideoButtonPlay.setOnClickListener(v -> {
            drawableHandler.removeCallbacks(runnableDrawableProgressUpdate);
            startVideoDetailedActivityByArticlePackage(nextVideoItem);
        });

        Uri resPlayUri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(R.drawable.play))
                .build();
        mAutoPlayVideoButtonPlay.setImageURI(resPlayUri);
        drawableHandler.postDelayed(runnableDrawableProgressUpdate, (long) AUTO_PLAY_FREQUENCY_MILLIS);
        mAutoPlayVideoButtonPlay.setBackgroundResource(R.drawable.auto_play_video_playbutton);
        mAutoPlayVideoButtonPlay.setImageDrawable(circleProgressDrawable);

        // Cancel only hides the overlay and stops the ticks; the current video stays at its end.
        mAutoPlayVideoButtonCancel.setOnClickListener(v -> {
            mAutoPlayLayout.setVisibility(View.GONE);
            drawableHandler.removeCallbacks(runnableDrawableProgressUpdate);
        });

        final Uri uri;
        final String imgPath = nextVideoItem.getPostPicture();
        uri = imgPath == null ? null : Uri.parse(imgPath);
        mAutoPlayDraweeUnderCover.setImageURI(uri);

        ViewGroup.LayoutParams videoParams = mVideoView.getLayoutParams();


        // The overlay takes the video view's current size, so it matches both the portrait and the
        // fullscreen layout.
        setAutoPlayLayoutDimensions(videoParams.width, videoParams.height);

    }

    /**
     * Opens the next item in a new instance of this activity with the same page and the fullscreen
     * flag.
     */
    private void startVideoDetailedActivityByArticlePackage(ArticlePackage nextVideoItem) {
        mAutoPlayLayout.setVisibility(View.GONE);
        final Intent intent = new Intent(VideoDetailsActivity.this, getClass())
                .putExtra("com.lorvator.PARAM_PAGE", availablePage)
                .putExtra(ARTICLE_PACKAGE_ID, nextVideoItem.getId())
                .putExtra("IS_START_VIDEO_DETAIL_FULLSCREEN", mIsForceToFullscreen);
        startActivity(intent);
    }

    @Override
    public void onLoaderReset(Loader<List<ArticlePackage>> loader) {

    }

    /**
     * Themes the toolbar and its back icon; up navigation goes to the parent activity and finishes
     * this one. With cast enabled it inflates the cast menu, sets up the media router, and builds
     * the cast consumer that moves playback to the receiver once it connects.
     */
    private void configureToolBar(ThemeManager themeManager) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.INTERACTION_BLOCK_COLOR));
        toolbar.setNavigationIcon(R.drawable.back);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(themeManager.getColor(ThemeManager.DetailsThemeKeys.PAGE_BACK_BUTTON_ICON_COLOR), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        toolbar.setTitle(R.string.video_title);
        final int colorTextTitle = themeManager.getColor(ThemeManager.DetailsThemeKeys.PAGE_BACK_BUTTON_ICON_COLOR);
        Log.v(TAG, TAG + " jj configureToolBar colorTextTitle " + Integer.toHexString(colorTextTitle));
        toolbar.setTitleTextColor(colorTextTitle);
        // Up goes to the declared parent activity, and finish() closes this one either way.
        toolbar.setNavigationOnClickListener(v -> {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            NavUtils.navigateUpTo(this, upIntent);
            finish();
        });

        if (isCastEnabled()) {
            toolbar.inflateMenu(R.menu.google_cast_menu_btn);
            initCastMediaRouter();
            // Initialize the Media Route Button.
            mCastManager = VideoCastManager.getInstance();
            // mMediaRouteMenuItem anchors the introductory overlay that showOverlay creates.
            mMediaRouteMenuItem = mCastManager.addMediaRouterButton(toolbar.getMenu(), R.id.media_route_menu_item);

            MenuItem media_route_menu_item = toolbar.getMenu().findItem(R.id.media_route_menu_item);
            MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(media_route_menu_item);
            provider.setRouteSelector(mediaRouteSelector);
            mCastConsumer = new VideoCastConsumerImpl() {

                @Override
                public void onFailed(int resourceId, int statusCode) {

                    String reason = "Not Available";
                    // A positive resource id is turned into its string; otherwise the reason stays
                    // Not Available.
                    if (resourceId > 0) {
                        reason = getString(resourceId);
                    }

                    Log.e(TAG, "Action failed, reason:  " + reason + ", status code: " + statusCode);
                }

                // On connect this builds media info from the title, the post date as subtitle, the
                // HLS mime type, the proxied current URL and the picture. It then starts the cast
                // controller at the local player's position and finishes this activity. Any
                // exception is logged and returns before the menu refresh.
                @Override
                public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
                    Log.v(TAG, TAG + " jj onApplicationConnected " + appMetadata + " sessionId " + sessionId + " wasLaunched " + wasLaunched);

                    final String title = articlePackage.getMetaName();
                    // The proxy prefix string is prepended to the URL the local player used.
                    final String videoUrl = getString(R.string.cors_proxy) + currentVideoPath;
                    final Date metaTimePosted = articlePackage.getMetaTimePosted();
                    SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                    // The date is formatted as day, full month name and year in the device locale,
                    // or left empty without a date.
                    String description = metaTimePosted != null ? df.format(metaTimePosted) : "";
                    String mimeType = "application/vnd.apple.mpegurl";
                    final MediaInfo mediaInfo = LorvatorCastUtils.buildMediaInfo(
                            title,
                            description,
                            (description + " ."),
                            0,
                            videoUrl,
                            mimeType,
                            articlePackage.getPostPicture(),
                            articlePackage.getPostPicture(),
                            null);

                    Bundle mediaInfoBundle = Utils.mediaInfoToBundle(mediaInfo);
                    try {
                        mCastManager.checkConnectivity();
                        // Web view playback has no position to read, so casting starts from 0.
                        int initialPlayerPosition = 0;
                        if(isNativePlayer){
                            initialPlayerPosition = mVideoView.getCurrentPosition();
                        }
                        else if(isMpxPlayer()){
                            initialPlayerPosition = mpxPlayer.asMediaPlayerControl().getCurrentPosition();
                        }
                        // Finishing hands playback over completely to the cast controller screen.
                        mCastManager.startVideoCastControllerActivity(VideoDetailsActivity.this, mediaInfoBundle, initialPlayerPosition, true);
                        finish();

                    } catch (Exception e) {
                        Log.e(TAG, TAG + " jj exception while trying casting " + e);
                        e.printStackTrace();
                        return;
                    }
                    invalidateOptionsMenu();
                }

                @Override
                public void onDisconnected() {
                    invalidateOptionsMenu();
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    Log.d(TAG, "onConnectionSuspended() was called with cause: " + cause);
                }

                @Override
                public void onConnectivityRecovered() {
                    Log.d(TAG, "onConnectivityRecovered() was called ");
                }

                // Only a change to available triggers the overlay.
                @Override
                public void onCastAvailabilityChanged(boolean castPresent) {
                    Log.d(TAG, "onCastAvailabilityChanged() was called ");
                    if (castPresent) {
                        showOverlay();
                    }
                }
            };
        }
    }

    /**
     * Removes any current overlay, then after one second shows a one-time introductory overlay on
     * the cast button if it is visible. Dismissal clears mOverlay.
     */
    private void showOverlay() {
        if(isCastEnabled()) {
            if (mOverlay != null) {
                mOverlay.remove();
            }
            new Handler().postDelayed(() -> {
                if (mMediaRouteMenuItem.isVisible()) {
                    mOverlay = new IntroductoryOverlay.Builder(this)
                            .setMenuItem(mMediaRouteMenuItem)
                            .setTitleText(R.string.intro_overlay_text)
                            .setSingleTime()
                            .setOnDismissed(() -> {
                                Log.d(TAG, "overlay is dismissed");
                                mOverlay = null;
                            })
                            .build();
                    mOverlay.show();
                }
            }, 1000);
        }
    }

    /**
     * Builds a route selector for the cast category plus live video and remote playback. Its
     * callback records the selected cast device and clears it when the route is unselected.
     */
    private void initCastMediaRouter() {
        if(isCastEnabled()) {
            mediaRouter = MediaRouter.getInstance(this);
            mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory("CC1AD845")
                    .addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO)
                    .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                    .build();
            mMediaRouterCallback = new MediaRouter.Callback() {
                @Override
                public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                    super.onRouteSelected(router, route);
                    Log.d(TAG, "Connected to " + route.getName());
                    // The cast device is read from the route's extras bundle.
                    mCastDevice = CastDevice.getFromBundle(route.getExtras());
                    Toast.makeText(getApplicationContext(), "Connected to " + route.getName(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                    super.onRouteUnselected(router, route);
                    mCastDevice = null;
                }
            };
        }
    }

    private void configureWebView() {
        webView.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);

        // Set the view size to 16:9 in landscape and 4:3 in portrait
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = DisplayUtils.getAvailableScreenWidth(this);
        // For example, a width of 1080 gives 607 in landscape and 810 in portrait.
        int itemHeight = (isLandscape()) ? (params.width * 9 / 16) : (params.width * 3 / 4);
        params.height = itemHeight;
        webView.setLayoutParams(params);
        webView.setPadding(0, 0, 0, 0);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The chrome client gets the normal layout, the video layout, a loading view and the web
        // view; its progress updates drive the progress bar.
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }

            }
        };
        // Entering HTML5 fullscreen hides the status bar, keeps the screen on and dims the system
        // bars. Leaving reverses all three and restores the page layout.
        webChromeClient.setOnToggledFullscreen(fullscreen -> {
            if (fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // FLAG_KEEP_SCREEN_ON stops the screen from sleeping while the fullscreen video
                // plays.
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                dismissFullScreenHTML5WebViewLayout();
            }
        });
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A direct .mp4 link is not navigated to. It is wrapped in a local HTML5 video
                // page with the article picture as poster, both values HTML-escaped.
                if (url.endsWith(".mp4")) {
                    // mp4 video
                    String html = "<html><body><video poster=\"" + TextUtils.htmlEncode(String.valueOf(articlePackage.getPostPicture())) + "\" style=\"width: 100%; height: 100%\" controls><source src=\"" + TextUtils.htmlEncode(url) + "\" type='video/mp4; codecs=\"avc1.42E01E, mp4a.40.2\"' /></video></body></html>";
                    webView.loadData(html, "text/html", "UTF-8");
                    return true;
                } else {
                    // other video links or screen interaction
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            // After each page load, the poster is set if the page gave none, play is requested,
            // and the progress bar hides.
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "VideoDetailsFragment.onPageFinished");
                checkAndUpdateHTML5VideoPoster();
                startHTML5VideoPlay();
                if (mIsForceToFullscreen) {
                    openHTML5VideoFullScreen(true);
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    private void initWebView() {
        final String postVideoLink = articlePackage.getPostVideoLink();
        currentVideoPath = postVideoLink;
        Log.i(TAG, "postVideoLink = " + postVideoLink);

        // The page's own player is then driven through javascript: URLs after it loads.
        webView.loadUrl(postVideoLink);
    }


    /**
     * Title, description and date, themed. The date shows as day, full month and year in the
     * device locale only when it is set and non-zero, and is hidden when the page asks for that.
     */
    private void configureVideoDescription(ThemeManager themeManager) {
        findViewById(R.id.rllVideoDescription).setBackgroundColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.SCREEN_BACKGROUND_COLOR));
        final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(articlePackage.getMetaName());
        txtTitle.setTextColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.NAME_COLOR));
        final TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtDescription.setTextColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.NAME_COLOR));
        txtDescription.setText(articlePackage.getPostText());

        final TextView txtPostDate = (TextView) findViewById(R.id.txtPostDate);
        Date metaTimePosted = articlePackage.getMetaTimePosted();
        if (metaTimePosted != null) {
            SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            // A zero timestamp counts as no date and leaves the date text as laid out.
            if (metaTimePosted.getTime() != 0) {
                txtPostDate.setText(getString(R.string.video_post_date_patter, df.format(metaTimePosted)));
            }
        }
        txtPostDate.setTextColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.TIMESTAMP_COLOR));
        txtPostDate.setVisibility(isVideoDateHeaderHidden != null && isVideoDateHeaderHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Entry point used in onCreate and after sync broadcasts; it rebuilds the modular toolbar.
     */
    private void configureSocialButtons() {
        configureModularToolbar();
    }

    /**
     * Rebuilds the social button strip from the toolbar items configured for videoDetailView. Each
     * item's component data chooses the left or right container; items without data are skipped,
     * and unknown alignments are only logged. Also runs on every configuration change.
     */
    private void configureModularToolbar() {
        final RelativeLayout toolbarLayout = (RelativeLayout) findViewById(R.id.rllSocialButtons);

        final LinearLayout leftModular = (LinearLayout) toolbarLayout.findViewById(R.id.modular_left_container);
        final LinearLayout rightModular = (LinearLayout) toolbarLayout.findViewById(R.id.modular_right_container);

        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
        final int generalBgColor = themeManager.getColor(ThemeManager.DetailsThemeKeys.INTERACTION_BLOCK_COLOR);
        toolbarLayout.setBackgroundColor(generalBgColor);

        // The item list, and the order within each side, comes from
        // AvailablePage.findToolbarItems.
        final List<AvailablePage> toolbarItems = AvailablePage.findToolbarItems("videoDetailView");
        final List<AvailablePage> leftBtnsAvailablePage = new ArrayList<>();
        final List<AvailablePage> rightBtnsAvailablePage = new ArrayList<>();
        for (AvailablePage aPage : toolbarItems) {
            if (!TextUtils.isEmpty(aPage.getComponentData())) {
                try {
                    JSONObject jsonObject = new JSONObject(aPage.getComponentData());
                    String alignType = jsonObject.optString(Constants.TOOLBAR_ITEM_ALIGN_KEY_JSON);
                    if ("left".equals(alignType)) {
                        leftBtnsAvailablePage.add(aPage);
                    } else if ("right".equals(alignType)) {
                        rightBtnsAvailablePage.add(aPage);
                    } else {
                        Log.e(TAG, TAG + " jj error in configureModularToolbar alignType is " + alignType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both sides are built by the same routine; only the container and the list differ.
        initSideToolbarButtons(leftModular, leftBtnsAvailablePage);
        initSideToolbarButtons(rightModular, rightBtnsAvailablePage);
    }

    /**
     * For each item, configures the matching button from the layout (like, comment, share or
     * favourite) from the article's data. It moves the button into the given container with the
     * toolbar margins and schedules remote icons for it. Unknown component types are logged and
     * skipped.
     */
    private void initSideToolbarButtons(LinearLayout toolbarLayout, List<AvailablePage> btnsAvailablePages) {
        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
        for (int i = 0; i < btnsAvailablePages.size(); i++) {
            View btnView = null;
            int resUsualStateId = -1;
            int resCheckedStateId = -1;
            final AvailablePage toolbarBtnPage = btnsAvailablePages.get(i);

            final Integer detailSocialIconColor = themeManager.getColor(ThemeManager.DetailsThemeKeys.INTERACTION_BLOCK_ICON_COLOR);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(toolbarBtnPage.getComponentData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // showTitle and showCount are false when the component data is missing or invalid.
            final boolean showTitle = jsonObject != null ? jsonObject.optBoolean("showTitle") : false;
            final boolean showCount = jsonObject != null ? jsonObject.optBoolean("showCount") : false;

            // The component type picks one of four fixed layout buttons, so each type has one
            // button instance however many items name it.
            switch (toolbarBtnPage.getComponentType()) {
                case "articleActionLike":
                    resUsualStateId = R.drawable.ic_like2;
                    resCheckedStateId = R.drawable.ic_liked;
                    btnLike = (CheckBox) findViewById(R.id.btnLike);
                    btnLike.setOnClickListener(toolbarLikeListener);
                    // The count text is empty unless showCount is on and either the count is above
                    // zero or zero-hiding (default true) is off. Example: showCount on with 0
                    // likes shows no number while zero-hiding is on, and shows 0 once it is off.
                    if (!showCount || (!(articlePackage.getLikesCount() != null && articlePackage.getLikesCount() > 0) && themeManager.getBoolean("socialCountZeroHideEnabled", true))) {
                        btnLike.setText("");
                    } else {
                        btnLike.setText(String.format("%d", articlePackage.getLikesCount()));
                    }
                    // When a count is shown, the title follows it after a space, for example 12
                    // followed by the menu title.
                    if (showTitle) {
                        CharSequence initialText = btnLike.getText();
                        if (TextUtils.isEmpty(initialText)) {
                            btnLike.setText(toolbarBtnPage.getMenuTitle());
                        } else {
                            final StringBuilder sb = new StringBuilder(initialText);
                            sb.append(" ");
                            sb.append(toolbarBtnPage.getMenuTitle());
                            btnLike.setText(sb.toString());
                        }
                    }
                    List<ArticleAttachment> attachments = articlePackage.getAttachments();
                    // The checked state comes from the article's attachments of kind like.
                    SelectorCheckerState.setCheckedState(btnLike, attachments, "like");
                    Drawable drawableLike = getResources().getDrawable(R.drawable.selector_likes_states);
                    drawableLike.setColorFilter(detailSocialIconColor, PorterDuff.Mode.SRC_IN);
                    btnLike.setButtonDrawable(drawableLike);
                    btnLike.setTextColor(detailSocialIconColor);
                    btnLike.setOnClickListener(toolbarLikeListener);
                    btnView = btnLike;
                    break;
                case "articleActionComment":
                    resUsualStateId = R.drawable.comment;
                    resCheckedStateId = R.drawable.comment;
                    btnComment = (TextView) findViewById(R.id.btnComment);
                    btnComment.setOnClickListener(toolbarComment);
                    // Same count and zero-hiding rule as the like button, applied to the comment
                    // count.
                    if (!showCount || (!(articlePackage.getCommentsCount() != null && articlePackage.getCommentsCount() > 0) && themeManager.getBoolean("socialCountZeroHideEnabled", true))) {
                        btnComment.setText("");
                    } else {
                        btnComment.setText(String.format("%d", articlePackage.getCommentsCount()));
                    }
                    if (showTitle) {
                        CharSequence initialText = btnComment.getText();
                        if (TextUtils.isEmpty(initialText)) {
                            btnComment.setText(toolbarBtnPage.getMenuTitle());
                        } else {
                            final StringBuilder sb = new StringBuilder(initialText);
                            sb.append(" ");
                            sb.append(toolbarBtnPage.getMenuTitle());
                            btnComment.setText(sb.toString());
                        }
                    }
                    Drawable drawableComment = getResources().getDrawable(R.drawable.comment);
                    if (drawableComment != null) {
                        drawableComment.setColorFilter(detailSocialIconColor, PorterDuff.Mode.SRC_IN);
                    }
                    btnComment.setCompoundDrawablesWithIntrinsicBounds(drawableComment, null, null, null);
                    btnComment.setTextColor(detailSocialIconColor);
                    btnComment.setOnClickListener(toolbarComment);
                    btnView = btnComment;
                    break;
                case "articleActionShare":
                    resUsualStateId = R.drawable.share;
                    resCheckedStateId = R.drawable.share;
                    // Share shows no count, only an optional title.
                    tvShare = (TextView) findViewById(R.id.imvShare);
                    tvShare.setOnClickListener(shareListener);
                    if (showTitle) {
                        tvShare.setText(toolbarBtnPage.getMenuTitle());
                    }
                    Drawable drawableShare = getResources().getDrawable(R.drawable.share);
                    if (drawableShare != null) {
                        drawableShare.setColorFilter(detailSocialIconColor, PorterDuff.Mode.SRC_IN);
                    }
                    tvShare.setCompoundDrawablesWithIntrinsicBounds(drawableShare, null, null, null);
                    tvShare.setTextColor(detailSocialIconColor);
                    tvShare.setOnClickListener(shareListener);
                    btnView = tvShare;
                    break;
                case "articleActionFavourite":
                    resUsualStateId = R.drawable.scapbook;
                    resCheckedStateId = R.drawable.scapbooked;
                    btnScrapbook = (CheckBox) findViewById(R.id.btnScrapbook);
                    // The favourite is checked from the local scrapbook under COPPA when it holds
                    // the article, otherwise from whether the article's target contains scrapbook.
                    if (LorvatorApplication.getInstance().getEnv().isCoppaCompliance() && ScrapbookLocalUtils.containsScrapbookInTarget(articlePackage)) {
                        btnScrapbook.setChecked(true);
                    } else {
                        btnScrapbook.setChecked(articlePackage.getTarget().contains("scrapbook"));
                    }
                    btnScrapbook.setTextColor(detailSocialIconColor);
                    if (showTitle) {
                        btnScrapbook.setText(toolbarBtnPage.getMenuTitle());
                    }
                    Drawable drawable1 = getResources().getDrawable(R.drawable.selector_favorites_states);
                    drawable1.setColorFilter(detailSocialIconColor, PorterDuff.Mode.SRC_IN);
                    btnScrapbook.setButtonDrawable(drawable1);
                    if (showTitle) {
                        btnScrapbook.setText(String.format("%s", toolbarBtnPage.getMenuTitle()));
                    } else {
                        btnScrapbook.setText("");
                    }
                    // Clicks go to the COPPA-aware scrapbook listener.
                    btnScrapbook.setOnClickListener(toolbarScrapbook);
                    btnView = btnScrapbook;
                    break;
                default:
                    break;
            }
            // Each button is detached from its current parent and appended to this side's
            // container, so a rebuild moves a button rather than duplicating it.
            if (btnView != null) {
                btnView.setVisibility(View.VISIBLE);
                ((ViewGroup) btnView.getParent()).removeView(btnView);
                toolbarLayout.addView(btnView);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) btnView.getLayoutParams();
                marginParams.leftMargin = DisplayUtils.modularToolbarItemMarginRight(this);
                marginParams.rightMargin = DisplayUtils.modularToolbarItemMarginRight(this);
                btnView.setLayoutParams(marginParams);
                // All four button types are TextViews (CheckBox extends TextView), so every
                // configured button gets a deferred remote icon.
                if (btnView instanceof TextView) {
                    customizeDeferredDrawable(((TextView) btnView), toolbarBtnPage, resUsualStateId, resCheckedStateId);
                }
            } else {
                Log.e(TAG, TAG + " jj configureModularToolbar btnView is null");
            }
        }
    }

    /**
     * Applies server-provided icons over local defaults. The menu option icon JSON supplies normal
     * and selected retina URLs. Checkboxes get a state-list drawable tinted with the icon color
     * and a left padding of one item margin; other text views get a single deferred drawable sized
     * from the modular drawable width and a third of it.
     */
    private void customizeDeferredDrawable(TextView btnView, AvailablePage toolbarBtnPage, int usualResourceIdDefault, int checkedResourceIdDefault) {
        Integer detailSocialIconColor = LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.DetailsThemeKeys.INTERACTION_BLOCK_ICON_COLOR);
        int buttonColor;
        // A null theme color falls back to 0 as the tint.
        if (detailSocialIconColor != null) {
            buttonColor = detailSocialIconColor;
        } else {
            buttonColor = 0;
        }
        String usualUrl = null;
        String checkedUrl = null;
        try {
            final String jsonUrlsImage = toolbarBtnPage.getMenuOptionIconImage();
            // Without icon JSON, both URLs stay null and only the local default resources apply.
            if (!TextUtils.isEmpty(jsonUrlsImage)) {
                JSONObject jsonObj = new JSONObject(jsonUrlsImage);
                usualUrl = jsonObj.optString("menuOptionIconImageRetina");
                checkedUrl = jsonObj.optString("menuOptionIconImageSelectedRetina");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Checkboxes need both states, so they get the normal and checked pair; plain text views
        // use only the normal icon.
        if (btnView instanceof CheckBox) {
            DeferredStateListDrawable deferredStateListDrawable = new DeferredStateListDrawable(
                    LorvatorApplication.getInstance(),
                    usualResourceIdDefault,
                    checkedResourceIdDefault,
                    usualUrl,
                    checkedUrl,
                    DisplayUtils.modularDrawableWidth(LifeCycleUtils.ensureActivity(btnView.getContext())),
                    UiThreadImmediateExecutorService.getInstance());
            deferredStateListDrawable.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
            ((CheckBox) btnView).setButtonDrawable(deferredStateListDrawable);
            btnView.setPadding((int) DisplayUtils.countItemMarginSize(this), btnView.getPaddingTop(),
                    btnView.getPaddingRight(), btnView.getPaddingBottom());
        } else {
            int drawableWidth = DisplayUtils.modularDrawableWidth(LifeCycleUtils.ensureActivity(btnView.getContext()));

            DeferredDrawableAppliar.applyDeferred(
                    btnView,
                    LorvatorApplication.getInstance(),
                    usualResourceIdDefault,
                    usualUrl,
                    drawableWidth,
                    drawableWidth / 3,
                    buttonColor);
        }
    }


    /**
     * Injects JavaScript that sets the first video element's poster to the article picture, but
     * only when the page gave none. The picture is quoted as a JavaScript string literal.
     */
    private void checkAndUpdateHTML5VideoPoster() {
        StringBuilder js = new StringBuilder();
        js.append("javascript:");
        js.append("var _html5_video = document.getElementsByTagName('video')[0];");
        js.append("if(!_html5_video.getAttribute('poster')){");
        // A null picture becomes the string null through String.valueOf.
        js.append("_html5_video.setAttribute('poster', ").append(toJsStringLiteral(String.valueOf(articlePackage.getPostPicture()))).append(");");
        js.append("}");
        webView.loadUrl(js.toString());
    }

    private static String toJsStringLiteral(String value) {
        // quoted and escaped for a javascript: url, where '%' sequences would otherwise be decoded
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Locks page scrolling, hides the toolbar and asks the first video element for fullscreen
     * through both the prefixed and the standard call.
     */
    private void openHTML5VideoFullScreen(boolean isMakeStickyFullscreen) {
        isInFullScreenMode = isMakeStickyFullscreen;
        prepareFullScreenHTML5WebViewLayout();
        // Both calls are sent, and whichever the page's engine supports takes effect.
        webView.loadUrl("javascript:document.getElementsByTagName('video')[0].webkitRequestFullscreen();");
        webView.loadUrl("javascript:document.getElementsByTagName('video')[0].requestFullscreen();");
    }

    /**
     * Tries the standard, the document-prefixed and the element-prefixed exit calls, then restores
     * the layout.
     */
    private void closeHTML5VideoFullScreen() {
        isInFullScreenMode = false;
        webView.loadUrl("javascript:document.exitFullscreen();");
        webView.loadUrl("javascript:document.webkitCancelFullScreen(); ");
        webView.loadUrl("javascript:document.getElementsByTagName('video')[0].webkitExitFullScreen();");
        dismissFullScreenHTML5WebViewLayout();
    }

    private void startHTML5VideoPlay() {
        webView.loadUrl("javascript:document.getElementsByTagName('video')[0].play();");
    }


    /**
     * Undoes the fullscreen layout. In landscape it forces portrait, then after 2500 ms hands
     * orientation back to the sensor unless the activity is finishing.
     */
    public void dismissFullScreenHTML5WebViewLayout() {
        NestedScrollView scrollView = ((NestedScrollView) findViewById(R.id.scrollView_video));
        // enable scrolling again
        scrollView.setOnTouchListener(null);
        webView.requestLayout();
        webView.invalidate();
        ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);
        if (isLandscape()) {
            // Forcing portrait rotates the screen even while the device is held sideways; the
            // delayed reset lets the sensor rotate it again later.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler(getMainLooper()).postDelayed(
                    () -> {
                        if (!isFinishing()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    },
                    TIME_UNLOCK_ROTATION);
        }
    }

    private void prepareFullScreenHTML5WebViewLayout() {
        NestedScrollView scrollView = ((NestedScrollView) findViewById(R.id.scrollView_video));
        // A touch listener that consumes every event stops the scroll view from scrolling while
        // the video is fullscreen.
        scrollView.setOnTouchListener((v, event) -> true);
        ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.GONE);
    }

    /**
     * Shows the related title when the page provides one, and loads related videos for this
     * article's id and media tag. When a page exists, the load is also filtered by its target and
     * client code.
     */
    private void configureRelatedVideo(ThemeManager themeManager) {
        TextView txvRelationVideoTitle = (TextView) findViewById(R.id.txvRelationVideoTitle);
        if (!TextUtils.isEmpty(relatedContentTitle)) {
            txvRelationVideoTitle.setTextColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.MAIN_TEXT_COLOR));
            txvRelationVideoTitle.setText(relatedContentTitle);
            txvRelationVideoTitle.setVisibility(View.VISIBLE);
        } else {
            txvRelationVideoTitle.setVisibility(View.GONE);
        }
        Bundle args = new Bundle();
        args.putLong("id", articlePackage.getId());
        args.putString("media_tag", articlePackage.getMediaTag());
        if (availablePage != null) {
            args.putString("target", availablePage.getMediaFilter());
            args.putString("client_code", availablePage.getClientCode());
        }
        LoaderManager loaderManager = getSupportLoaderManager();
        Loader<Object> loader = loaderManager.getLoader(VideoRelatedLoader.LOADER_ID);
        // A loader that exists but has not started is initialised; otherwise it is restarted. Both
        // paths force a fresh load.
        if (loader != null && !loader.isStarted()) {
            loaderManager.initLoader(VideoRelatedLoader.LOADER_ID, args, this).forceLoad();
        } else {
            loaderManager.restartLoader(VideoRelatedLoader.LOADER_ID, args, this).forceLoad();
        }
    }

    private void showLoginForResult(int requestCode) {
        // When the environment disables login, only a toast appears and no result comes back.
        if (SoiApplicationEnv.getInstance().getBoolean("disable_login", false)) {
            Toast.makeText(this, "Login disabled. Not logged in", Toast.LENGTH_SHORT).show();
        } else {
            LorvatorApplication.trackBreadcrumb("LorvatorApplication:showLogin()");
            startActivityForResult(new Intent(VideoDetailsActivity.this, LoginActivity.class), requestCode);
        }
    }


    private void createShareTask() {
        // The share text is the deep link when the share mode is ShareModeAppUrl or a deep link
        // exists, else the post video link.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, articlePackage.getMetaName());
        share.putExtra(Intent.EXTRA_TEXT, "ShareModeAppUrl".equals(articlePackage.getShareMode()) || !TextUtils.isEmpty(articlePackage.getDeepLinkUrl()) ? articlePackage.getDeepLinkUrl() : articlePackage.getPostVideoLink());

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        // One targeted intent per package that handles plain-text send, with the package name
        // lowercased. These targets carry the type, package, subject and text of the base
        // intent. When no app resolves, nothing is shown.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                targetedShare.putExtra(Intent.EXTRA_SUBJECT, share.getStringExtra(Intent.EXTRA_SUBJECT));
                targetedShare.putExtra(Intent.EXTRA_TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
                targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());
                targetedShareIntents.add(targetedShare);
            }
            Intent intentPick = new Intent();
            intentPick.setAction(Intent.ACTION_PICK_ACTIVITY);

            intentPick.putExtra(Intent.EXTRA_SUBJECT, articlePackage.getMetaName());
            intentPick.putExtra(Intent.EXTRA_TITLE, "Share Link To ");
            intentPick.putExtra(Intent.EXTRA_TEXT, "ShareModeAppUrl".equals(articlePackage.getShareMode()) || !TextUtils.isEmpty(articlePackage.getDeepLinkUrl()) ? articlePackage.getDeepLinkUrl() : articlePackage.getPostVideoLink());
            // The chooser shows the base intent plus the targeted intents. Its result returns
            // under SHARE_REQUEST_CODE for the share metric.
            Intent chooserIntent = Intent.createChooser(share, "Share");
            intentPick.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[0]));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[0]));
            startActivityForResult(chooserIntent, SHARE_REQUEST_CODE);
        }
    }


    /**
     * Builds a like sync task for the article's remote key, with the user token, the like action's
     * campaign token (or the outer campaign's token when there is no action) and the outer client
     * code. It marks the like as pending and enqueues it; the media-update broadcast later
     * completes the flow. Without permission it shows login.
     */
    private void createLikeSyncTask() {
        final LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
        if (lorvatorUser.isSocialInteractionPermitted()) {
            LikeSync task = new LikeSync();

            // The deep-loaded copy is used only to read the like action.
            final ArticlePackage attachedPackage = LorvatorApplication.getSession().getArticlePackageDao().loadDeep(articlePackage.getId());
            if (LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {
                LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
                task.setReqId(articlePackage.getRemotePrimaryKey());
                task.setReqAbFbUserToken(user.getUserToken());
                ArticleAction articleAction = attachedPackage.actionForLike();
                String campaingToken = null;
                if (articleAction == null) {
                    Log.w(TAG, "createLikeSyncTask articleAction is null");
                    campaingToken = LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken();
                } else {
                    campaingToken = articleAction.getAbCampaignToken();
                }
                task.setReqAbCampaignToken(campaingToken);
                task.setReqAbSuperCampaignToken(LorvatorApplication.getInstance().getOuterClientCode());
                task.setSuperClientCode(LorvatorApplication.getInstance().getOuterClientCode());
                task.setArticlePackage(articlePackage);
                task.setPage(availablePage);
                // Raised before enqueueing, so the update broadcast that follows the sync finds it
                // set.
                isLikePostponedAction = true;
                SoiDataSyncManager.getInstance().enqueueDownload(task);
            } else {
                LorvatorApplication.getInstance().showLogin(this);
            }
        } else {
            LorvatorApplication.getInstance().showLogin(this);
        }
    }

    /**
     * Follows the same steps as the like flow. Under COPPA it toggles the local scrapbook instead;
     * the remote task adds or deletes depending on the article's target, and raises the matching
     * favourite or unfavourite flag.
     */
    private void createScrapbookSyncTask() {
        final LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
        if (lorvatorUser.isSocialInteractionPermitted()) {
            // The local path raises no pending flag, so no social metric is reported for it.
            if (LorvatorApplication.getInstance().getEnv().isCoppaCompliance()) {
                ScrapbookLocalUtils.interactWithLocalScrapbookCoppa(btnScrapbook, articlePackage, availablePage);
            } else {
                ScrapbookSync task = new ScrapbookSync();
                final ArticlePackage attachedPackage = LorvatorApplication.getSession().getArticlePackageDao().loadDeep(articlePackage.getId());
                LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
                task.setReqId(articlePackage.getRemotePrimaryKey());
                task.setReqAbFbUserToken(user.getUserToken());
                // The campaign token is taken from the like action here as well.
                ArticleAction articleAction = attachedPackage.actionForLike();
                String campaingToken = null;
                if (articleAction == null) {
                    Log.w(TAG, "createScrapbookSyncTask articleAction is null");
                    campaingToken = LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken();
                } else {
                    campaingToken = articleAction.getAbCampaignToken();
                }
                task.setReqAbCampaignToken(campaingToken);
                task.setReqAbSuperCampaignToken(LorvatorApplication.getInstance().getOuterClientCode());
                task.setSuperClientCode(LorvatorApplication.getInstance().getOuterClientCode());
                String action;
                // Example: a target containing scrapbook sends delete and raises
                // isUnFavouritePostponedAction; otherwise the task sends add and raises
                // isFavouritePostponedAction.
                if (articlePackage.getTarget().contains("scrapbook")) {
                    action = "delete";
                } else {
                    action = "add";
                }
                task.setReqAction(action);
                task.setArticlePackage(articlePackage);
                task.setPage(availablePage);
                SoiDataSyncManager.getInstance().enqueueDownload(task);
                if (articlePackage.getTarget().contains("scrapbook")) {
                    isUnFavouritePostponedAction = true;
                } else {
                    isFavouritePostponedAction = true;
                }
            }
        } else {
            LorvatorApplication.getInstance().showLogin(this);
        }
    }

    /**
     * Follows the same steps as the mpx variant, applied to the native video view. It also
     * stretches the video view's parent to match its own parent.
     */
    private void startFullScreenModeNativePlayer(boolean makeFullscreenSticky) {
        isInFullScreenMode = makeFullscreenSticky;
        ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.GONE);
        findViewById(R.id.contributor_ll).setVisibility(View.GONE);
        findViewById(R.id.products_ll).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        final View rllVideoDescription = findViewById(R.id.rllVideoDescription);
        final View rllSocialButtons = findViewById(R.id.rllSocialButtons);
        final View llFooter = findViewById(R.id.llFooter);
        rllVideoDescription.setVisibility(View.GONE);
        rllSocialButtons.setVisibility(View.GONE);
        llFooter.setVisibility(View.GONE);
        if (mControls != null) {
            mControls.getFullScreenBtn().setImageResource(R.drawable.video_fullscreen_down);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // switching to fullscreen
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        mVideoView.setLayoutParams(params);
        ViewGroup.LayoutParams adContainerParams = adViewContainer.getLayoutParams();
        adContainerParams.width = dm.widthPixels;
        adContainerParams.height = dm.heightPixels;
        adViewContainer.setLayoutParams(adContainerParams);
        // The overlay follows the full-screen video size.
        setAutoPlayLayoutDimensions(params.width, params.height);

        final NestedScrollView scrollView = ((NestedScrollView) findViewById(R.id.scrollView_video));
        LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        scrollViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        scrollViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        scrollViewParams.gravity = Gravity.CENTER_VERTICAL;
        scrollView.setLayoutParams(scrollViewParams);
        scrollView.setBackgroundColor(Color.BLACK);
        View videoParent = (View) mVideoView.getParent();
        ViewGroup.LayoutParams paramsVideoParent = videoParent.getLayoutParams();
        paramsVideoParent.height = ViewGroup.LayoutParams.MATCH_PARENT;
        paramsVideoParent.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoParent.setLayoutParams(paramsVideoParent);

        final LinearLayout rootLinearLayout = (LinearLayout) findViewById(R.id.root);
        rootLinearLayout.setBackgroundColor(Color.BLACK);
        rootLinearLayout.setGravity(Gravity.CENTER);
    }

    /**
     * Keeps the auto-play overlay the same size as the player it covers.
     */
    private void setAutoPlayLayoutDimensions(int width, int height) {
        View autoPlayLayout = findViewById(R.id.auto_play_layout_include);
        ViewGroup.LayoutParams autoPlayParams = autoPlayLayout.getLayoutParams();
        autoPlayParams.width = width;
        autoPlayParams.height = height;
        autoPlayLayout.setLayoutParams(autoPlayParams);
    }

    /**
     * In landscape it only forces portrait for 2500 ms. The configuration change that follows
     * calls this again in portrait, which restores the toolbar, contributor, products,
     * description, social buttons, footer and the 16:9 player size.
     */
    private void stopFullScreenModeMpxPlayer() {
        isInFullScreenMode = false;

        // Clearing the flag first means back handling no longer intercepts while the rotation is
        // pending.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler(getMainLooper()).postDelayed(
                    () -> {
                        if (!isFinishing()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    },
                    TIME_UNLOCK_ROTATION);
        } else {
            // The fullscreen icon returns to the enter variant.
            if (mControls != null) {
                mControls.getFullScreenBtn().setImageResource(R.drawable.video_fullscreen_up);

            }
            ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);
            findViewById(R.id.contributor_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.products_ll).setVisibility(View.VISIBLE);
            final View rllVideoDescription = findViewById(R.id.rllVideoDescription);
            final View rllSocialButtons = findViewById(R.id.rllSocialButtons);
            final View llFooter = findViewById(R.id.llFooter);
            rllVideoDescription.setVisibility(View.VISIBLE);
            rllSocialButtons.setVisibility(View.VISIBLE);
            llFooter.setVisibility(View.VISIBLE);
            final NestedScrollView scrollView = ((NestedScrollView) findViewById(R.id.scrollView_video));
            LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewParams.gravity = Gravity.NO_GRAVITY;
            scrollViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            scrollViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            scrollView.setLayoutParams(scrollViewParams);
            scrollView.setBackgroundColor(Color.TRANSPARENT);

            final LinearLayout containerScrollingVideo = (LinearLayout) findViewById(R.id.in_scroll_content_ll);
            FrameLayout.LayoutParams scrollVideoContainerParams = (FrameLayout.LayoutParams) containerScrollingVideo.getLayoutParams();
            scrollVideoContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            scrollVideoContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scrollVideoContainerParams.gravity = Gravity.NO_GRAVITY;
            containerScrollingVideo.setLayoutParams(scrollVideoContainerParams);

            if (!isLandscape()) {
                Log.i(TAG, TAG + " jj stopFullScreenModeMpxPlayer width first " + DisplayUtils.getAvailableScreenWidth(this));
                ViewGroup.LayoutParams params = mpxLayout.getLayoutParams();
                params.width = DisplayUtils.getAvailableScreenWidth(this);
                // For example, a width of 720 gives 405; the ad container and the overlay take the
                // same size.
                params.height = params.width * 9 / 16;
                Log.v(TAG, TAG + " jj stopFullScreenModeNativePlayer width " + params.width + " height " + params.height + " isLandscape " + isLandscape());
                mpxLayout.setLayoutParams(params);
                ViewGroup.LayoutParams adContainerParams = adViewContainer.getLayoutParams();
                adContainerParams.width = params.width;
                adContainerParams.height = params.height;
                adViewContainer.setLayoutParams(adContainerParams);
                setAutoPlayLayoutDimensions(params.width, params.height);
            }
            final LinearLayout rootLinearLayout = (LinearLayout) findViewById(R.id.root);
            rootLinearLayout.setBackgroundColor(Color.TRANSPARENT);
            rootLinearLayout.setGravity(Gravity.NO_GRAVITY);
        }
    }

    /**
     * Native counterpart with the same two-step exit: landscape forces portrait, and the call made
     * again in portrait restores the layout and the 16:9 video size.
     */
    private void stopFullScreenModeNativePlayer() {
        isInFullScreenMode = false;

        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler(getMainLooper()).postDelayed(
                    () -> {
                        if (!isFinishing()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    },
                    TIME_UNLOCK_ROTATION);
        } else {
            ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);
            findViewById(R.id.contributor_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.products_ll).setVisibility(View.VISIBLE);
            final View rllVideoDescription = findViewById(R.id.rllVideoDescription);
            final View rllSocialButtons = findViewById(R.id.rllSocialButtons);
            final View llFooter = findViewById(R.id.llFooter);
            rllVideoDescription.setVisibility(View.VISIBLE);
            rllSocialButtons.setVisibility(View.VISIBLE);
            llFooter.setVisibility(View.VISIBLE);
            if (mControls != null) {
                mControls.getFullScreenBtn().setImageResource(R.drawable.video_fullscreen_up);
            }
            final NestedScrollView scrollView = ((NestedScrollView) findViewById(R.id.scrollView_video));
            LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewParams.gravity = Gravity.NO_GRAVITY;
            scrollViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            scrollViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            scrollView.setLayoutParams(scrollViewParams);
            scrollView.setBackgroundColor(Color.TRANSPARENT);

            final LinearLayout containerScrollingVideo = (LinearLayout) findViewById(R.id.in_scroll_content_ll);
            FrameLayout.LayoutParams scrollVideoContainerParams = (FrameLayout.LayoutParams) containerScrollingVideo.getLayoutParams();
            scrollVideoContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            scrollVideoContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scrollVideoContainerParams.gravity = Gravity.NO_GRAVITY;
            containerScrollingVideo.setLayoutParams(scrollVideoContainerParams);

            if (!isLandscape()) {
                Log.i(TAG, TAG + " jj stopFullScreenModeNativePlayer width first " + DisplayUtils.getAvailableScreenWidth(this));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                params.width = DisplayUtils.getAvailableScreenWidth(this);
                params.height = params.width * 9 / 16;
                Log.v(TAG, TAG + " jj stopFullScreenModeNativePlayer width " + params.width + " height " + params.height + " isLandscape " + isLandscape());
                mVideoView.setLayoutParams(params);
                ViewGroup.LayoutParams adContainerParams = adViewContainer.getLayoutParams();
                adContainerParams.width = params.width;
                adContainerParams.height = params.height;
                adViewContainer.setLayoutParams(adContainerParams);
                setAutoPlayLayoutDimensions(params.width, params.height);
            }
            final LinearLayout rootLinearLayout = (LinearLayout) findViewById(R.id.root);
            rootLinearLayout.setBackgroundColor(Color.TRANSPARENT);
            rootLinearLayout.setGravity(Gravity.NO_GRAVITY);
        }
    }

    /**
     * Back first leaves sticky fullscreen instead of closing the screen; for the native player
     * this also needs the controller and its fullscreen button to exist. Non-sticky fullscreen
     * from rotation is not intercepted, so back closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isNativePlayer) {
            // The controller checks keep back from being swallowed before the native controller
            // exists.
            if (isInFullScreenMode
                    && mControls != null
                    && mControls.getFullScreenBtn() != null) {
                this.stopFullScreenModeNativePlayer();
            } else {
                super.onBackPressed();
            }
        }
        else if(isMpxPlayer()) {
            // Only sticky fullscreen is undone here; otherwise the screen closes.
            if (isInFullScreenMode) {
                this.stopFullScreenModeMpxPlayer();
            } else {
                super.onBackPressed();
            }

        } else {
            super.onBackPressed();
        }

    }

    public boolean isMpxPlayer() {
        // playerType is set in resolveMediaPlayerType during onCreate; before that this returns
        // false.
        return PlayerTypeEnum.MPX.equals(this.playerType);
    }

    /**
     * Opens the payment drop-in screen with the token fetched at creation; the result arrives
     * under DROP_IN_REQUEST.
     */
    public void launchDropIn() {
        startActivityForResult(getDropInRequest().getIntent(this), DROP_IN_REQUEST);
    }

    private DropInRequest getDropInRequest() {
        return new DropInRequest()
                .clientToken(dropUiToken);
    }


    /**
     * Background POST of the client code and user token; the raw response body becomes
     * dropUiToken. Only a call with exactly two parameters sets a URL and a body.
     */
    class OkHttpHandler extends AsyncTask<String, Void, String> {

        private OkHttpClient client = new OkHttpClient();
        private Activity activity;

        public OkHttpHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            final Request.Builder builder = new Request.Builder();
            switch (params.length) {
                case 2: {
                    RequestBody body = new FormBody.Builder()
                            .add("clientCode", params[0])
                            .add("userToken", params[1])
                            .build();
                    builder.url("https://payments.example/api/braintree/token")
                            .post(body);
                    break;
                }
                default:
                    break;
            }

            final Request request = builder.build();

            try {
                okhttp3.Response response = client.newCall(request).execute();
                // Any failure, including a missing body, returns null, and the token keeps its
                // previous value.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    // Any non-null body is stored unparsed as the token.
                    dropUiToken = response;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fires the token request and returns at once; the token arrives later through onPostExecute.
     */
    public void getBraintreeToken() {
        String abFbUserToken = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken();
        String clientCode = LorvatorApplication.getInstance().getParentClientCode();
        OkHttpHandler okHttpHandler = new OkHttpHandler(this);
        okHttpHandler.execute(clientCode, abFbUserToken);
    }

    /**
     * Posts the order form with five parameters in the order clientCode, clientOS, productId,
     * abUserToken, paymentToken. A non-null response is only logged.
     */
    class OkHttpPayment extends AsyncTask<String, Void, String> {

        private OkHttpClient client = new OkHttpClient();
        private Activity activity;

        public OkHttpPayment(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            final Request.Builder builder = new Request.Builder();

            RequestBody body = new FormBody.Builder()
                    .add("clientCode", params[0])
                    .add("clientOS", params[1])
                    .add("productId", params[2])
                    .add("abUserToken", params[3])
                    .add("paymentToken", params[4])
                    .build();
            builder.url("https://payments.example/api/process-order")
                    .post(body);

            final Request request = builder.build();

            try {
                okhttp3.Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    Log.v(TAG, "jj video bought");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handler for the controller's fullscreen button. In portrait and not sticky it enters sticky
     * fullscreen; in any other state it exits. There is no web view branch.
     */
    public class OnClickToFullScreenListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            Log.v(TAG, "onClick");
            // Example: in landscape after a rotation (non-sticky), a tap still exits, forcing
            // portrait for 2500 ms.
            if (!isInFullScreenMode && !isLandscape()) {
                if (isNativePlayer) {
                    startFullScreenModeNativePlayer(true);
                }
                else if(isMpxPlayer()) {
                    startFullScreenModeMpxPlayer(true);
                }

            } else {
                if(isNativePlayer) {
                    stopFullScreenModeNativePlayer();
                }
                else if(isMpxPlayer()){
                    stopFullScreenModeMpxPlayer();
                }

            }
        }
    }

}
