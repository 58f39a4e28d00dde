/*
 * Keeps the active campaign's theme settings in a map from setting key to ThemeSetting, answers
 * typed lookups (string, long, color, boolean, image url) against it, and puts theme- or
 * bean-supplied image urls into Fresco and Universal Image Loader views. The map is built by
 * setMap, once from the constructor's package and again each time the local broadcast
 * "com.lorvator.INTENT_UPDATE_CAMPAIGN" arrives. ImageInfo turns a key into an effective (Retina
 * or plain) key, a url, and a bundled asset whose file name is the URL-encoded url; that asset
 * becomes the placeholder drawable. The nested enums only supply key strings through
 * ThemeKey.getValue, which the color lookups accept.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.lorvator.client.view.ProgressCircleDrawable;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.ThemeSetting;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThemeManager {

	private final static String TAG = ThemeManager.class.getSimpleName();

	/**
	 * Read once per instance from the application singleton; hierarchyBuilder and the Fresco
	 * failure fallback both depend on these two fields.
	 */
	final Resources resources = LorvatorApplication.getInstance().getResources();
	final AssetManager assets = resources.getAssets();

	/**
	 * Result of resolving one image key: which key was used, the url it gave, and the bundled
	 * placeholder for that url, if any. Instances come from the two configure methods and are then
	 * passed to displayImage or loadImage.
	 */
	public static final class ImageInfo {
		/**
		 * Either imageKey or imageKeyRetina, whichever was actually used to look up imageUrl.
		 */
		public String effectiveKey;
		public String imageKey;
		public String imageKeyRetina;
		public String imageUrl;

		/**
		 * The url passed through URLEncoder, so '/' and ':' become %2F and %3A and the whole url
		 * maps to one flat name among the top-level assets.
		 */
		public String imagePlaceholderFilename;

		public Drawable placeholderDrawable;
		/**
		 * Cache for a bitmap drawn from a non-bitmap placeholder; it is never cleared, so
		 * replacing placeholderDrawable later does not change what getPlaceholderBitmap returns.
		 */
		private Bitmap placeholderBitmap;

		/**
		 * Returns the placeholder as a bitmap, or null if there is no placeholder. A
		 * BitmapDrawable hands back its own bitmap, so only the case where the drawable must be
		 * drawn onto a canvas is cached.
		 */
		public Bitmap getPlaceholderBitmap() {
			Bitmap bm = null;
			if (placeholderBitmap != null) {
				bm = placeholderBitmap;
			} else {
				if (placeholderDrawable instanceof BitmapDrawable) {
					bm = ((BitmapDrawable) placeholderDrawable).getBitmap();
				} else if (placeholderDrawable == null) {
					bm = null;
				} else {
					// The drawable must report a positive intrinsic width and height, since
					// createBitmap rejects sizes of zero or less.
					bm = Bitmap.createBitmap(placeholderDrawable.getIntrinsicWidth(),
							placeholderDrawable.getIntrinsicHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bm);
					placeholderDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					placeholderDrawable.draw(canvas);
					placeholderBitmap = bm;
				}
			}
			return bm;
		}

		/**
		 * Maps a theme key to a getter name, e.g. "leftMenuHeaderImageRetina" gives
		 * "getLeftMenuHeaderImageRetina"; configureWithObject calls that getter by reflection.
		 */
		private static String attrToMethod(String attributeName) {
			return "get" + capitalizeFirstLetter(attributeName);
		}

		/**
		 * An empty string is returned unchanged and a null string throws. Only the first character
		 * is upper-cased, using the default locale.
		 */
		public static String capitalizeFirstLetter(String original) {
			if(original.length() == 0)
				return original;
			return original.substring(0, 1).toUpperCase() + original.substring(1);
		}

		/**
		 * Creates a new ImageInfo object and initializes it from the theme settings
		 * using the specified key.
		 * The key is usually taken from an enum in ThemeManager
		 * @param attributeName
		 * @return a new instance of ImageInfo
		 */
		public static ImageInfo configureWithThemeKey(String attributeName) {
			// Every step below can fail partway, so the returned info may have imageUrl set but no
			// placeholderDrawable, or only its keys set.
			ImageInfo info = new ImageInfo();
			info.imageKey = attributeName;
			info.imageKeyRetina = info.imageKey+"Retina";
            // The Retina key is used only when the screen is xhdpi or denser and the theme
            // actually contains that key, so a theme without Retina entries still resolves on
            // dense screens. Passing a key that already ends in "Retina" makes this check look for
            // "...RetinaRetina".
            info.effectiveKey = (LorvatorApplication.getInstance().isXhdpiOrHighter() && LorvatorApplication.getInstance().getThemeManager().hasKey(info.imageKeyRetina)) ? info.imageKeyRetina : info.imageKey;
			AssetManager assets = LorvatorApplication.getInstance().getApplicationContext().getAssets();
			try {
				// A missing key yields null, and encoding null throws below; the catch at the end
				// prints it and returns the info without a placeholder.
				info.imageUrl = LorvatorApplication.getInstance().getThemeManager().getString(info.effectiveKey, null);
				info.imagePlaceholderFilename = URLEncoder.encode(info.imageUrl, "UTF-8");

				// Lists only the top level of the assets folder, and the placeholder is opened
				// only if the encoded name is found there, so a missing asset is skipped without
				// an exception.
				List<String> fileList = Arrays.asList(LorvatorApplication.getInstance().getApplicationContext().getResources().getAssets().list(""));
				boolean imageExist = fileList.contains(info.imagePlaceholderFilename);
				if (imageExist) {
					Bitmap bm = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					DisplayMetrics metrics = LorvatorApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();
					// Both densities are set to the device's dpi, the same options
					// configureWithObject uses.
					options.inScreenDensity = metrics.densityDpi;
					options.inTargetDensity = metrics.densityDpi;
					Log.v(TAG, TAG + " jj inScreenDensity " + options.inScreenDensity + " file " + info.imagePlaceholderFilename);					
					InputStream placeholderStream = assets.open(info.imagePlaceholderFilename);
					try {
						bm = BitmapFactory.decodeStream(placeholderStream, null, options);
					} finally {
						// Closed in finally so the asset stream is released even if decoding
						// throws.
						placeholderStream.close();
					}
					
					// decodeStream returns null when the asset is not a decodable image; then
					// placeholderDrawable stays null and callers skip the placeholder.
					if (bm != null) {
						info.placeholderDrawable = new BitmapDrawable(LorvatorApplication.getInstance().getApplicationContext().getResources(), bm);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		/**
		 * Creates a new ImageInfo object and initializes it from object using the
		 * specified name and getters.
		 * Name is usually taken from an enum in ThemeManager
		 * @param object object whose getter for the attribute returns the image url
		 * @param attributeName
		 * @return a new instance of ImageInfo
		 */
		public static ImageInfo configureWithObject(Object object, String attributeName,
		                                            boolean hasRetinaAttributeVariation) {
			ImageInfo info = new ImageInfo();
			info.imageKey = attributeName;
			info.imageKeyRetina = info.imageKey + "Retina";
			// Unlike configureWithThemeKey, the Retina key is chosen from the caller's flag and
			// screen density alone, with no check that the bean has such a getter. A true flag on
			// a bean lacking the Retina getter fails at getMethod, and the failure is reported
			// below.
			info.effectiveKey = (LorvatorApplication.getInstance().isXhdpiOrHighter() && hasRetinaAttributeVariation) ? info.imageKeyRetina : info.imageKey;
			// For key "headerImage" the getter looked up is "getHeaderImage"; it must be public
			// and take no arguments, and its result must be a String or the cast throws.
			String method = attrToMethod(info.effectiveKey);
			BitmapFactory.Options options = new BitmapFactory.Options();
            DisplayMetrics metrics = LorvatorApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();
			options.inScreenDensity = metrics.densityDpi;
			options.inTargetDensity = metrics.densityDpi;			
			AssetManager assets = LorvatorApplication.getInstance().getApplicationContext().getAssets();
			try {
				// Any failure here (no such getter, a getter that throws, a non-String result)
				// falls to the generic catch and is reported.
				info.imageUrl = (String)object.getClass().getMethod(method).invoke(object, null);
				// A null url from the getter makes encode throw, which is caught below as a
				// general Exception.
				info.imagePlaceholderFilename = URLEncoder.encode(info.imageUrl, "UTF-8");
				Log.i(TAG,"info.imagePlaceholderFilename = " + info.imageUrl);
				Bitmap bm;
				// Unlike configureWithThemeKey, the asset is opened without listing first; a
				// missing file throws an IOException, caught quietly below.
				InputStream placeholderStream = assets.open(info.imagePlaceholderFilename);
				try {
					bm = BitmapFactory.decodeStream(placeholderStream, null, options);
				} finally {
					placeholderStream.close();
				}
				
				if (bm != null) {
					info.placeholderDrawable = new BitmapDrawable(LorvatorApplication.getInstance().getApplicationContext().getResources(), bm);
				}
			} catch (IOException e) {
				Log.i(TAG,"Error open asset file");
			} catch (Exception e) {
				Log.e(TAG, "Erro", e);
				// Crash reports are sent only from real devices, not when the app reports it runs
				// on a simulator.
				if(!LorvatorApplication.getInstance().isSimulator())
					BugSenseHandler.sendException(e);
			}
			return info;
		}

	};

    /**
     * Lets typed enum constants be passed to getColor instead of raw strings; getValue returns the
     * string under which the ThemeSetting is stored in the map.
     */
    public interface ThemeKey {
        public String getValue();
    }

	/**
	 * Lookups use the string in parentheses, not the constant's name, so changing a string changes
	 * which setting is read.
	 */
	public static enum LoginThemeKeys implements ThemeKey {

		LOGIN_BACKGROUND_COLOR("loginBackgroundColor"),
		LOGIN_TEXT_COLOR("loginTextColor"),
        LOGIN_TITLE("loginTitle");

		public final String key;
		private LoginThemeKeys(String key) {
			this.key = key;
		}
		public String getValue() { return key; }
	}

	public static enum RightMenuThemeKeys implements ThemeKey{
		BUTTON_COLOR_FOLLOW_KEY("rightMenuFollowButtonColor");

		public final String key;
		private RightMenuThemeKeys(String key) {
			this.key = key;
		}
		public String getValue() { return key; }
	}

	public static enum LeftMenuThemeKeys implements ThemeKey{

		/**
		 * This key already ends in "Retina"; getImageUrl and configureWithThemeKey add "Retina"
		 * themselves, so HEADER_IMAGE is the key that lets them choose the Retina variant.
		 */
		HEADER_IMAGE_RETINA("leftMenuHeaderImageRetina"),
		VOICE_SEPARATOR_KEYLINE_COLOR("leftMenuVoiceSeparatorKeylineColor"),
		HIGHLIGHT_BACKGROUND_COLOR("leftMenuHighlightBackgroundColor"),
		BACKGROUND_COLOR("leftMenuBackgroundColor"),
		HIGHLIGHT_ICON_COLOR("leftMenuHighlightIconColor"),
		HEADER_IMAGE_RETINA_HEIGHT("leftMenuHeaderImageRetinaHeight"),
		SEPARATOR_BACKGROUND_COLOR("leftMenuSeparatorBackgroundColor"),
		TEXT_COLOR("leftMenuTextColor"),
		HEADER_COLOR("leftMenuHeaderColor"),
		CHILD_CAMPAIGN_COLLECTION_NAME("leftMenuChildCampaignCollectionName"),
		HEADER_IMAGE_RETINA_WIDTH("leftMenuHeaderImageRetinaWidth"),
		HEADER_IMAGE("leftMenuHeaderImage"),
		SEPARATOR_TEXT_COLOR("leftMenuSeparatorTextColor"),
		PEAK_KEYLINE_COLOR("leftMenuPeakKeylineColor"),
		ICON_COLOR("leftMenuIconColor"),
		HIGHLIGHT_TEXT_COLOR("leftMenuHighlightTextColor"),
		HIGHLIGHT_VOICE_SEPARATOR_KEYLINE_COLOR("leftMenuHighlightVoiceSeparatorKeylineColor");

		public final String key;
		private LeftMenuThemeKeys(String key) {
			this.key = key;
		}
		public String getValue() { return key; }

	}

	public static enum PhotoboothThemeKeys implements ThemeKey{

		/**
		 * The constant's name differs from its key; what is read is
		 * "photoboothSelectCameraImageWidth".
		 */
		PHOTOBOOTH_THEME_KEYS("photoboothSelectCameraImageWidth"),
		LANDING_PAGE_BACKGROUND_IMAGE_WIDTH("photoboothLandingPageBackgroundImageWidth"),
		POPUP_AGREEMENT_ENABLED("photoboothPopupAgreementEnabled"),
		SELECT_CAMERA_IMAGE_HEIGHT("photoboothSelectCameraImageHeight"),
		AQUIRED_PAGE_BACKGROUND_COLOR("photoboothAquiredPageBackgroundColor"),
		TERMS_PAGE_TEXT_COLOR("photoboothTermsPageTextColor"),
		SELECT_GALLERY_NAME_COLOR("photoboothSelectGalleryNameColor"),
		AQUIRED_TOOLBAR_BACKGROUND_COLOR("photoboothAquiredToolbarBackgroundColor"),
		LANDING_PAGE_BACKGROUND_COLOR("photoboothLandingPageBackgroundColor"),
		SELECT_GALLERY_NAME("photoboothSelectGalleryName"),
		LANDING_PAGE_BACKGROUND_IMAGE("photoboothLandingPageBackgroundImage"),
		SELECT_CAMERA_BACKGROUND_COLOR("photoboothSelectCameraBackgroundColor"),
		AQUIRED_TOOLBAR_BUTTON_BACKGROUND_COLOR("photoboothAquiredToolbarButtonBackgroundColor"),
		FRAME_IMAGE_HEIGHT("photoboothFrameImageHeight"),
		FRAME_IMAGE_WIDTH("photoboothFrameImageWidth"),
		TERMS_PAGE_BACKGROUND_COLOR("photoboothTermsPageBackgroundColor"),
		LANDING_PAGE_BACKGROUND_IMAGE_HEIGHT("photoboothLandingPageBackgroundImageHeight"),
		SHARE_NAME("photoboothShareName"),
		AQUIRED_TOOLBAR_BUTTON_TITLE_COLOR("photoboothAquiredToolbarButtonTitleColor"),
		POPUP_AGREEMENT_NAME("photoboothPopupAgreementName"),
		SELECT_CAMERA_NAME_COLOR("photoboothSelectCameraNameColor"),
		FRAME_IMAGE("photoboothFrameImage"),
		SELECT_GALLERY_BACKGROUND_COLOR("photoboothSelectGalleryBackgroundColor"),
		TermsName("photoboothTermsName"),
		SELECT_GALLERY_IMAGE("photoboothSelectGalleryImage"),
		SELECT_CAMERA_IMAGE("photoboothSelectCameraImage"),
		SELECT_GALLERY_IMAGE_HEIGHT("photoboothSelectGalleryImageHeight"),
		TERMS_NAME_COLOR("photoboothTermsNameColor"),
		SELECT_GALLERY_IMAGE_WIDTH("photoboothSelectGalleryImageWidth"),
		SELECT_CAMERA_NAME("photoboothSelectCameraName"),
		TERMS_CONTENT_NAME("photoboothTermsContentName");


		public final String key;
		private PhotoboothThemeKeys(String key) {
			this.key = key;
		}
        public String getValue() { return key; }

	}

    public static enum SearchThemeKeys implements ThemeKey{

        THEME_BACKGROUND_SEARCH_RESULT("themeBackgroundSearchResults"),
        THEME_CAPTION_SEARCH_RESULTS_COLOR("themeCaptionSearchResultsColor"),
        THEME_DETAILS_SEARCH_RESULTS_COLOR("themeDetailsSearchResultsTextColor"),
        SEARCH_FAB_BACKGROUND_COLOR("searchFABBackgroundColor"),
        SEARCH_FAB_FOREGROUND_COLOR("searchFABForegroundColor");

        public final String key;
        private SearchThemeKeys(String key) {
            this.key = key;
        }
        public String getValue() { return key; }

    }

	public static enum DetailsThemeKeys implements ThemeKey{

		INTERACTION_BLOCK_COLOR("detailInteractionBlockColor"),
		DETAIL_PAGE_TITLE_COLOR("detailPageTitleColor"),
		DETAIL_PAGE_BACKGROUND_HEADER_KEYLINE_COLOR("detailPageBackHeaderKeylineColor"),
		TIMESTAMP_COLOR("detailTimestampColor"),
		NAME_COLOR("detailNameColor"),
		IMAGE_BACKGROUND_COLOR("detailImageBackgroundColor"),
		INTERACTION_LEFT("detailInteractionLeft"),
		INTERACTION_BLOCK_ICON_COLOR("detailInteractionBlockIconColor"),
		UPPER_CONTENT_BLOCK_COLOR("detailUpperContentBlockColor"),
		PAGE_HEADER_KEYLINE_COLOR("detailPageHeaderKeylineColor"),
		TYPE_COMMENT_HERE_COLOR("detailTypeCommentHereColor"),
		COMMENT_BOX_TOP_KEYLINE_COLOR("detailCommentBoxTopKeylineColor"),
		INTERACTION_RIGHT("detailInteractionRight"),
		VIDEO_INTERACTION_BLOCK_COLOR("detailVideoInteractionBlockColor"),
		PAGE_BACK_BUTTON_ICON_COLOR("detailPageBackButtonIconColor"),
		SOCIAL_ICON_COLOR("detailSocialIconColor"),
		SCREEN_BACKGROUND_COLOR("detailScreenBackgroundColor"),
		MAIN_TEXT_COLOR("detailMainTextColor"),
		INTERACTION_BLOCK_KEYLINE_COLOR("detailInteractionBlockKeylineColor"),
		SEND_BUTTON_COLOR("detailSendButtonColor"),
		LOWER_CONTENT_BLOCK_COLOR("detailLowerContentBlockColor"),
		SEND_BUTTON_TEXT_COLOR("detailSendButtonTextColor"),
        VIDEO_DETAIL_NEXT_COLOR("videoDetailNextColor"),
        VIDEO_DETAIL_PROGRESS_COLOR("videoDetailProgressColor");


		public final String key;
		private DetailsThemeKeys(String key) {
			this.key = key;
		}
        public String getValue() { return key; }
	}

    /**
     * BarSchedule theme
     */
    public static enum BarScheduleThemeKeys implements ThemeKey{

        DAY_LEFT_RIGHT_BUTTON_COLOR("barScheduleDayLeftRightButtonColor"),
        DAY_TEXT_COLOR("barScheduleDayTextColor"),
        STAGE_LEFT_RIGHT_BUTTON_COLOR("barScheduleStageLeftRightButtonColor"),
        DAY_BACKGROUND_COLOR("barScheduleDayBackgroundColor"),
        STAGE_UNSELECTED_BACKGROUND_TINT_COLOR("barScheduleStageUnselectedBackgroundTintColor"),
        STAGE_LEFT_RIGHT_BUTTON_DISABLED_COLOR("barScheduleStageLeftRightButtonDisabledColor"),
        STAGE_TEXT_COLOR("barScheduleStageTextColor"),
        STAGE_BACKGROUND_COLOR("barScheduleStageBackgroundColor"),
        DAY_LEFT_RIGHT_BUTTON_DISABLED_COLOR("barScheduleDayLeftRightButtonDisabledColor"),
        EVENT_BACKGROUND_COLOR("barScheduleEventBackgroundColor");

        public final String key;

        BarScheduleThemeKeys(String key) {
            this.key = key;
        }

        @Override
        public String getValue() {
            return key;
        }
    }

    /**
     * User Profile theme
     */
    public static enum  UserProfileThemeKeys implements ThemeKey{
        USER_PROFILE_INTERACTION_BLOCK_COLOR("userProfileInteractionBlockColor"),
        USER_PROFILE_TITLE_COLOR("userProfileTitleColor"),
        USER_PROFILE_BACK_BUTTON_ICON_COLOR("userProfileBackButtonIconColor"),
        USER_PROFILE_BACK_HEADER_KEYLINE_COLOR("userProfileBackHeaderKeylineColor"),
        USER_PROFILE_VALUE_LABEL_COLOR("userProfileValueLabelColor"),
        USER_PROFILE_BUTTON_BACKGROUND_COLOR("userProfileButtonBackgroundColor"),
        USER_PROFILE_BUTTON_COLOR("userProfileButtonColor"),
        USER_PROFILE_BUTTON_DISABLED_BACKGROUND_COLOR("userProfileButtonDisabledBackgroundColor"),
        USER_PROFILE_BUTTON_DISABLED_COLOR("userProfileButtonDisabledColor"),
        USER_PROFILE_BUTTON_BORDER_COLOR("userProfileButtonBorderColor"),
        USER_PROFILE_BACKGROUND_COLOR("userProfileBackgroundColor"),

        USER_PROFILE_STATUS_COLOR("userProfileStatusColor"),
        /**
         * The same key string also appears in UserNetworkingThemeKeys, so both constants read the
         * same setting.
         */
        USER_NETWORK_PROFILE_AVATAR_BORDER_COLOR("userNetworkProfileAvatarBorderColor"),

        USER_NETWORK_PROFILE_CARD_BORDER_COLOR("userNetworkProfileCardBorderColor"),
        USER_NETWORK_PROFILE_CARD_BACKGROUND_COLOR("userNetworkProfileCardBackgroundColor"),
        USER_NETWORK_PROFILE_CARD_SWIPE_LIKE_OVERLAY_COLOR("userNetworkProfileCardSwipeLikeOverlayColor"),
        USER_NETWORK_PROFILE_CARD_SWIPE_NOPE_OVERLAY_COLOR("userNetworkProfileCardSwipeNopeOverlayColor"),

        USER_NETWORK_PROFILE_NO_DATA_MESSAGE_COLOR("userNetworkProfileNoDataMessageColor"),
        USER_NETWORK_PROFILE_STATUS_LABEL_COLOR("userNetworkProfileStatusLabelColor");

        public final String key;

        UserProfileThemeKeys(String key) {
            this.key = key;
        }

        @Override
        public String getValue() {
            return key;
        }
    }

    public static enum  RandomProfileThemeKeys implements ThemeKey{

        USER_NETWORK_AVATAR_BORDER_COLOR("userNetworkAvatarBorderColor"),
        USER_NETWORK_RANDOM_PROFILE_AVATAR_BORDER_COLOR("userNetworkRandomProfileAvatarBorderColor"),
        USER_NETWORK_RANDOM_PROFILE_BACKGROUND_COLOR("userNetworkRandomProfileBackgroundColor"),
        USER_NETWORK_RANDOM_PROFILE_BUTTON_COLOR("userNetworkRandomProfileButtonColor"),
        USER_NETWORK_RANDOM_PROFILE_BUTTON_BACKGROUND_COLOR("userNetworkRandomProfileButtonBackgroundColor"),
        USER_NETWORK_RANDOM_PROFILE_BUTTON_DISABLED_COLOR("userNetworkRandomProfileButtonDisabledColor"),
        USER_NETWORK_RANDOM_PROFILE_BUTTON_DISABLED_BACKGROUND_COLOR("userNetworkRandomProfileButtonDisabledBackgroundColor"),
        USER_NETWORK_RANDOM_PROFILE_CARD_BORDER_COLOR("userNetworkRandomProfileCardBorderColor"),
        USER_NETWORK_RANDOM_PROFILE_CARD_BACKGROUND_COLOR("userNetworkRandomProfileCardBackgroundColor"),
        USER_NETWORK_RANDOM_PROFILE_CARD_SWIPE_LIKE_OVERLAY_COLOR("userNetworkRandomProfileCardSwipeLikeOverlayColor"),
        USER_NETWORK_RANDOM_PROFILE_CARD_SWIPE_NOPE_OVERLAY_COLOR("userNetworkRandomProfileCardSwipeNopeOverlayColor"),
        USER_NETWORK_RANDOM_PROFILE_NAME_COLOR("userNetworkRandomProfileNameColor"),
        USER_NETWORK_RANDOM_PROFILE_FIELD_NAME_COLOR("userNetworkRandomProfileFieldNameColor"),
        USER_NETWORK_RANDOM_PROFILE_FIELD_VALUE_COLOR("userNetworkRandomProfileFieldValueColor"),
        USER_NETWORK_RANDOM_PROFILE_NO_DATA_MESSAGE_COLOR("userNetworkRandomProfileNoDataMessageColor");

        /**
         * Private here, unlike most of the other enums; getValue is the only way to read it from
         * outside.
         */
        private final String key;
        RandomProfileThemeKeys(String key) {
            this.key = key;
        }

        @Override
        public String getValue() {
            return key;
        }
    }

	/**
	 * Stream Messages
	 */
	public static enum  StreamMessagingThemeKeys implements ThemeKey{

		STREAM_CELL_ACTION_BUTTON_BACKGROUND_COLOR("streamCellActionButtonBackgroundColor"),
		STREAM_CELL_ACTION_BUTTON_COLOR("streamCellActionButtonColor"),
        STREAM_CELL_UNREAD_INDICATOR_COLOR("streamCellUnreadIndicatorColor"),
		STREAM_CELL_TYPE_ICON_BACKGROUND_COLOR("streamCellTypeIconBackgroundColor"),
		STREAM_CELL_TYPE_ICON_COLOR("streamCellTypeIconColor"),
		STREAM_CELL_SEPARATOR_COLOR("streamCellSeparatorColor"),
		STREAM_TIMESTAMP_COLOR("streamTimestampColor"),
		STREAM_NAME_COLOR("streamNameColor"),
		STREAM_MAIN_TEXT_COLOR("streamMainTextColor"),
		STREAM_SCREEN_BACKGROUND_COLOR("streamScreenBackgroundColor"),
		STREAM_CELL_BACKGROUND_COLOR("streamCellBackgroundColor"),
		STREAM_CELL_DISCLOSURE_COLOR("streamCellDisclosureColor");

		public final String key;

		StreamMessagingThemeKeys(String key) {
			this.key = key;
		}

        @Override
        public String getValue() {
            return key;
        }
	}

	/**
	 * User Networking
	 */
	public static enum  UserNetworkingThemeKeys implements ThemeKey{

		USER_NETWORK_BACKGROUND_COLOR("userNetworkBackgroundColor"),
		USER_NETWORK_ITEM_BACKGROUND_COLOR("userNetworkItemBackgroundColor"),
		USER_NETWORK_ITEM_TEXT_COLOR("userNetworkItemTextColor"),
		USER_NETWORK_ITEM_BUTTON_COLOR("userNetworkItemButtonColor"),
		USER_NETWORK_ITEM_BUTTON_BACKGROUND_COLOR("userNetworkItemButtonBackgroundColor"),
        USER_NETWORK_ITEM_STATUS_COLOR("userNetworkItemStatusColor"),
		USER_NETWORK_ITEM_STATUS_BACKGROUND("userNetworkItemStatusBackgroundColor"),
		/**
		 * Same key as UserProfileThemeKeys.USER_NETWORK_PROFILE_AVATAR_BORDER_COLOR; both read one
		 * setting.
		 */
		USER_NETWORK_PROFILE_AVATAR_BORDER_COLOR("userNetworkProfileAvatarBorderColor");


		public final String key;

		UserNetworkingThemeKeys(String key) {
			this.key = key;
		}

        @Override
        public String getValue() {
            return key;
        }
	}

	public static enum ProfileEditFormThemeKeys implements ThemeKey{
		PROFILE_FORM_BACKGROUND_COLOR("profileFormBackgroundColor"),
		PROFILE_FORM_TEXT_FIELD_BACKGROUND_COLOR("profileFormTextFieldBackgroundColor"),
		PROFILE_FORM_TEXT_FIELD_COLOR("profileFormTextFieldColor"),
		PROFILE_FORM_LABEL_COLOR("profileFormLabelColor"),
		PROFILE_FORM_BUTTON_COLOR("profileFormButtonColor"),
		PROFILE_FORM_BUTTON_DISABLED_COLOR("profileFormButtonDisabledColor"),
		PROFILE_FORM_BUTTON_BACKGROUND_COLOR("profileFormButtonBackgroundColor"),
		PROFILE_FORM_BUTTON_BORDER("profileFormButtonBorderColor");

		private final String key;

		ProfileEditFormThemeKeys(String key) {
			this.key = key;
		}

		public String getValue() { return key; }
	}

	/**
	 * Access code form
	 */
	public static enum  AccessCodeThemeKeys implements ThemeKey{

		ACCESS_CODE_FORM_LABEL_ENTER_COLOR("accessCodeFormLabelEnterColor"),
		ACCESS_CODE_FORM_LABEL_ENTER_TEXT("accessCodeFormLabelEnterText"),
		ACCESS_CODE_FORM_TEXT_FIELD_ENTER_BACKGROUND_COLOR("accessCodeFormTextFieldEnterBackgroundColor"),
		ACCESS_CODE_FORM_TEXT_FIELD_ENTER_TEXT_COLOR("accessCodeFormTextFieldEnterTextColor"),
		ACCESS_CODE_FORM_BUTTON_ENTER_BACKGROUND_COLOR("accessCodeFormButtonEnterBackgroundColor"),
		ACCESS_CODE_FORM_BUTTON_ENTER_COLOR("accessCodeFormButtonEnterColor"),
		ACCESS_CODE_BUTTON_BORDER_COLOR("accessCodeButtonBorderColor"),
		ACCESS_CODE_FORM_BACKGROUND_IMAGE("accessCodeFormBackgroundImage");

		private final String key;
		AccessCodeThemeKeys(String key) {
			this.key = key;
		}

        @Override
        public String getValue() {
            return key;
        }
	}

	/**
	 * Send Message
	 */
	public static enum  SendMessageThemeKeys implements ThemeKey {

		USER_NETWORK_MESSAGE_HEADER_KEYLINE_COLOR("userNetworkMessageHeaderKeylineColor"),
		USER_NETWORK_MESSAGE_HEADER_BACKGROUND_COLOR("userNetworkMessageHeaderBackgroundColor"),
		USER_NETWORK_MESSAGE_HEADER_TEXT_COLOR("userNetworkMessageHeaderTextColor"),
		USER_NETWORK_MESSAGE_BACK_BUTTON_BACKGROUND_COLOR("userNetworkMessageBackButtonBackgroundColor"),
		USER_NETWORK_MESSAGE_BACK_BUTTON_ICON_COLOR("userNetworkMessageBackButtonIconColor"),
		USER_NETWORK_MESSAGE_TRAY_ICON_COLOR("userNetworkMessageTrayIconColor"),
		USER_NETWORK_MESSAGE_TRAY_KEYLINE_COLOR("userNetworkMessageTrayKeylineColor"),
		USER_NETWORK_MESSAGE_SEND_BUTTON_BACKGROUND_COLOR("userNetworkMessageSendButtonBackgroundColor"),
		USER_NETWORK_MESSAGE_SEND_BUTTON_TEXT_COLOR("userNetworkMessageSendButtonTextColor"),
		USER_NETWORK_MESSAGE_TRAY_BACKGROUND_COLOR("userNetworkMessageTrayBackgroundColor"),
		USER_NETWORK_MESSAGE_COLOR("userNetworkMessageColor"),
		USER_NETWORK_MESSAGE_CURSOR_COLOR("userNetworkMessageCursorColor"),
		USER_NETWORK_MESSAGE_BACKGROUND_COLOR("userNetworkMessageBackgroundColor");


		private final String key;

		SendMessageThemeKeys(String key) {
			this.key = key;
		}

        @Override
        public String getValue() {
            return key;
        }
	}

	//actual variables and member fields

	private Map<String, ThemeSetting> map;

	/**
	 * On each campaign update broadcast the map is rebuilt from the active outer campaign package;
	 * a null package leaves the current map untouched.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.lorvator.INTENT_UPDATE_CAMPAIGN")){
				setMap(LorvatorApplication.getInstance().getActiveOuterCampaignPackage());
			}
		}
	};

	//initialization

	public ThemeManager() {
		// Starts with an empty map, so every lookup returns its default until an update broadcast
		// supplies a package.
		map = new HashMap<String, ThemeSetting>();
		configureListeners();
	}

	/**
	 * If themePackage is null the map starts empty and stays empty until an update broadcast
	 * delivers a package.
	 */
	public ThemeManager(CampaignPackage themePackage) {
		map = new HashMap<String, ThemeSetting>();
		setMap(themePackage);
		configureListeners();
	}

	/**
	 * Registers with the local broadcast manager, so only broadcasts sent inside this app reach
	 * the receiver. Each instance registers its own receiver.
	 */
	private void configureListeners(){
		IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_CAMPAIGN");
		LocalBroadcastManager.getInstance(LorvatorApplication.getInstance().getBaseContext()).registerReceiver(mMessageReceiver,
				intentFilter);
	}

	//methods


	public void setObject(String keyname, ThemeSetting object){
		// Adds to the current map only; the next setMap replaces the whole map and drops entries
		// added this way.
		if(map != null)
			map.put(keyname,object);
	}

	/**
	 * Builds a fresh map and swaps it in with one assignment, so readers see either the old or the
	 * new settings, never a half-filled map. If two settings share a key, the later one in the
	 * list wins.
	 */
	public void setMap(CampaignPackage themePackage){
		if(themePackage != null){
			// Called before getThemeSettings, and that order is kept so the list is read after the
			// reset.
			themePackage.resetThemeSettings();
			List<ThemeSetting> list = themePackage.getThemeSettings();
			Map<String, ThemeSetting> newMap = new HashMap<String,ThemeSetting>();
			for (ThemeSetting object : list) {
				newMap.put(object.getKey(), object);
			}
			map = newMap;
		}
	}

	public boolean hasKey(String key) {
		return map.containsKey(key);
	}

	/**
	 * Use for any  values not images and not thematic enum Boolean keys
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public Long getLong(String key, Long defaultValue) {
		// A present key is read as a number and truncated to long, e.g. 12.9 gives 12; the default
		// is used only when the key is absent.
		if(map.containsKey(key)){
			return map.get(key).getValueNumber().longValue();
		}
		return defaultValue;
	}
	/**
	 * Use for any  values not images and not thematic enum Boolean keys
	 * @param key
	 * @return
	 */
	public  String getString(String key, String defaultValue) {
		// A present key whose string value is null returns null, not defaultValue.
		if(map.containsKey(key)){
			return map.get(key).getValueString();
		}
		return defaultValue;
	}

	/**
	 * Returns the image url for the key, preferring the "Retina" variant on xhdpi or higher screens.
	 * @param key
	 * @return the url or null if the key is missing
	 */
	public String getImageUrl(String key) {
		// For key "leftMenuHeaderImage" on an xhdpi screen, "leftMenuHeaderImageRetina" is tried
		// first and the plain key only if the Retina one is absent.
		String keyRetina = key+"Retina";
		if (LorvatorApplication.getInstance().isXhdpiOrHighter() && map.containsKey(keyRetina)) {
			return map.get(keyRetina).getValueString();
		} else if (map.containsKey(key)) {
			return map.get(key).getValueString();
		} else {
			return null;
		}
	}

	/**
	 * Use for any  values not images and not thematic enum Boolean keys
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public Integer getColor(String key, int defaultValue) {
		// The default applies only to a missing key; a present but malformed value goes through
		// parseUnsafeColor and comes back as #fafafa instead.
		if(map.containsKey(key)){
			return parseUnsafeColor(map.get(key).getValueString());
		}
		return defaultValue;
	}

	public Integer getColor(ThemeKey key, int defaultValue) {
        return getColor(key.getValue(), defaultValue);
	}

    /**
     * Use for any  values not images and not thematic enum Boolean keys
     * @param key
     * @return
     */
    public Integer getColor(String key) {
        // The default matches parseUnsafeColor's fallback, so a missing key and a malformed value
        // give the same near-white.
        return getColor(key, Color.parseColor("#fafafa"));
    }

    public Integer getColor(ThemeKey key) {
        return getColor(key.getValue());
    }


	/**
	 * Use for any  values not images and not thematic enum Boolean keys
	 * @param key
	 * @param defaultVal
	 * @return
	 */

	public boolean getBoolean(String key, boolean defaultVal) {
		// True only when the key exists, has a number, and that number is above zero: 1 or 0.5
		// give true, 0 or -1 give false. A present key with no number returns defaultVal.
		return map.containsKey(key) && map.get(key).getValueNumber() != null ? (map.get(key).getValueNumber()
				.floatValue() > 0) : defaultVal;
	}
	
	/**
	 * Accepts "#rrggbb" and "#aarrggbb" (lengths 7 and 9) directly and expands the four-character
	 * short form; null, empty and every other length give #fafafa. A string of an accepted length
	 * that Color.parseColor cannot read still throws IllegalArgumentException.
	 */
	public static int parseUnsafeColor(String color) {
		int result;
		if (!TextUtils.isEmpty(color) && (color.length() == 7 || color.length() == 9)) {
			result = Color.parseColor(color);
		} else if (!TextUtils.isEmpty(color) && color.length() == 4) {
			// expand short form "#rgb" to "#rrggbb"
			String newHex = "#";
			// Skips index 0, taken to be '#', and doubles each digit: "#abc" becomes "#aabbcc".
			for (int x = 1; x < 4; x++) {
				newHex = newHex + color.charAt(x) + color.charAt(x);
			}
			result = Color.parseColor(newHex);
		} else {
			result = Color.parseColor("#fafafa");
		}
		return result;
	}
	
	/**
	 * A view of the current map's keys; after setMap swaps maps, a set returned earlier still
	 * shows the old keys.
	 */
	public Set<String> getKeySet() {
		return map.keySet();
	}

	/**
	 * Resolves the url and placeholder from the bean, then loads through Fresco. An empty or null
	 * url is logged and nothing is loaded, so the view keeps whatever it showed before.
	 */
	public void load(SimpleDraweeView imageView, Object object, String imagekey,
			boolean hasRetinaAttributeVariation) {
		ImageInfo ii = ImageInfo.configureWithObject(object, imagekey, hasRetinaAttributeVariation);

		if (ii.placeholderDrawable != null) {
			// setPlaceholderImage changes the shared builder, so every hierarchy built from it
			// later, including the one built in onFailure, starts with this placeholder until
			// another call replaces it.
			imageView.setHierarchy(hierarchyBuilder.setPlaceholderImage(ii.placeholderDrawable ).build());
		}
		if(TextUtils.isEmpty(ii.imageUrl))
			Log.e(TAG,TAG + " jj imageUrl is empty " + ii.imageUrl );
		else
			load(imageView, ii.imageUrl);
	}

	public void load(final SimpleDraweeView imageView, final String imageUrl) {
		// Loads the url through Fresco; if the download fails, the listener tries a bundled asset
		// named after the URL-encoded url, the same naming ImageInfo uses. Uri.parse needs a
		// non-null url.
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setControllerListener(new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
					@Override
					public void onFailure(String id, Throwable throwable) {
						// The fallback is skipped only when the view's drawing cache bitmap is
						// recycled; then the failure image from hierarchyBuilder stays.
						Bitmap bm = imageView.getDrawingCache();
						// A recycled drawing-cache bitmap is treated as a sign the view is no
						// longer usable, and the failure image already set on the hierarchy is
						// left as is.
						if (bm != null && bm.isRecycled()) {
							return;
						}
						try {
							GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) imageView.getHierarchy();
							// Builds a hierarchy from the shared builder only when the view has
							// none, so setPlaceholderImage below always has a target.
							if (hierarchy == null) {
								hierarchy = hierarchyBuilder.build();
								imageView.setHierarchy(hierarchy);
							}
							hierarchy.setPlaceholderImage(new ProgressCircleDrawable());
							// fall back to the bundled asset named after the encoded url
							String imagePlaceholderFilename = URLEncoder.encode(imageUrl, "UTF-8");
							// A missing asset throws FileNotFoundException, an IOException, which
							// is only logged; the hierarchy then shows its failure image.
							InputStream fallbackStream = assets.open(imagePlaceholderFilename);
							Drawable fallbackImage;
							try {
								fallbackImage = Drawable.createFromStream(fallbackStream, null);
							} finally {
								fallbackStream.close();
							}
							// Progress 0 with immediate set to true shows the fallback without a
							// fade.
							hierarchy.setImage(fallbackImage, 0, true);
						} catch (IOException e) {
							Log.e(TAG, "java.io.IOException ", e);
						}
					}
				})
						.setUri(Uri.parse(imageUrl))
						.build();
		imageView.setController(controller);
	}

	/**
	 * Must stay below the resources field: instance initializers run in source order, so resources
	 * is already assigned when this builder is created. Both the failure and placeholder images
	 * start as progress circles.
	 */
	final GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(resources)
			.setFailureImage(new ProgressCircleDrawable())
			.setPlaceholderImage(new ProgressCircleDrawable());

	/**
	 * Use this method to display image specified by attributeName of imageBean.
	 *
	 * @param imageBean Object that the image url is read from
	 * @param imagekey
	 * @param hasRetinaAttributeVariation
	 * @param imageView
	 * @param optionsBuilder
	 * @param listener
	 *
     */
	public void displayImage(Object imageBean, String imagekey,
			boolean hasRetinaAttributeVariation, ImageView imageView,
			DisplayImageOptions.Builder optionsBuilder, ImageLoadingListener listener ) {

		// Same resolution as the Fresco load, but the placeholder goes into the caller's options
		// builder, which this call changes, and a null url is still passed to the loader.
		ImageInfo ii = ImageInfo.configureWithObject(imageBean, imagekey, hasRetinaAttributeVariation);
		if (ii.placeholderDrawable != null) {
			optionsBuilder.showImageOnLoading(ii.placeholderDrawable);
		}
		String imgUrl = ii.imageUrl;
		ImageLoader.getInstance().displayImage(imgUrl, imageView, optionsBuilder.build(), listener);
	}

    /**
     * Load image specified by themeAttributeName
     * @param themeAttributeName - key of the theme item, usually taken from a particular theme enum, i.e. UserProfileThemeKeys
     * @param imageView
     * @param optionsBuilder
     * @param listener
     */
	public void displayImage(String themeAttributeName, ImageView imageView,
			DisplayImageOptions.Builder optionsBuilder,
			ImageLoadingListener listener ) {

		// The url and placeholder come from the theme map; a missing key leaves imageUrl null and
		// no placeholder.
		ImageInfo ii = ImageInfo.configureWithThemeKey(themeAttributeName);
		if (ii.placeholderDrawable != null) {
			optionsBuilder.showImageOnLoading(ii.placeholderDrawable);
		}
		ImageLoader.getInstance().displayImage(ii.imageUrl, imageView, optionsBuilder.build(), listener);
	}

	/**
	 * Use this method to display image ImageInfo, in case if the feature needs to access image related properties like imagePlaceholderFilename etc
     * ImageInfo type should be instantiated with one of two static methods:
     *    static ImageInfo configureWithThemeKey(String attributeName)
     *    static ImageInfo configureWithObject(Object object, String attributeName, boolean hasRetinaAttributeVariation)
	 *
	 * @param imageInfo
	 * @param imageView
	 * @param optionsBuilder
	 * @param listener
	 */
	public void displayImage(ImageInfo imageInfo, ImageView imageView,
			DisplayImageOptions.Builder optionsBuilder,
			ImageLoadingListener listener ) {

		// Uses an ImageInfo built earlier, so a caller can read its fields (such as
		// imagePlaceholderFilename) and reuse it without resolving the key again.
		if (imageInfo.placeholderDrawable != null) {
			optionsBuilder.showImageOnLoading(imageInfo.placeholderDrawable);
		}

		ImageLoader.getInstance().displayImage(imageInfo.imageUrl, imageView, optionsBuilder.build(), listener);
	}



    /**
     * Use this method to load image ImageInfo, in case if the feature needs to access image required properties like imagePlaceholderFilename etc
     * ImageInfo type should be instantiated with one of two static methods:
     *    static ImageInfo configureWithThemeKey(String attributeName)
     *    static ImageInfo configureWithObject(Object object, String attributeName, boolean hasRetinaAttributeVariation)
     *
     * @param imageInfo
     * @param optionsBuilder
     * @param listener
     */
    public void loadImage(ImageInfo imageInfo,
                                  DisplayImageOptions.Builder optionsBuilder,
                                  ImageLoadingListener listener ) {

        // Loads without a target view; the result reaches the caller only through the listener. As
        // in displayImage, the caller's options builder is changed.
        if (imageInfo.placeholderDrawable != null) {
            optionsBuilder.showImageOnLoading(imageInfo.placeholderDrawable);
        }

        ImageLoader.getInstance().loadImage(imageInfo.imageUrl, optionsBuilder.build(), listener);
    }


}
