/*
 * Shows one video article: onCreate reads the page and article from the arguments, onCreateView
 * builds the themed view tree and starts the related-videos loader, and onActivityCreated attaches
 * a chrome client and loads the article's video link into the web view. The chrome client drives
 * the progress bar and title, and it switches window flags when the video enters or leaves
 * fullscreen. Scrapbook taps and login results lead to sync tasks queued on the shared sync
 * manager, whose callbacks update the buttons on the main thread. Sharing fetches the poster
 * through Fresco, writes it to the cache and opens a chooser. Loader results fill the
 * related-video pager, and tapping an item replaces this fragment with a new instance for that
 * article.
 */
package com.lorvator.client.videostream;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.LoginActivity;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.ThemeManager.DetailsThemeKeys;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.LikeSync;
import com.lorvator.client.service.task.ScrapbookSync;
import com.lorvator.client.view.VideoEnabledWebChromeClient;
import com.lorvator.client.view.VideoEnabledWebView;
import com.lorvator.service.model.ArticleAction;
import com.lorvator.service.model.ArticleActionDao;
import com.lorvator.service.model.ArticleAttachment;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.brasavan.android.restapp.SoiDataSyncManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment with video description and a web view based video player.
 */
public class VideoDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<ArticlePackage>> {
	/**
	 * Used as the log tag and as the back-stack name when a related video replaces this fragment.
	 */
	public static final String TAG = VideoDetailsFragment.class.getSimpleName();

	public static final String SHOW_ADS = "show_ads";
	/**
	 * Bundle key under which onSaveInstanceState stores whether the web view's video is
	 * fullscreen.
	 */
	public static final String IS_FULLSCREEN = "fullscreen";

	/**
	 * Request codes passed to startActivityForResult by showLoginForResult. onActivityResult
	 * matches on them to pick which sync task to run, or which button to re-enable.
	 */
	public static final int LOGIN_FOR_LIKE = 1;
	public static final int LOGIN_FOR_SCRAPBOOK = 2;

	private View rootView;
	private SmoothProgressBar progressBar;

	private TextView txtTitle;
	private TextView txtPostDate;

	/**
	 * Web view.
	 */
	private VideoEnabledWebView webView;

	/**
	 * Disabled on tap and enabled again by the scrapbook sync callbacks or by a failed or disabled
	 * login.
	 */
	private CheckBox btnScrapbook;

	private CheckBox btnLike;

	/**
	 * Holds the related videos. Its adapter is created on the first non-empty loader result.
	 */
	private ViewPager pagerRelationVideo;

	/**
	 * A view that contains the video's parent layout elements, so that when the video is in fullscreen mode, these can be hidden.
	 */
	private ViewGroup nonVideoLayout;

	/**
	 * A view where the video element will be loaded as defined by the WebChromeClient.
	 */
	private ViewGroup videoLayout;

	/**
	 * View shown while the video is loading.
	 */
	private View loadingView;

	/**
	 * Taken from the page's component data. When null or empty, the related-videos header is
	 * hidden.
	 */
	private String relatedContentTitle;

	/**
	 * Stays false unless the component data holds a true "liveRailEnabled" value.
	 */
	private boolean liveRailEnabled = false;
	/**
	 * Replaced with a freshly loaded row after a successful scrapbook sync, so later toggles read
	 * the updated target.
	 */
	private ArticlePackage articlePackage;
	private ViewGroup primaryVerticalLayout;
	private View adViewContainer;
	/**
	 * Page configuration that supplies the media filter and client code for the related loader. It
	 * is also passed to each related item's new fragment.
	 */
	private AvailablePage availablePage;

	/**
	 * Hidden in landscape and when the related list comes back empty.
	 */
	private View llFooter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both arguments must be present, as newInstance sets them. onCreateView dereferences
		// articlePackage and availablePage without a null check.
		if (getArguments().containsKey("com.lorvator.PARAM_PAGE") && getArguments().containsKey("com.lorvator.PARAM_ARTICLE_PACKAGE")) {
			availablePage = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
			articlePackage = (ArticlePackage) getArguments().getSerializable("com.lorvator.PARAM_ARTICLE_PACKAGE");
			Map<String, Object> componentData = availablePage.getComponentDataMap();
			// With no component data, the header title stays null and liveRailEnabled stays false.
			if (componentData != null) {
				relatedContentTitle = (String) componentData.get("relatedContentTitle");
				Boolean liveRail = (Boolean) componentData.get("liveRailEnabled");
				// The null check keeps a missing key from failing on unboxing; null becomes false.
				liveRailEnabled = liveRail != null && liveRail;
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme manager supplies every color applied to the views below.
		ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
		// The view tree and every view field are set up when there is no view yet or no saved state. initUI,
		// onSaveInstanceState and onActivityCreated all rely on these fields.
		if (rootView == null || savedInstanceState == null) {
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.fragment_video, container, false);


			rootView.setBackgroundColor(themeManager.getColor(DetailsThemeKeys.SCREEN_BACKGROUND_COLOR));
			Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
			toolbar.setBackgroundColor(themeManager.getColor(DetailsThemeKeys.INTERACTION_BLOCK_COLOR));
			toolbar.setTitle(R.string.video_title);
			toolbar.setTitleTextColor(themeManager.getColor(DetailsThemeKeys.INTERACTION_BLOCK_ICON_COLOR));
			toolbar.setNavigationIcon(R.drawable.back);
			Drawable navigationIcon = toolbar.getNavigationIcon();
			if (navigationIcon != null) {
				navigationIcon.setColorFilter(themeManager.getColor(DetailsThemeKeys.PAGE_BACK_BUTTON_ICON_COLOR),
						PorterDuff.Mode.SRC_IN);
			}
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes the whole host activity rather than popping one fragment, so any
					// related videos stacked on the back stack close as well.
					getActivity().finish();
				}
			});


			// Driven by onProgressChanged in the chrome client set up in onActivityCreated.
			progressBar = (SmoothProgressBar) rootView.findViewById(R.id.progressBar);

			txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
			txtTitle.setTextColor(themeManager.getColor(DetailsThemeKeys.NAME_COLOR));

			txtPostDate = (TextView) rootView.findViewById(R.id.txtPostDate);
			txtPostDate.setTextColor(themeManager.getColor(DetailsThemeKeys.TIMESTAMP_COLOR));

			TextView txvRelationVideoTitle = (TextView) rootView.findViewById(R.id.txvRelationVideoTitle);
			if(!TextUtils.isEmpty(relatedContentTitle)) {
				txvRelationVideoTitle.setTextColor(themeManager.getColor(DetailsThemeKeys.MAIN_TEXT_COLOR));
				txvRelationVideoTitle.setText(relatedContentTitle);
				txvRelationVideoTitle.setVisibility(View.VISIBLE);
			} else {
				txvRelationVideoTitle.setVisibility(View.GONE);
			}

			webView = (VideoEnabledWebView) rootView.findViewById(R.id.webView);
			webView.setBackgroundColor(themeManager.getColor(DetailsThemeKeys.IMAGE_BACKGROUND_COLOR));

			nonVideoLayout = (ViewGroup) rootView.findViewById(R.id.nonVideoLayout);
			primaryVerticalLayout = (ViewGroup)rootView.findViewById(R.id.primaryVerticalLayout);
			videoLayout = (ViewGroup) rootView.findViewById(R.id.videoLayout);

			// Inflated without a parent because the chrome client decides where it is shown while
			// the video loads.
			loadingView = inflater.inflate(R.layout.view_loading_video, null);



			pagerRelationVideo = (ViewPager) rootView.findViewById(R.id.pagerRelationVideo);

			// pagerAdapter is a field filled in by onLoadFinished. If this fragment instance
			// builds its view again, the adapter it already has is reattached to the new pager.
			if (pagerAdapter != null) {
				pagerRelationVideo.setAdapter(pagerAdapter);
				pagerRelationVideo.setClipChildren(false);
			}

			// Arguments read by VideoRelatedLoader to fetch items related to this article.
			Bundle args = new Bundle();
			args.putLong("id", articlePackage.getId());
			args.putString("media_tag", articlePackage.getMediaTag());
			args.putString("target", availablePage.getMediaFilter());
			args.putString("client_code", availablePage.getClientCode());
			 // The loader manager belongs to the activity, so every instance of this fragment in
			 // it shares one loader under LOADER_ID.
			 LoaderManager loaderManager = getActivity().getSupportLoaderManager();
			Loader<Object> loader = loaderManager.getLoader(VideoRelatedLoader.LOADER_ID);
			// initLoader reuses an existing loader without applying the new args, so it is used
			// only when a loader exists but is not started. Otherwise restartLoader builds a fresh
			// one with these args through onCreateLoader. forceLoad begins loading at once in
			// either case.
			if (loader != null && ! loader.isStarted()) {
				loaderManager.initLoader(VideoRelatedLoader.LOADER_ID, args, this).forceLoad();
			} else {
				loaderManager.restartLoader(VideoRelatedLoader.LOADER_ID, args, this).forceLoad();
			}

			rootView.findViewById(R.id.rllVideoDescription).setBackgroundColor(themeManager.getColor(DetailsThemeKeys.SCREEN_BACKGROUND_COLOR));
			rootView.findViewById(R.id.rllSocialButtons).setBackgroundColor(themeManager.getColor(DetailsThemeKeys.INTERACTION_BLOCK_COLOR));

			// Social icons are tinted with a color filter
			Integer detailSocialIconColor = themeManager.getColor(DetailsThemeKeys.INTERACTION_BLOCK_ICON_COLOR);

			TextView btnComment = (TextView) rootView.findViewById(R.id.btnComment);
			// The comment count is shown as plain digits, for example 7 becomes "7".
			btnComment.setText(String.format("%d", articlePackage.getCommentsCount()));
			Drawable drawableComment = getResources().getDrawable(R.drawable.comment);
			drawableComment.setColorFilter(detailSocialIconColor, PorterDuff.Mode.SRC_IN);
			btnComment.setCompoundDrawablesWithIntrinsicBounds(drawableComment, null, null, null);
			btnComment.setTextColor(detailSocialIconColor);
			btnComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// TODO: add comment
				}
			});

			btnLike = (CheckBox) rootView.findViewById(R.id.btnLike);
			btnLike.setText(String.format("%d", articlePackage.getLikesCount()));
			// Mark as liked if the current user already has a like attachment stored locally
			articlePackage.__setDaoSession(LorvatorApplication.getSession());
			List<ArticleAttachment> attachments = articlePackage.getAttachments();
			final LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
			// Without a user the token is null. TextUtils.equals treats two nulls as equal, so a
			// "like" attachment with a null from-token would still check the box.
			String userToken = lorvatorUser != null ? lorvatorUser.getUserToken() : null;
			// The loop stops at the first matching like; a duplicate match changes nothing.
			for (ArticleAttachment attachment : attachments) {
				if (TextUtils.equals(userToken, attachment.getFromToken()) && "like".equals(attachment.getAttachmentType())) {
					btnLike.setChecked(true);
					break;
				}
			}
			Drawable likeDrawable = getResources().getDrawable(R.drawable.selector_likes_states);
			likeDrawable.setColorFilter(detailSocialIconColor, PorterDuff.Mode.SRC_IN);
			btnLike.setButtonDrawable(likeDrawable);
			btnLike.setTextColor(detailSocialIconColor);
			btnLike.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {

				}
			});

			ImageView imvShare = (ImageView) rootView.findViewById(R.id.imvShare);
			imvShare.setColorFilter(detailSocialIconColor, PorterDuff.Mode.SRC_IN);
			imvShare.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					createShareTask();
				}
			});

			btnScrapbook = (CheckBox) rootView.findViewById(R.id.btnScrapbook);
			// The checked state comes from the target text. A target containing "scrapbook" starts
			// checked, and createScrapbookSyncTask uses the same test to choose "delete" or "add".
			btnScrapbook.setChecked(articlePackage.getTarget().contains("scrapbook"));
			Drawable favouriteDrawable = getResources().getDrawable(R.drawable.selector_favorites_states);
			favouriteDrawable.setColorFilter(detailSocialIconColor, PorterDuff.Mode.SRC_IN);
			btnScrapbook.setButtonDrawable(favouriteDrawable);
			btnScrapbook.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The button stays disabled until a sync callback or login outcome re-enables
					// it, so repeated taps cannot queue several tasks while one is pending.
					btnScrapbook.setEnabled(false);
					// lorvatorUser was captured when the view was built. After a successful login,
					// onActivityResult starts the sync directly instead of coming back through
					// this check.
					if (lorvatorUser != null && lorvatorUser.isSocialInteractionPermitted()) {
						createScrapbookSyncTask();
					} else {
						Activity activity = VideoDetailsFragment.this.getActivity();
						if (activity != null) {
							showLoginForResult(LOGIN_FOR_SCRAPBOOK);
						}
					}
				}
			});
			llFooter = rootView.findViewById(R.id.llFooter);
		}
		return rootView;
	}

	/**
	 * Called when the fragment's activity has been created and this
	 * fragment's view hierarchy instantiated.
	 *
	 * @param savedInstanceState If the fragment is being re-created from
	 * a previous saved state, this is the state.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs only on a fresh creation. On restore from saved state, the chrome client setup and
		// URL load are skipped.
		if (savedInstanceState == null) {
			// The client gets the non-video layouts and the loading view so it can swap them when
			// the video goes fullscreen.
			VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, primaryVerticalLayout, loadingView, webView)
			{
				// Subscribe to standard events, such as onProgressChanged()...
				@Override
				public void onProgressChanged(WebView view, int progress) {
					if (progressBar != null) {
						// The bar starts indeterminate. The first progress report switches it to
						// showing a value.
						if (progressBar.isIndeterminate()) {
							progressBar.setIndeterminate(false);
						}
						progressBar.setProgress(progress);
						// Progress 0 or 100 hides the bar, and 40 shows it. INVISIBLE keeps the
						// bar's space in the layout.
						boolean inVisible = progress <= 0 || progress >= 100;
						progressBar.setVisibility(inVisible ? View.INVISIBLE : View.VISIBLE);
					}
				}

				@Override public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// The title arrives after loadUrl, so a non-empty page title replaces the
					// article name set just after the load call.
					if (!TextUtils.isEmpty(title)) {
						txtTitle.setText(title);
						txtTitle.setVisibility(View.VISIBLE);
					}
				}

				@Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					Log.i(TAG, "consoleMessage.message() = " + consoleMessage.message() + " : " + consoleMessage.lineNumber());
					return super.onConsoleMessage(consoleMessage);
				}
			};
			webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
				@Override
				public void toggledFullscreen(boolean fullscreen) {
					// Entering fullscreen hides the status bar and keeps the screen on during
					// playback. SYSTEM_UI_FLAG_LOW_PROFILE dims the navigation bar on API 14 and
					// above.
					if (fullscreen) {
						WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getActivity().getWindow().setAttributes(attrs);
						if (android.os.Build.VERSION.SDK_INT >= 14) {
							//noinspection all
							getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
						}
					} else {
						// Clears exactly the two flags set when entering fullscreen, leaving any
						// other window flags as they were.
						WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getActivity().getWindow().setAttributes(attrs);
						if (android.os.Build.VERSION.SDK_INT >= 14) {
							//noinspection all
							getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
						}
					}
				}
			});
			// Set before loadUrl so progress and title callbacks for the first page load reach
			// this client.
			webView.setWebChromeClient(webChromeClient);

			if (liveRailEnabled) {
			}
			String postVideoLink = articlePackage.getPostVideoLink();
			Log.i(TAG, "postVideoLink = " + postVideoLink);
			webView.loadUrl(postVideoLink);
			txtTitle.setText(articlePackage.getMetaName());
			Date metaTimePosted = articlePackage.getMetaTimePosted();
			if (metaTimePosted != null) {
				// "MMMM dd" gives the full month name and a two-digit day in the default locale.
				// That text fills the date string resource.
				SimpleDateFormat df = new SimpleDateFormat("MMMM dd", Locale.getDefault());
				txtPostDate.setText(getString(R.string.video_post_date_patter, df.format(metaTimePosted)));
			}
		}
	}

	/**
	 * Builds a javascript: URL that sets a poster on the page's first video element only when it
	 * has none. With no video element, the script stops with a JavaScript error.
	 */
	private void checkAndUpdateHTML5VideoPoster() {
		StringBuilder js = new StringBuilder("javascript:");
		// Escape the poster URL for use inside a single-quoted JS string
		String poster = String.valueOf(articlePackage.getPostPicture()).replace("\\", "\\\\").replace("'", "\\'");
		js.append("var _html5_video = document.getElementsByTagName('video')[0];");
		js.append("if(!_html5_video.getAttribute('poster')){");
		js.append("_html5_video.setAttribute('poster', '").append(poster).append("');");
		js.append("}");
		webView.loadUrl(js.toString());
	}

	private void openHTML5VideoFullScreen() {
	}

	private void startHTML5VideoPlay() {
		// Starts only the first video element on the page, through a javascript: URL.
		webView.loadUrl("javascript:document.getElementsByTagName('video')[0].play();");
	}

	@Override
	public void onResume() {
		super.onResume();
		// initUI needs the views from onCreateView, which has run by the time onResume is called.
		initUI();
		if (webView != null) {
			try {
				// Calls WebView.onResume through reflection. Any failure is only logged, and the
				// fragment resumes normally.
				Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
			} catch (Exception e) {
				Log.e(TAG, "Error invoke onResume: ", e);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			try {
				// Pauses the web view through reflection, mirroring onResume. Failures are logged
				// only.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
			} catch (Exception e) {

				Log.e(TAG, "Error invoke onPause: ", e);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result, such as the user backing out of login, re-enables the button that was
		// disabled for this request. An OK result starts the matching sync, whose callbacks
		// re-enable the button.
		super.onActivityResult(requestCode, resultCode, data);
		// Check which request we're responding to
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == LOGIN_FOR_LIKE) {
				createLikeSyncTask();
			}
			if (requestCode == LOGIN_FOR_SCRAPBOOK) {
				createScrapbookSyncTask();
			}
		} else {
			switch (requestCode) {
				case LOGIN_FOR_LIKE: btnLike.setEnabled(true); break;
				case LOGIN_FOR_SCRAPBOOK: btnScrapbook.setEnabled(true); break;
			}
		}
	}

	private void showLoginForResult(int code) {
		// When the environment flag "disable_login" is true, the login screen is skipped and the
		// waiting button is re-enabled at once. The flag defaults to false.
		if (SoiApplicationEnv.getInstance().getBoolean("disable_login", false)) {
			Toast.makeText(getActivity(), "Login disabled. Not logged in", Toast.LENGTH_SHORT).show();
			switch (code) {
				case LOGIN_FOR_LIKE: btnLike.setEnabled(true); break;
				case LOGIN_FOR_SCRAPBOOK: btnScrapbook.setEnabled(true); break;
			}
		} else {
			LorvatorApplication.trackBreadcrumb("LorvatorApplication:showLogin()");
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult with the same request code.
			startActivityForResult(intent, code);
		}
	}

	private void createLikeSyncTask() {
		// The task's callbacks move their UI changes onto the main thread with runOnUiThread.
		final LikeSync task = new LikeSync() {
			@Override public void onSuccess() {
				super.onSuccess();
				VideoDetailsFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						CharSequence btnLikeText = btnLike.getText();
						// Reads the count back from the button text set in onCreateView; "12"
						// becomes "13".
						int likeCount = Integer.parseInt(btnLikeText.toString());
						btnLike.setText(Integer.toString(likeCount + 1));
						btnLike.setChecked(true);
						btnLike.setEnabled(true);
					}
				});
			}

			@Override public void onError() {
				super.onError();
				VideoDetailsFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						btnLike.setEnabled(true);
					}
				});

			}
		};
		// The package is reloaded with its relations from the database by id, so the request uses
		// the stored remote key and actions.
		ArticlePackage attachedPackage = LorvatorApplication.getSession().getArticlePackageDao().loadDeep(articlePackage.getId());
		LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
		task.setReqId(attachedPackage.getRemotePrimaryKey());
		task.setReqAbFbUserToken(user.getUserToken());
		// A cached like action supplies the campaign token first.
		ArticleAction actionForLike = attachedPackage.actionForLike();
		if (actionForLike != null) {
			task.setReqAbCampaignToken(actionForLike.getAbCampaignToken());
		} else {
			// With no cached like action, the campaign token comes from the single stored action
			// row for this package with type "like", else from the active outer campaign.
			ArticleAction unique = LorvatorApplication.getSession().getArticleActionDao().queryBuilder()
					.where(ArticleActionDao.Properties.ArticlePackageId.eq(attachedPackage.getId()))
					.where(ArticleActionDao.Properties.ActionType.eq("like")).unique();
			task.setReqAbCampaignToken(unique != null ? unique.getAbCampaignToken()
					: LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken());
		}
		// The super campaign token and the super client code are both set to the outer client
		// code.
		task.setReqAbSuperCampaignToken(LorvatorApplication.getInstance().getOuterClientCode());
		task.setSuperClientCode(LorvatorApplication.getInstance().getOuterClientCode());
		// The task is queued on the shared sync manager. Its outcome arrives through onSuccess or
		// onError.
		SoiDataSyncManager.getInstance().enqueueDownload(task);
	}

	private void createScrapbookSyncTask() {
		// The cached scrapbook action is read before the task is built and the request fields are
		// set.
		ArticleAction actionForScrapbook = articlePackage.actionForScrapbook();
		final ScrapbookSync task = new ScrapbookSync() {
			@Override public void onSuccess() {
				super.onSuccess();
				ArticlePackageDao articlePackageDao = LorvatorApplication.getSession().getArticlePackageDao();
				final Long id = articlePackage.getId();
				// Reloading the row after the sync lets the target text reflect the change made by
				// the server.
				articlePackage = articlePackageDao.loadByRowId(id);
				// For example, a target that now contains "scrapbook" leaves the box checked.
				final boolean scrapbook = articlePackage.getTarget().contains("scrapbook");
				VideoDetailsFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						btnScrapbook.setChecked(scrapbook);
						btnScrapbook.setEnabled(true);
					}
				});

			}

			@Override public void onError() {
				// The re-enable is posted through the button's own view, so it runs on the main
				// thread.
				btnScrapbook.post(new Runnable() {
					@Override public void run() {
						btnScrapbook.setEnabled(true);
					}
				});
			}
		};
		LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
		task.setReqId(articlePackage.getRemotePrimaryKey());
		task.setReqAbFbUserToken(user.getUserToken());
		if (actionForScrapbook != null) {
			task.setReqAbCampaignToken(actionForScrapbook.getAbCampaignToken());
		} else {
			// Scrapbook actions are stored with type "favourite", not "scrapbook". Without one, the
			// active outer campaign's token is sent.
			ArticleAction unique = LorvatorApplication.getSession().getArticleActionDao().queryBuilder()
					.where(ArticleActionDao.Properties.ArticlePackageId.eq(articlePackage.getId()))
					.where(ArticleActionDao.Properties.ActionType.eq("favourite")).unique();
			task.setReqAbCampaignToken(unique != null ? unique.getAbCampaignToken()
					: LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken());
		}
		task.setReqAbSuperCampaignToken(LorvatorApplication.getInstance().getOuterClientCode());
		task.setSuperClientCode(LorvatorApplication.getInstance().getOuterClientCode());
		// This toggles the current state: an article already in the scrapbook gets "delete", any
		// other gets "add".
		task.setReqAction(articlePackage.getTarget().contains("scrapbook") ? "delete" : "add");
		SoiDataSyncManager.getInstance().enqueueDownload(task);
	}

	private void createShareTask() {
		final Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_SUBJECT, articlePackage.getMetaName());
		share.putExtra(Intent.EXTRA_TEXT, articlePackage.getPostVideoLink());
		// The poster is fetched and decoded through Fresco's pipeline, with the activity passed as
		// the caller context.
		ImageRequest imageRequest = ImageRequest.fromUri(articlePackage.getPostPicture());
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		DataSource<CloseableReference<CloseableImage>>
				dataSource = imagePipeline.fetchDecodedImage(imageRequest, getActivity());
		// UiThreadImmediateExecutorService delivers both callbacks on the main thread, where the
		// chooser activity is started.
		dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
			@Override
			protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				// Only the final result is used; intermediate results are ignored.
				if (dataSource.isFinished()) {
					CloseableReference<CloseableImage> result = dataSource.getResult();
					if (result != null) {
						// The finally block closes the image reference even if writing the file or
						// starting the chooser throws.
						try {
						CloseableStaticBitmap closeableImage = (CloseableStaticBitmap) result.get();
						Bitmap bitmap = closeableImage.getUnderlyingBitmap();
						Log.i(TAG, "closeableImage = " + bitmap);
						File cacheDir = LorvatorApplication.getInstance().getExternalCacheDir();
						// A fixed file name in the external cache is overwritten on every share.
						File downloadingMediaFile = new File(cacheDir, "abshare.png");

						//write the bytes in file
						try {
							FileOutputStream out = new FileOutputStream(downloadingMediaFile);
							// PNG is lossless, so the quality value 100 has no effect on the
							// output.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
							out.close();
						} catch (IOException e) {
							// A write failure is only logged. The share still goes ahead with the
							// file URI attached.
							Log.e(TAG, "Error save bitmap to file system " + e);
						}

						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(downloadingMediaFile));
						startActivity(Intent.createChooser(share, "Share"));
						} finally {
							CloseableReference.closeSafely(result);
						}
					}
				}
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				// Share without the image
				startActivity(Intent.createChooser(share, "Share"));
			}
		}, UiThreadImmediateExecutorService.getInstance());
	}

	/**
	 * Re-applies the orientation-dependent layout.
	 * @param newConfig The new device configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initUI();
	}

	private void initUI() {
		// Landscape hides the title and footer so the video gets more room. Portrait shows both
		// again. Called from onResume and on configuration changes, after the views exist.
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape) {
			txtTitle.setVisibility(View.GONE);
			llFooter.setVisibility(View.GONE);
		} else {
			txtTitle.setVisibility(View.VISIBLE);
			llFooter.setVisibility(View.VISIBLE);
		}
		// Asks the web view to measure and lay out again after its neighbours appear or disappear.
		webView.requestLayout();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the IS_FULLSCREEN key.
		outState.putBoolean(IS_FULLSCREEN, webView.isVideoFullscreen());
	}

	/**
	 * Opens the tapped related item in a new instance of this fragment. It replaces this fragment
	 * in its container and is added to the back stack, so Back returns here.
	 */
	private VideoPagerAdapter.OnPageClickListener onPageClickListener = new VideoPagerAdapter
			.OnPageClickListener() {
		@Override
		public void onItemClick(ArticlePackage articlePackage) {
			VideoDetailsFragment fragment = VideoDetailsFragment.newInstance(availablePage, articlePackage);
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, R.anim
					.abc_slide_out_bottom, R.anim.abc_fade_in);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// getId is this fragment's container id, so the new fragment takes the same place.
			fragmentTransaction.replace(VideoDetailsFragment.this.getId(), fragment);
			fragmentTransaction.addToBackStack(TAG);
			fragmentTransaction.commit();

		}

	};

	/**
	 * Set by onLoadFinished and reattached by onCreateView when the view is built again.
	 */
	private VideoPagerAdapter.InternalPagerAdapter pagerAdapter;

	@Override public Loader<List<ArticlePackage>> onCreateLoader(int id, Bundle args) {
		Loader<List<ArticlePackage>> loader = null;
		// Only LOADER_ID is handled; any other id gets a null loader.
		if (id == VideoRelatedLoader.LOADER_ID) {
			loader = new VideoRelatedLoader(getActivity(), args);
		}
		return loader;
	}

	@Override public void onLoadFinished(Loader<List<ArticlePackage>> loader, List<ArticlePackage> data) {
		// Поскольку Loader создаётся ui-потоке и мы определяем в какой вьюпейджер приедут данные по id то этот
		// метод возвращается в uipotok
		if (loader.getId() == VideoRelatedLoader.LOADER_ID) {
			if (!data.isEmpty()) {
				// The adapter already on the pager is reused and given the new data. A new
				// adapter, with the click listener, is created only when the pager has none.
				pagerAdapter = (VideoPagerAdapter.InternalPagerAdapter) pagerRelationVideo.getAdapter();
				if (pagerAdapter == null) {
					pagerAdapter = new VideoPagerAdapter.InternalPagerAdapter(getActivity(), data, true, availablePage);
					pagerAdapter.setOnPageClickListener(onPageClickListener);
					pagerRelationVideo.setAdapter(pagerAdapter);
				} else {
					pagerAdapter.setData(data, availablePage);
					pagerAdapter.notifyDataSetChanged();
				}
				// The footer is shown whenever related items exist, including in landscape until
				// initUI runs again.
				llFooter.setVisibility(View.VISIBLE);
			} else {
				llFooter.setVisibility(View.GONE);
			}
		}
	}

	@Override public void onLoaderReset(Loader<List<ArticlePackage>> loader) {

	}

	/**
	 * Stores both objects under the keys onCreate checks, so the fragment must be built here. Both
	 * objects must be Serializable to go into the bundle.
	 */
	public static VideoDetailsFragment newInstance(AvailablePage availablePage, ArticlePackage articlePackage) {
		VideoDetailsFragment videoDetailsFragment = new VideoDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.lorvator.PARAM_PAGE", availablePage);
		args.putSerializable("com.lorvator.PARAM_ARTICLE_PACKAGE", articlePackage);
		videoDetailsFragment.setArguments(args);
		return videoDetailsFragment;
	}
}
