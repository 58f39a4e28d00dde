/*
 * Holds the string and integer constants the client shares: JSON keys and values, intent extra and
 * broadcast action names, fragment tags, preference keys and request codes. No member has
 * behaviour. Each is read by name elsewhere, so its value must match exactly the string on the
 * other side, whether a server JSON document, a broadcast receiver or a saved preference. Many
 * fields are not final, so any code in the process can reassign them, and every later reader then
 * sees the new value. Several distinct names share one string value and so compare equal.
 */
package com.lorvator.client;

/**
 * Every member is static, so callers reach them through the class name and nothing here depends on
 * an instance.
 */
public class Constants {
    public static final String ABC_APPNAME = "Lorvator";
    public static final String CLIENT_OS = "android";
    /**
     * Not final, so this pixel value can be changed at runtime. 2560 is the longer side of a
     * 2560×1440 quad HD screen.
     */
    public static int SCREEN_QUAD_HD_CONSTANT_MOST_BIGGEST_SIDE = 2560;
    /**
     * 61951 is distinct from the capture codes 100–103 below, so a result for this request cannot
     * be mistaken for a capture result.
     */
    public static final int REQUEST_ACTIONS_ACTIVITY_CODE = 61951;
    /**
     * These four capture codes run 100 to 103 with no repeats, so a result handler can tell image,
     * video, album and action-image captures apart by the code alone.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 101;
    public static final int CAPTURE_ALBUM_ACTIVITY_REQUEST_CODE = 102;
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_ACTION = 103;
    /**
     * The background-image keys are not final, so reassigning one changes the key that every
     * reader looks up for the rest of the process.
     */
    public static String BACKGROUND_IMAGE_JSON_KEY = "backgroundImage";
    public static String BACKGROUND_IMAGE_DISPLAY_JSON_KEY = "display";
    /**
     * The Android image URLs use two keys, one for HD and one for quad HD, next to the two iOS
     * keys below.
     */
    public static String BACKGROUND_IMAGE_URL_HD_JSON_KEY = "url_android_hd";
    public static String BACKGROUND_IMAGE_URL_QUAD_HD_JSON_KEY = "url_android_quadhd";
    public static String BACKGROUND_IMAGE_URL_IOS = "url_iOS";
    public static String BACKGROUND_IMAGE_URL_IOS_RETINA = "url_iOSRetina";
    /**
     * These four hold display-mode values such as "cropTop", not key names, despite the _JSON_KEY
     * suffix. String matching is case-sensitive, so "fitXY" must keep its capitals.
     */
    public static String BACKGROUND_IMAGE_DISPLAY_MODE_CROP_BOTTOM_JSON_KEY = "cropBottom";
    public static String BACKGROUND_IMAGE_DISPLAY_MODE_CROP_TOP_JSON_KEY = "cropTop";
    public static String BACKGROUND_IMAGE_DISPLAY_MODE_CROP_BOTH_JSON_KEY = "cropBoth";
    public static String BACKGROUND_IMAGE_DISPLAY_MODE_FITXY_JSON_KEY = "fitXY";
    public static String CONTENT_CLICK_THRU_ENABLED = "contentClickThruEnabled";
    public static String PAGE_CUSTOM_ORIENTATIONS_SUPPORTED = "supportedOrientation";
    public static String PAGE_FULLSCREEN = "fullscreen";
    /**
     * Each of these three callback constants holds its own field name as its value.
     */
    public static String JS_BRIDGE_CALLBACK_CLOSE_BTN = "JS_BRIDGE_CALLBACK_CLOSE_BTN";
    public static String JS_BRIDGE_CALLBACK_FACEBOOK_LOGIN_BTN = "JS_BRIDGE_CALLBACK_FACEBOOK_LOGIN_BTN";
    public static String JS_BRIDGE_CALLBACK_LINK_BTN = "JS_BRIDGE_CALLBACK_LINK_BTN";
    /**
     * The values "close", "loginFacebook" and "link" sit beside the key "eventName" on the next
     * line, which is the only final member of this group.
     */
    public static String JS_BRIDGE_EVENT_CLOSE = "close";
    public static final String JS_BRIDGE_EVENT_NAME = "eventName";
    public static String JS_BRIDGE_EVENT_LOGIN_FACEBOOK = "loginFacebook";
    public static String JS_BRIDGE_EVENT_LINK = "link";
    public static String JS_BRIDGE_EVENT_ARGUMENTS = "eventArguments";
    public static String JS_BRIDGE_EVENT_LINK_ARGUMENTS_URL = "url";
    public static String JS_BRIDGE_EVENT_ARGUMENTS_IS_REQUIRED = "isRequired";
    /**
     * The key and its two values "insert" and "replace" are all non-final, so any of them can be
     * reassigned at runtime.
     */
    public static String JS_BRIDGE_EVENT_CONTEXT_INSERTION_MODE = "contextInsertionMode";
    public static String JS_BRIDGE_EVENT_CONTEXT_INSERTION_MODE_INSERT = "insert";
    public static String JS_BRIDGE_EVENT_CONTEXT_INSERTION_MODE_REPLACE = "replace";

    // layouts
    public static final String TOOLBAR_LAYOUT = "toolbar";

    // top level nav
    public static final String TOP_LEVEL_MOBILE = "leftDrawer";
    public static final String TOP_LEVEL_ANDROID_TV = "androidTv";

    public static final String PRIMARY_CONTENT = "primaryContent";
    public static final String MENU_OPTION = "menuOption";
    public static final String MENU_SECTION = "menuSection";
    public static final String TOOLBAR_TYPE_STREAM_ITEM = "streamItem";
    public static final String TOOLBAR_TYPE_DETAIL_VIEW = "detailView";
    public static final String TOOLBAR_TYPE_VIDEO_DETAIL_VIEW = "videoDetailView";
    /**
     * Unlike the final toolbar constants around it, this align key can be reassigned. The two
     * alignment strings next to it are final.
     */
    public static String TOOLBAR_ITEM_ALIGN_KEY_JSON = "align";
    public static final String TOOLBAR_ITEM_ALIGN_RIGHT = "right";
    public static final String TOOLBAR_ITEM_ALIGN_LEFT = "left";
    public static final String TOOLBAR_ITEM_COMPONENT_TYPE_COMMENT = "articleActionComment";
    public static final String TOOLBAR_ITEM_COMPONENT_TYPE_LIKE = "articleActionLike";
    public static final String TOOLBAR_ITEM_COMPONENT_TYPE_FAVOURITE = "articleActionFavourite";
    public static final String TOOLBAR_ITEM_COMPONENT_TYPE_SHARE = "articleActionShare";
    public static final String TOOLBAR_ITEM_COMPONENT_IMAGE = "menuOptionIconImageRetina";
    public static final String TOOLBAR_ITEM_COMPONENT_IMGE_SELECTED = "menuOptionIconImageSelectedRetina";
    public static final String TOOLBAR_ITEM_SHOW_COUNT_KEY_JSON = "showCount";
    public static final String TOOLBAR_ITEM_SHOW_TITLE_KEY_JSON = "showTitle";
    /**
     * The page type, target, layout and component values below are final and are compared as
     * exact, case-sensitive strings.
     */
    public static final String VAL_PAGE_TYPE_CONTENT_PROVIDER_MEDIA_PAGE = "mediapageVideoList";
    public static final String VAL_PAGE_TYPE_CUSTOM = "custom";
    public static final String VAL_PAGE_TARGET_NEWS = "news";
    /**
     * This has the same value "leftDrawer" as TOP_LEVEL_MOBILE, so equals() cannot tell the two
     * apart.
     */
    public static final String VAL_PAGE_LAYOUT_TARGET_LEFT_DRAWER = "leftDrawer";
    /**
     * This has the same value "menuSection" as MENU_SECTION.
     */
    public static final String VAL_PAGE_MENU_OPTION_LEFT_SECTION = "menuSection";
    public static final String VAL_PAGE_MENU_OPTION_LEFT = "menu";
    public static final String VAL_PAGE_COMPONENT_TAB_CONTAINER = "tabContainer";
    public static final String VAL_PAGE_LAYOUT_LIST = "list";
    /**
     * Extra names carry the com.lorvator. prefix so they cannot collide with extras that other
     * packages put on the same intent.
     */
    public static final String PARAM_PAGE = "com.lorvator.PARAM_PAGE";
    public static final String PARAM_PAGE_TITLE = "com.lorvator.PARAM_PAGE_TITLE";
    public static final String PARAM_PAGE_TYPE = "com.lorvator.PARAM_PAGE_TYPE";
    /**
     * The stored value is "com.lorvator.PARAM_TARGET", without PAGE_, so code reading this extra
     * by a literal string must use that exact text.
     */
    public static final String PARAM_PAGE_TARGET = "com.lorvator.PARAM_TARGET";
    public static final String PARAM_PAGE_LAYOUT = "com.lorvator.PARAM_PAGE_LAYOUT";
    public static final String PARAM_PAGE_SHOW_TOGGLE_BAR = "com.lorvator.PARAM_SHOWS_TOGGLE_BAR";
    public static final String PARAM_PAGE_SHOW_ADD_CONTENT_BUTTON = "com.lorvator.PARAM_SHOWS_ADD_CONTENT_BUTTON";
    public static final String PARAM_PAGE_URL = "com.lorvator.PARAM_PAGE_URL";
    public static final String PARAM_ARTICLE_PACKAGE = "com.lorvator.PARAM_ARTICLE_PACKAGE";
    public static final String COMPONENT_DATA_VIDEO_DATE_HIDDEN = "videoPublishedDateHidden";
    public static final String CONTENT_DATA_THUMBNAIL_CONTENT_MODE = "thumbnailContentMode";
    /**
     * The three thumbnail modes differ in word order ("aspectFill" against "aspectFit"), so each
     * has to be matched exactly.
     */
    public static final String CONTENT_DATA_THUMBNAIL_FILL_ASPECT = "aspectFill";
    public static final String CONTENT_DATA_THUMBNAIL_ASPECT_FIT = "aspectFit";
    public static final String CONTENT_DATA_THUMBNAIL_SCALE_TO_FILL = "scaleToFill";
    public static final String COMPONENT_IMAGE_ROLE = "componentImageRole";
    public static final String ARTICLE_PICTURES_KEY = "pictures";
    public static final String PICTURES_WIDTH_KEY= "width";
    public static final String PICTURES_HEIGHT_KEY = "height";
    public static final String PICTURES_ROLE_KEY = "role";
    public static final String PICTURES_LINK_KEY = "link";
    public static final String ARTICLE_PRODUCTS_KEY = "products";
    /**
     * The value ends in an underscore, so appending a page id such as 42 gives
     * "PREFS_BOOTSTRAP_AVAILABLE_PAGE_ID_PREFIX_42", one preference key per id. The value says
     * AVAILABLE_PAGE where the field name says IS_SHOWN.
     */
    public static final String PREFS_BOOTSTRAP_IS_SHOWN_FOR_ID_PREFIX_ =
            "PREFS_BOOTSTRAP_AVAILABLE_PAGE_ID_PREFIX_";
    public static final String EXTRA_ACTION_SAVE_BUNDLE = "EXTRA_ACTION_SAVE_BUNDLE";
    /**
     * The values of RESET_STACK and POP_STACK leave out the BUNDLE_ part of their field names.
     */
    public static final String EXTRA_ACTION_SAVE_BUNDLE_RESET_STACK = "EXTRA_ACTION_SAVE_RESET_STACK";
    public static final String EXTRA_ACTION_SAVE_BUNDLE_TAG_URL = "EXTRA_ACTION_SAVE_BUNDLE_TAG_URL";
    public static final String EXTRA_ACTION_SAVE_FRAGMENT_CLASS = "EXTRA_ACTION_SAVE_FRAGMENT_CLASS";
    public static final String EXTRA_ACTION_SAVE_BUNDLE_POP_STACK = "EXTRA_ACTION_SAVE_POP_STACK";
    public static final String BUNDLE_IS_BOOTSTRAP_ACTION = "BUNDLE_IS_BOOTSTRAP_ACTION";
    public static final String BUNDLE_IS_DISMISS_ON_TOUCH = "BUNDLE_IS_DISMISS_ON_TOUCH";
    public static String WEB_ACTION_DISMISS_ON_TOUCH = "dismissOnTouch";
    /**
     * This is a String, so it matches only the text "0", not an int 0 or "00".
     */
    public static final String DISMISS_ON_TOUCH_DISABLED = "0";
    public static String PAGE_ACTION_INCLUDE_MODE_JSON_KEY = "includeMode";
    /**
     * "always" is the only include-mode value defined here, and both it and its key are non-final.
     */
    public static String PAGE_ACTION_INCLUDE_MODE_ALWAYS = "always";
    public static final String PARAM_SHOWBACK = "com.lorvator.PARAM_SHOWBACK";
    /**
     * Broadcast actions are matched exactly and case-sensitively. This value ends in a lowercase
     * r, so refer to the constant rather than retyping the string.
     */
    public final static String INTENT_UPDATE_USER = "com.lorvator.INTENT_UPDATE_USEr";
    public final static String INTENT_UPDATE_USER_FAIL = "com.lorvator.INTENT_UPDATE_USER_FAIL";
    public final static String INTENT_UPDATE_MEDIA = "com.lorvator.INTENT_UPDATE_MEDIA";
    public final static String INTENT_UPDATE_MEDIA_ERROR = "com.lorvator.INTENT_UPDATE_MEDIA_ERROR";
    public final static String INTENT_UPDATE_CAMPAIGN = "com.lorvator.INTENT_UPDATE_CAMPAIGN";
    public final static String INTENT_UPDATE_CAMPAIGN_ERROR = "com.lorvator.INTENT_UPDATE_CAMPAIGN_ERROR";
    public final static String INTENT_UPDATE_SYNC_QUEUE = "com.lorvator.INTENT_UPDATE_SYNC_QUEUE";
    /**
     * The only broadcast action here without the com.lorvator. prefix.
     */
    public final static String INTENT_BOOTSTRAP_SEQUENCE_GO_FORWARD = "INTENT_BOOTSTRAP_SEQUENCE_GO_FORWARD";
    public final static String INTENT_CUSTOM_BROWSER = "com.lorvator.INTENT_CUSTOM_BROWSER";
    public final static String INTENT_LOGIN_USER_CLOSE = "com.lorvator.INTENT_LOGIN_USER_CLOSE";
    public final static String INTENT_SHOW_INBOX = "com.lorvator.INTENT_SHOW_INBOX";
    /**
     * These extra names share the com.lorvator.PARAM_ prefix with the page extras above.
     */
    public static final String PARAM_CLIENT_CODE = "com.lorvator.PARAM_CLIENT_CODE";
    public static final String PARAM_ACTION_SYNC = "com.lorvator.PARAM_ACTION_SYNC";
    public static final String PARAM_QUEUE_SIZE = "com.lorvator.PARAM_QUEUE_SIZE";
    public static final String PARAM_SAVES_STATE_BUNDLE = "com.lorvator.PARAM_SAVES_STATE_BUNDLE";
    public static final String PARAM_URL = "com.lorvator.PARAM_URL";
    // shared preferences for GCM
    public static final String GCM_REGISTRATION_COMPLETE_BROADCAST = "registrationComplete";
    public static final String GCM_SENT_TOKEN_TO_SERVER_SHARED_PREFS = "sentTokenToServer";
    public static final String EXTRA_INTENT_AVAILABLE_PAGE_KEY = "EXTRA_INTENT_AVAILABLE_PAGE_KEY";
    public static final String IDENTIFIER_AVAILABLE_PAGE = "remoteId";
    public static final String IS_EXIT_ON_BACK_FROM_DETAIL = "IS_EXIT_ON_BACK_FROM_DETAIL";
    public static final String IS_START_VIDEO_DETAIL_FULLSCREEN = "IS_START_VIDEO_DETAIL_FULLSCREEN";
    public static final String BOOTSTRAP_PAGE_ACTION_PREFS = "BOOTSTRAP_PAGE_ACTION_PREFS";
    /**
     * The list and gallery tags differ only in their suffix, so a tag lookup finds only the
     * fragment added under that exact string.
     */
    public static final String FRAGMENT_TAG_PRIMARY_STREAM_LIST = "com.lorvator.FRAGMENT_TAG_PRIMARY_STREAM_LIST";
    public static final String FRAGMENT_TAG_PRIMARY_STREAM_GALLERY = "com.lorvator.FRAGMENT_TAG_PRIMARY_STREAM_GALLERY";
    /**
     * The UN_ group mixes fragment tags, bundle keys and a plain key. Some values drop the UN_
     * part of the field name, and only the bundle keys carry the com.lorvator. prefix.
     */
    public static final String UN_TAG_FRAGMENT_WRITE_MESSAGE = "TAG_FRAGMENT_WRITE_MESSAGE";
    public static final String UN_PARAM_FULL_TEXT_BUNDLE = "com.lorvator.PARAM_FULL_TEXT_BUNDLE";
    public static final String UN_TAG_FRAGMENT_DETAILED_MESSAGE = "UN_TAG_FRAGMENT_DETAILED_MESSAGE";
    public static final String UN_PARAM_UN_CONNECTION_STATUS_KEY = "connectionStatus";
    public static final String UN_TAG_FRAGMENT_USER_PROFILE_DETAILED_MESSAGE = "UN_TAG_FRAGMENT_USER_PROFILE_DETAILED_MESSAGE";
    public static final String UN_PARAM_AB_FB_USER_ID_BUNDLE = "com.lorvator.PARAM_AB_FB_USER_ID_BUNDLE";
    public static final String SHARE_MODE_APP_URI = "ShareModeAppUrl";
    public static final String GOOGLE_CAST_ENABLED_CAMPAIGN_SETTING_JSON_KEY = "chromecastEnabled";

    /**
     * This nested holder of menu-option styling keys is final, and its constructor is private, so
     * it can be neither subclassed nor instantiated.
     */
    public final static class CategoriesMenuOptionCustomizationConstants {
        private CategoriesMenuOptionCustomizationConstants() {
        }

        /**
         * Each key starts with menuOption, and its value is the field name in camel case.
         */
        public static final String MENU_OPTION_TITLE_ALIGNMENT = "menuOptionTitleAlignment";
        public static final String MENU_OPTION_TITLE_FONT_SIZE = "menuOptionTitleFontSize";

        public static final String MENU_OPTION_FONT_FILE_NAME = "menuOptionFontFileName";
        public static final String MENU_OPTION_TITLE_FONT_NAME = "menuOptionTitleFontName";
        public static final String MENU_OPTION_TITLE_COLOR = "menuOptionTitleColor";

        public static final String MENU_OPTION_TITLE_MARGIN = "menuOptionTitleMargin";
        public static final String MENU_OPTION_HEIGHT = "menuOptionHeight";
        public static final String MENU_OPTION_BACKGROUND_COLOR = "menuOptionBackgroundColor";
    }

    /**
     * These are the snake-case and camel-case forms of one key, and the two strings do not compare
     * equal.
     */
    public static final String DISTINCT_ID_METRIC = "distinct_id";
    public static final String DISTINCT_ID_METRIC_CAMEL = "distinctId";

    // Custom holder protocol GCM Json Keys
    public static final String EXTRA_GCM_KEY_MESSAGE = "message";
    public static final String EXTRA_GCM_KEY_DEEP_LINK = "deepLink";
    /**
     * The SOURCE_GCM_ pair holds the same strings "message" and "deepLink" as the EXTRA_GCM_KEY_
     * pair above, so either name reads the same field.
     */
    public static final String SOURCE_GCM_MESSAGE = "message";
    public static final String SOURCE_GCM_DEEP_LINK = "deepLink";
    /**
     * Unlike the short keys above, this value is package-qualified.
     */
    public static final String SOURCE_GCM = "com.lorvator.client.source.gcm";

    // Runtime permissions
    public static final int RUNTIME_PERMISSION_REQUEST_CODE_LOCATION = 1;
    /**
     * Permission codes 1 to 4 have no repeats, so a permission result can be traced back to its
     * location, photo camera, video camera or gallery request.
     */
    public static final int RUNTIME_PERMISSION_REQUEST_CODE_PHOTO_CAMERA = 2;
    public static final int RUNTIME_PERMISSION_REQUEST_CODE_VIDEO_CAMERA = 3;
    public static final int RUNTIME_PERMISSION_REQUEST_CODE_GALLERY = 4;
}
