/*
 * Stores one configurable app page as a greenDAO entity, fills it from server JSON maps, and turns
 * its layout string into the fragment class that shows it. Pages form a tree inside a campaign
 * package: parentId holds the parent's remoteId, and child lookups filter on parentId plus
 * campaignPackageId and order by sortOrder. During sync, processJson hands an anonymous
 * SoiSyncManagedList the imported maps; its callbacks build or refresh entities through
 * createFromJson and updateFromJson, and the gathered pages are then deleted or
 * inserted-or-replaced in two batch transactions. Instance queries go through the DAO injected by
 * __setDaoSession, so they need an attached entity, while the static finders take a session
 * explicitly.
 */
package com.lorvator.service.model;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.Constants;
import com.lorvator.client.CustomPageWebviewFragment;
import com.lorvator.client.ImageViewFragment;
import com.lorvator.client.MenuActionSelfieCam;
import com.lorvator.client.MenuListFragment;
import com.lorvator.client.MyScheduleListFragment;
import com.lorvator.client.PhotoBoothLandingFragment;
import com.lorvator.client.ScheduleArtistAlphabeticalListRelevantDateFragment;
import com.lorvator.client.ScheduleListFragment;
import com.lorvator.client.StreamGalleryFragment;
import com.lorvator.client.StreamListFragment;
import com.lorvator.client.functional.networking.connections.NetworkingBaseFragment;
import com.lorvator.client.functional.networking.connections.random.SwipeRandomCardFragment;
import com.lorvator.client.functional.networking.messaging.StreamMessagingListFragment;
import com.lorvator.client.modularpage.ModularPageFragment;
import com.lorvator.client.modularpage.VideoStreamModularPageFragment;
import com.lorvator.client.videostream.VideoStreamFragment;
import com.lorvator.client.view.settings.SettingsPageFragment;
import com.bugsense.trace.BugSenseHandler;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.brasavan.android.restapp.SoiDataSyncManager;
import com.brasavan.android.restapp.SoiSyncManagedList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, but daoSession and myDao are transient, so a deserialized copy has no DAO until
 * __setDaoSession is called again; until then delete, update, refresh and getCampaignPackage throw
 * DaoException.
 */
public class AvailablePage implements Serializable {

    private static final String TAG = AvailablePage.class.getSimpleName();
    private static final String PORTRAIT_THUMBNAIL_KEY = "componentImageOrientationPortrait";
    /**
     * Values the server sends in the page's layout field; getFragmentClass uses each one as a key
     * in its layout-to-fragment map, and the public ones are also read from other classes.
     */
    static final String LAYOUT__USER_RANDOM = "userMessagingRandomContacts";
    public static final String LAYOUT__USER_MESSAGING_MY_CONTACTS = "userMessagingMyContacts";
    public static final String LAYOUT__USER_A_Z_CANDIDATES = "userMessagingDiscoverSearch";
    static final String LAYOUT__SCHEDULE_ARTIST_ALPHABETICAL = "scheduleArtistAlphabetical";

    /**
     * Schedule layouts map to ScheduleListFragment and MyScheduleListFragment; the matching
     * children are found through stages() and days().
     */
    static final String LAYOUT__SCHEDULE = "schedule";
    static final String LAYOUT__MY_SCHEDULE = "myschedule";
    static final String LAYOUT__STREAM_LIST = "streamList";
    static final String LAYOUT__STREAM_GALLERY = "streamGallery";
    static final String LAYOUT__PHOTO_BOOTH = "photobooth";
    static final String LAYOUT__STREAM_GALLERY_ANNOTATED = "streamGalleryAnnotated";
    static final String LAYOUT__WEBVIEW = "webview";
    /**
     * This key never reaches its map entry in getFragmentClass: it is intercepted first and
     * resolved through resolveVideoStreamFragmentClassName, which looks at componentData.
     */
    static final String LAYOUT__VIDEO_STREAM_LIST = "videoStreamList";
    /**
     * The server's "videoPage" layout maps to ModularPageFragment, not to one of the video stream
     * fragments.
     */
    public static final String LAYOUT__VIDEO_STREAM_LIST_MODULAR = "videoPage";

    static final String LAYOUT__MENU_LIST = "menuList";
    static final String LAYOUT__IMAGE_VIEW = "imageview";
    /**
     * Maps to SettingsPageFragment.
     */
    static final String LAYOUT__SETTINGS = "lorvatorSettings";

    /**
     * Local database key assigned on insert; it is separate from remoteId, which is the server's
     * identifier that sync and the tree links use.
     */
    private Long id;
    /**
     * Kept as text and only parsed when getCellBackgroundColor is called, so an unparseable value
     * is stored without complaint and fails later.
     */
    private String cellBackgroundColorString;
    private String icon;
    /**
     * Key into the map in getFragmentClass; when it is null, no fragment class can be found.
     */
    private String layout;
    private String menuOption;
    private String pageKey;
    private String pageType;
    private String sectionPagePk;
    private Boolean showsAddContentButton;
    private Boolean showsToggleBar;
    /**
     * Primitive, so a page whose JSON never carried "sortOrder" sorts as 0 in every ordered child
     * query.
     */
    private int sortOrder;
    private String textColorString;
    private String title;
    private String url;
    /**
     * Filled from the JSON key "slug" and matched exactly by findOneBySlug.
     */
    private String pageSlug;
    private String clientCode;
    private String campaignToken;
    /**
     * The code checks this against "tabContainer" (effectivePage), "overlay" (overlayChildPage)
     * and "photoboothacquire" (menuStrategy).
     */
    private String componentType;
    private Boolean followButtonEnabled;
    private Boolean galleryCellInfo;
    /**
     * Placement marker: leftMenuPage looks for "leftDrawer", and findToolbarItems looks for the
     * toolbar type it is given.
     */
    private String layoutTarget;
    /**
     * When this is "inbox" (matched case-insensitively in resolveStreamListFragmentClass), a
     * stream list page shows the messaging fragment; findInboxPage matches it exactly.
     */
    private String mediaFilter;
    private Boolean mediaTickerEnabled;
    private String menuLayout;
    private String menuOptionBackgroundImage;
    private Integer menuOptionBackgroundImageHeight;
    private String menuOptionBackgroundImageRetina;
    private Integer menuOptionBackgroundImageWidth;
    /**
     * Holds a JSON object text built by updateFromJson, not a single image reference;
     * hasMenuOptionIcon judges it only by length.
     */
    private String menuOptionIconImage;
    private String menuTitle;
    /**
     * Holds the parent page's remoteId, not its local id; getParentPage and findSiblings match on
     * it within the same campaign package.
     */
    private String parentId;
    /**
     * Server identifier; sync uses it to pair stored pages with imported maps, and child pages
     * point to it through parentId.
     */
    private String remoteId;
    private String streamNoContentText;
    private Boolean userFollowEnabled;
    private Boolean webTransportControlsEnabled;
    private Boolean webviewTransportHomeEnabled;
    private Boolean webviewTransportBackEnabled;
    private Boolean webviewTransportForwardEnabled;
    /**
     * Read only through the two isWebviewTransportBackBehaviour helpers, where null counts as
     * "back".
     */
    private String webviewTransportBackBehaviour;
    /**
     * Raw JSON text; every getComponentDataMap call parses it again with Gson, so nothing parsed
     * is cached.
     */
    private String componentData;
    /**
     * Not-null foreign key to the CampaignPackage's local id; it stays 0 if createFromJson gets no
     * package.
     */
    private long campaignPackageId;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient AvailablePageDao myDao;

    /**
     * Lazily loaded relation; campaignPackage__resolvedKey records which campaignPackageId the
     * cached object belongs to, so changing the id forces a reload.
     */
    private CampaignPackage campaignPackage;
    private Long campaignPackage__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    private AvailablePage parentPage;

    // KEEP FIELDS END

    public AvailablePage() {
    }

    public AvailablePage(Long id) {
        this.id = id;
    }

    /**
     * Sets every persisted column in field order; daoSession, myDao, the cached campaign package
     * and parentPage are left unset.
     */
    public AvailablePage(Long id, String cellBackgroundColorString, String icon, String layout, String menuOption, String pageKey, String pageType, String sectionPagePk, Boolean showsAddContentButton, Boolean showsToggleBar, int sortOrder, String textColorString, String title, String url, String pageSlug, String clientCode, String campaignToken, String componentType, Boolean followButtonEnabled, Boolean galleryCellInfo, String layoutTarget, String mediaFilter, Boolean mediaTickerEnabled, String menuLayout, String menuOptionBackgroundImage, Integer menuOptionBackgroundImageHeight, String menuOptionBackgroundImageRetina, Integer menuOptionBackgroundImageWidth, String menuOptionIconImage, String menuTitle, String parentId, String remoteId, String streamNoContentText, Boolean userFollowEnabled, Boolean webTransportControlsEnabled, Boolean webviewTransportHomeEnabled, Boolean webviewTransportBackEnabled, Boolean webviewTransportForwardEnabled, String webviewTransportBackBehaviour, String componentData, long campaignPackageId) {
        this.id = id;
        this.cellBackgroundColorString = cellBackgroundColorString;
        this.icon = icon;
        this.layout = layout;
        this.menuOption = menuOption;
        this.pageKey = pageKey;
        this.pageType = pageType;
        this.sectionPagePk = sectionPagePk;
        this.showsAddContentButton = showsAddContentButton;
        this.showsToggleBar = showsToggleBar;
        this.sortOrder = sortOrder;
        this.textColorString = textColorString;
        this.title = title;
        this.url = url;
        this.pageSlug = pageSlug;
        this.clientCode = clientCode;
        this.campaignToken = campaignToken;
        this.componentType = componentType;
        this.followButtonEnabled = followButtonEnabled;
        this.galleryCellInfo = galleryCellInfo;
        this.layoutTarget = layoutTarget;
        this.mediaFilter = mediaFilter;
        this.mediaTickerEnabled = mediaTickerEnabled;
        this.menuLayout = menuLayout;
        this.menuOptionBackgroundImage = menuOptionBackgroundImage;
        this.menuOptionBackgroundImageHeight = menuOptionBackgroundImageHeight;
        this.menuOptionBackgroundImageRetina = menuOptionBackgroundImageRetina;
        this.menuOptionBackgroundImageWidth = menuOptionBackgroundImageWidth;
        this.menuOptionIconImage = menuOptionIconImage;
        this.menuTitle = menuTitle;
        this.parentId = parentId;
        this.remoteId = remoteId;
        this.streamNoContentText = streamNoContentText;
        this.userFollowEnabled = userFollowEnabled;
        this.webTransportControlsEnabled = webTransportControlsEnabled;
        this.webviewTransportHomeEnabled = webviewTransportHomeEnabled;
        this.webviewTransportBackEnabled = webviewTransportBackEnabled;
        this.webviewTransportForwardEnabled = webviewTransportForwardEnabled;
        this.webviewTransportBackBehaviour = webviewTransportBackBehaviour;
        this.componentData = componentData;
        this.campaignPackageId = campaignPackageId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing a null session also clears myDao, which detaches the entity: the active-record
        // methods then throw and the instance queries cannot run.
        myDao = daoSession != null ? daoSession.getAvailablePageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCellBackgroundColorString() {
        return cellBackgroundColorString;
    }

    public void setCellBackgroundColorString(String cellBackgroundColorString) {
        this.cellBackgroundColorString = cellBackgroundColorString;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getMenuOption() {
        return menuOption;
    }

    public void setMenuOption(String menuOption) {
        this.menuOption = menuOption;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getSectionPagePk() {
        return sectionPagePk;
    }

    public void setSectionPagePk(String sectionPagePk) {
        this.sectionPagePk = sectionPagePk;
    }

    public Boolean getShowsAddContentButton() {
        return showsAddContentButton;
    }

    public void setShowsAddContentButton(Boolean showsAddContentButton) {
        this.showsAddContentButton = showsAddContentButton;
    }

    public Boolean getShowsToggleBar() {
        return showsToggleBar;
    }

    public void setShowsToggleBar(Boolean showsToggleBar) {
        this.showsToggleBar = showsToggleBar;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTextColorString() {
        return textColorString;
    }

    public void setTextColorString(String textColorString) {
        this.textColorString = textColorString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPageSlug() {
        return pageSlug;
    }

    public void setPageSlug(String pageSlug) {
        this.pageSlug = pageSlug;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getCampaignToken() {
        return campaignToken;
    }

    public void setCampaignToken(String campaignToken) {
        this.campaignToken = campaignToken;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public Boolean getFollowButtonEnabled() {
        return followButtonEnabled;
    }

    public void setFollowButtonEnabled(Boolean followButtonEnabled) {
        this.followButtonEnabled = followButtonEnabled;
    }

    public Boolean getGalleryCellInfo() {
        return galleryCellInfo;
    }

    public void setGalleryCellInfo(Boolean galleryCellInfo) {
        this.galleryCellInfo = galleryCellInfo;
    }

    public String getLayoutTarget() {
        return layoutTarget;
    }

    public void setLayoutTarget(String layoutTarget) {
        this.layoutTarget = layoutTarget;
    }

    public String getMediaFilter() {
        return mediaFilter;
    }

    public void setMediaFilter(String mediaFilter) {
        this.mediaFilter = mediaFilter;
    }

    public Boolean getMediaTickerEnabled() {
        return mediaTickerEnabled;
    }

    public void setMediaTickerEnabled(Boolean mediaTickerEnabled) {
        this.mediaTickerEnabled = mediaTickerEnabled;
    }

    public String getMenuLayout() {
        return menuLayout;
    }

    public void setMenuLayout(String menuLayout) {
        this.menuLayout = menuLayout;
    }

    public String getMenuOptionBackgroundImage() {
        return menuOptionBackgroundImage;
    }

    public void setMenuOptionBackgroundImage(String menuOptionBackgroundImage) {
        this.menuOptionBackgroundImage = menuOptionBackgroundImage;
    }

    public Integer getMenuOptionBackgroundImageHeight() {
        return menuOptionBackgroundImageHeight;
    }

    public void setMenuOptionBackgroundImageHeight(Integer menuOptionBackgroundImageHeight) {
        this.menuOptionBackgroundImageHeight = menuOptionBackgroundImageHeight;
    }

    public String getMenuOptionBackgroundImageRetina() {
        return menuOptionBackgroundImageRetina;
    }

    public void setMenuOptionBackgroundImageRetina(String menuOptionBackgroundImageRetina) {
        this.menuOptionBackgroundImageRetina = menuOptionBackgroundImageRetina;
    }

    public Integer getMenuOptionBackgroundImageWidth() {
        return menuOptionBackgroundImageWidth;
    }

    public void setMenuOptionBackgroundImageWidth(Integer menuOptionBackgroundImageWidth) {
        this.menuOptionBackgroundImageWidth = menuOptionBackgroundImageWidth;
    }

    public String getMenuOptionIconImage() {
        return menuOptionIconImage;
    }

    public void setMenuOptionIconImage(String menuOptionIconImage) {
        this.menuOptionIconImage = menuOptionIconImage;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getStreamNoContentText() {
        return streamNoContentText;
    }

    public void setStreamNoContentText(String streamNoContentText) {
        this.streamNoContentText = streamNoContentText;
    }

    public Boolean getUserFollowEnabled() {
        return userFollowEnabled;
    }

    public void setUserFollowEnabled(Boolean userFollowEnabled) {
        this.userFollowEnabled = userFollowEnabled;
    }

    public Boolean getWebTransportControlsEnabled() {
        return webTransportControlsEnabled;
    }

    public void setWebTransportControlsEnabled(Boolean webTransportControlsEnabled) {
        this.webTransportControlsEnabled = webTransportControlsEnabled;
    }

    public Boolean getWebviewTransportHomeEnabled() {
        return webviewTransportHomeEnabled;
    }

    public void setWebviewTransportHomeEnabled(Boolean webviewTransportHomeEnabled) {
        this.webviewTransportHomeEnabled = webviewTransportHomeEnabled;
    }

    public Boolean getWebviewTransportBackEnabled() {
        return webviewTransportBackEnabled;
    }

    public void setWebviewTransportBackEnabled(Boolean webviewTransportBackEnabled) {
        this.webviewTransportBackEnabled = webviewTransportBackEnabled;
    }

    public Boolean getWebviewTransportForwardEnabled() {
        return webviewTransportForwardEnabled;
    }

    public void setWebviewTransportForwardEnabled(Boolean webviewTransportForwardEnabled) {
        this.webviewTransportForwardEnabled = webviewTransportForwardEnabled;
    }

    public String getWebviewTransportBackBehaviour() {
        return webviewTransportBackBehaviour;
    }

    public void setWebviewTransportBackBehaviour(String webviewTransportBackBehaviour) {
        this.webviewTransportBackBehaviour = webviewTransportBackBehaviour;
    }

    public String getComponentData() {
        return componentData;
    }

    public void setComponentData(String componentData) {
        this.componentData = componentData;
    }

    public long getCampaignPackageId() {
        return campaignPackageId;
    }

    public void setCampaignPackageId(long campaignPackageId) {
        this.campaignPackageId = campaignPackageId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public CampaignPackage getCampaignPackage() {
        // Reloads only when nothing is cached or the key has changed. For example, if key 5 is
        // cached and setCampaignPackageId(7) is called, the next call loads 7. The load itself
        // runs outside the lock; only the paired field writes are synchronized, so a reader never
        // sees a package matched with the wrong key. load returns null when no row has that id.
        long __key = this.campaignPackageId;
        if (campaignPackage__resolvedKey == null || !campaignPackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CampaignPackageDao targetDao = daoSession.getCampaignPackageDao();
            CampaignPackage campaignPackageNew = targetDao.load(__key);
            synchronized (this) {
                campaignPackage = campaignPackageNew;
                campaignPackage__resolvedKey = __key;
            }
        }
        return campaignPackage;
    }

    public void setCampaignPackage(CampaignPackage campaignPackage) {
        // Null is refused because the backing campaignPackageId is a primitive not-null column
        // that cannot express "no package".
        if (campaignPackage == null) {
            throw new DaoException("To-one property 'campaignPackageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.campaignPackage = campaignPackage;
            campaignPackageId = campaignPackage.getId();
            // Marks the given object as already resolved for its id, so the next
            // getCampaignPackage returns it without going to the database.
            campaignPackage__resolvedKey = campaignPackageId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // A missing DAO means the entity was never attached or was deserialized; the same guard
        // protects update and refresh.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    public Integer getMenuOptionBackgroundImageWidthAuto() {
        // A stored positive width wins. A null, zero or negative width falls through to 320, and
        // both density branches return that same value. For example, width 0 gives 320 and width
        // 480 gives 480.
        if (this.menuOptionBackgroundImageWidth != null && this.menuOptionBackgroundImageWidth > 0) {
            return this.menuOptionBackgroundImageWidth;
        } else if (LorvatorApplication.getInstance().isXhdpiOrHighter()) return 320;

        else return 320;
    }

    public String getMenuOptionBackgroundImageAuto() {
        String standardImage = this.menuOptionBackgroundImage;

        // On xhdpi or denser screens the retina image is used if present; otherwise the standard
        // image is returned, even when it is null.
        if (LorvatorApplication.getInstance().isXhdpiOrHighter() && this.menuOptionBackgroundImageRetina != null) {
            standardImage = this.menuOptionBackgroundImageRetina;
        }

        return standardImage;
    }

    public String userPrefsKeyForOverlay() {
        // Per-overlay preference key; for example, remoteId "abc" gives "abc_overlayBeenShown",
        // and a null remoteId is formatted as "null_overlayBeenShown".
        return String.format("%s_overlayBeenShown", getRemoteId());
    }

    public int getTextColor() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
        // "#12", so callers need a valid textColor from sync.
        return Color.parseColor(getTextColorString());
    }

    public int getCellBackgroundColor() {
        return Color.parseColor(getCellBackgroundColorString());
    }

    public static AvailablePage overlayChildPage(DaoSession session, AvailablePage page) {
        // Finds the child whose componentType is "overlay" in the same campaign package; with
        // limit(1), unique() returns one match or null and never fails on duplicates.
        return session.getAvailablePageDao().queryBuilder().where(AvailablePageDao.Properties.ParentId.eq(page.getRemoteId()), AvailablePageDao.Properties.CampaignPackageId.eq(page.getCampaignPackageId()), AvailablePageDao.Properties.ComponentType.eq("overlay")).limit(1).unique();
    }

    /**
     * Returns the overlay only while its shown flag in the default SharedPreferences is false; a
     * missing flag reads as false, so a new overlay is returned. This method only reads the flag
     * and never sets it.
     */
    public static AvailablePage shouldDisplayOverlayPage(DaoSession session, AvailablePage page) {
        AvailablePage overlayPage = AvailablePage.overlayChildPage(session, page);
        if (overlayPage == null) return null;

        String prefsKey = overlayPage.userPrefsKeyForOverlay();
        boolean isShown = PreferenceManager.getDefaultSharedPreferences(LorvatorApplication.getInstance().getApplicationContext()).getBoolean(prefsKey, false);
        if (isShown) return null;
        return overlayPage;
    }

    public boolean hasMenuOptionIcon() {
        // Any stored text of 5 characters or fewer counts as no icon. For example, "{}" (2
        // characters), which updateFromJson stores when no retina icon arrives, makes this false.
        return this.getMenuOptionIconImage() != null && this.getMenuOptionIconImage().length() > 5;
    }

    public String getSafeUrl() {
        if (getUrl() == null) return null;

        if (!getUrl().contains("//")) {
            return "http://" + getUrl();
        } else {
            return getUrl();
        }

    }

    public static AvailablePage findOneByRemoteId(String remoteId, DaoSession session) {
        // Not limited to a campaign package, so if the same remoteId exists in several packages,
        // any one of them may come back; null means no match.
        AvailablePage page = session.getAvailablePageDao().queryBuilder().where(AvailablePageDao.Properties.RemoteId.eq(remoteId)).limit(1).unique();
        return page;
    }

    public static AvailablePage findOneBySlug(String slug, DaoSession session) {
        // Like findOneByRemoteId, this matches across every campaign package and returns null when
        // nothing matches.
        AvailablePage page = session.getAvailablePageDao().queryBuilder().where(AvailablePageDao.Properties.PageSlug.eq(slug)).limit(1).unique();
        return page;
    }

    /**
     * Static variant: page.componentType must be non-null here, because equals is called on it
     * directly and nothing catches the failure.
     */
    public static AvailablePage effectivePage(AvailablePage page, DaoSession session) {
        AvailablePage resolvPage = page;
        if (page.componentType.equals("tabContainer")) {
            // The first tab is the child with the lowest sortOrder in the same package; a tab
            // container with no children resolves to itself.
            AvailablePage firstTab = session.getAvailablePageDao().queryBuilder().where(AvailablePageDao.Properties.ParentId.eq(page.getRemoteId()), AvailablePageDao.Properties.CampaignPackageId.eq(page.getCampaignPackageId())).orderAsc(AvailablePageDao.Properties.SortOrder).limit(1).unique();

            if (firstTab != null) {
                resolvPage = firstTab;

            }
        }
        return resolvPage;
    }

    /**
     * Instance variant: a null componentType, or any exception such as a missing DAO on a detached
     * entity, is reported and yields this page itself.
     */
    public AvailablePage effectivePage() {
        AvailablePage resolvPage = this;
        try {
            if (this.componentType != null &&
                    this.componentType.equals("tabContainer")) {
                AvailablePage firstTab = this.myDao.queryBuilder().where(AvailablePageDao.Properties.ParentId.eq(this.getRemoteId()), AvailablePageDao.Properties.CampaignPackageId.eq(this.getCampaignPackageId())).orderAsc(AvailablePageDao.Properties.SortOrder).limit(1).unique();

                if (firstTab != null) {
                    resolvPage = firstTab;

                }
            }
        }catch(Exception e){
                BugSenseHandler.sendException(e);
            }
        return resolvPage;
    }

    public static AvailablePage findOneMatchingMediaFilter(DaoSession session, String filter, long campaignPackageId) {
        // Limited to one campaign package and matched exactly, so "Inbox" would not match "inbox"
        // here.
        AvailablePage page = session.getAvailablePageDao().queryBuilder().where(AvailablePageDao.Properties.MediaFilter.eq(filter), AvailablePageDao.Properties.CampaignPackageId.eq(campaignPackageId)).limit(1).unique();
        return page;
    }

    public static AvailablePage findInboxPage(DaoSession session, long campaignPackageId) {
        return findOneMatchingMediaFilter(session, "inbox", campaignPackageId);
    }

    public Boolean isWebviewTransportBackBehaviourBack() {
        // Null or "back" gives true; any other value, including "home", gives false.
        return (this.webviewTransportBackBehaviour == null || this.webviewTransportBackBehaviour.equals("back"));
    }

    public Boolean isWebviewTransportBackBehaviourHome() {
        // True only for exactly "home"; null gives false, so the two helpers are never true
        // together.
        return (this.webviewTransportBackBehaviour != null && this.webviewTransportBackBehaviour.equals("home"));
    }

    // KEEP METHODS END

    public static synchronized void processJson(final DaoSession session, ArrayList<Map<String, Object>> objects, final CampaignPackage campaignPackage) {
        // Static synchronized: concurrent imports run one at a time on the class lock, and these
        // lists are filled only by the callbacks below during this call.
        final List<AvailablePage> updateList = new ArrayList();
        final List<AvailablePage> deleteList = new ArrayList();

        // The callbacks only build entities and collect them; none of them writes to the database,
        // so all writes happen in the two batches after sm.processJson returns.
        SoiSyncManagedList<AvailablePage, CampaignPackage> sm = new SoiSyncManagedList<AvailablePage, CampaignPackage>() {

            @Override
            public List<AvailablePage> getCurrent() {
                // Clears the package's cached page list before reading it, so the comparison uses
                // the rows stored now rather than a list cached before this import.
                campaignPackage.resetAvilablePages();
                return campaignPackage.getAvilablePages();
            }

            @Override
            public String getCurrentIdentifier(AvailablePage object) {
                // Stored pages and imported maps are both keyed by remoteId; both sides must use
                // the same key for existing pages to be matched instead of recreated.
                return object.getRemoteId();
            }

            @Override
            public AvailablePage updateFromJson(DaoSession session, Map<String, Object> map, CampaignPackage parent, AvailablePage updateObject) {
                //collect for batch update;
                AvailablePage result = AvailablePage.updateFromJson(session, map, parent, updateObject);
                updateList.add(result);
                return result;
            }

            @Override
            public AvailablePage createFromJson(DaoSession session, Map<String, Object> map, CampaignPackage parent) {
                AvailablePage object = AvailablePage.createFromJson(session, map, parent);
                updateList.add(object);
                return object;
            }

            @Override
            public String getImportIdentifer(Map<String, Object> object) {
                // The cast requires a JSON string; a numeric remoteId in the payload throws
                // ClassCastException.
                return (String) object.get("remoteId");
            }

            @Override
            public AvailablePage delete(DaoSession session, CampaignPackage parent, AvailablePage deleteObject) {
                // Deletion is deferred to the batch below; the null return tells the caller
                // nothing about the outcome.
                deleteList.add(deleteObject);
                return null;
            }
        };

        sm.processJson(session, objects, campaignPackage);

        /*1* process deletions *1*/
        if (deleteList.size() > 0) {
            // Deletes run in their own transaction, before the insert-or-replace batch.
            session.getAvailablePageDao().deleteInTx(deleteList);
        }

        /*1* process updates *1*/
        if (updateList.size() > 0) {
            // insertOrReplace covers both new pages without a local id and existing pages that
            // have one, in a single transaction.
            session.getAvailablePageDao().insertOrReplaceInTx(updateList);
        }

    }

    /**
     * The result includes this page itself, since it shares its own parentId and package. If there
     * is no parent or no DAO, an empty list is returned after the error is reported.
     */
    public List<AvailablePage> findSiblings() {

        List<AvailablePage> myList;
        try {
            if (this.getParentId() == null) throw new Exception("findSiblings impossible when no parent id");
            if (this.myDao == null)
                throw new Exception("findSiblings impossible when dao uninitialised");

            myList = this.myDao.queryBuilder().where(AvailablePageDao.Properties.ParentId.eq(this.getParentId()), AvailablePageDao.Properties.CampaignPackageId.eq(this.getCampaignPackageId())).orderAsc(AvailablePageDao.Properties.SortOrder).list();
        } catch (Exception e) {
            BugSenseHandler.sendException(e);
            e.printStackTrace();
            //return an empty list anyway
            myList = new ArrayList();
        }
        return myList;
    }

    /**
     * Two kinds of key are handled. Some are copied only when present, so an absent key keeps the
     * old value (title, layout, colors). Others are reset when absent, to null or false (url,
     * remoteId, parentId, componentData, the follow flags). For example, an update without "url"
     * clears url, but one without "title" keeps it. Each cast expects the JSON type shown, so a
     * wrong type throws ClassCastException.
     */
    public static AvailablePage updateFromJson(DaoSession session, Map<String, Object> map, CampaignPackage campaignPackage, AvailablePage theObject) {
        if (map.containsKey("title"))
            theObject.setTitle((String) map.get("title"));
        if (map.containsKey("textColor"))
            theObject.setTextColorString((String) map.get("textColor"));
        if (map.containsKey("sortOrder"))
            theObject.setSortOrder(SoiDataSyncManager.coerceMapMemberToInteger(map, "sortOrder"));
        if (map.containsKey("cellBackgroundColor"))
            theObject.setCellBackgroundColorString((String) map.get("cellBackgroundColor"));
        if (map.containsKey("menuOption"))
            theObject.setMenuOption((String) map.get("menuOption"));
        if (map.containsKey("layout"))
            theObject.setLayout((String) map.get("layout"));
        if (map.containsKey("pageKey"))
            theObject.setPageKey((String) map.get("pageKey"));
        if (map.containsKey("sectionPagePk"))
            theObject.setSectionPagePk((String) map.get("sectionPagePk"));
        if (map.containsKey("addContentButtonEnabled"))
            theObject.setShowsAddContentButton((Boolean) map.get("addContentButtonEnabled"));
        if (map.containsKey("showsToggleBar"))
            theObject.setShowsToggleBar((Boolean) map.get("showsToggleBar"));
        if (map.containsKey("type"))
            theObject.setPageType((String) map.get("type"));
        // "pageType" is applied after "type", so it wins when both keys are sent.
        if (map.containsKey("pageType"))
            theObject.setPageType((String) map.get("pageType"));


        // From here on, a missing key resets the field instead of keeping the stored value.
        theObject.setClientCode(map.containsKey("clientCode") ? (String) map.get("clientCode") : null);
        theObject.setCampaignToken(map.containsKey("campaignToken") ? (String) map.get("campaignToken") : null);
        theObject.setComponentType(map.containsKey("componentType") ? (String) map.get("componentType") : null);

        // Missing boolean keys become false, but a key that is present with a JSON null stores
        // null.
        theObject.setFollowButtonEnabled(map.containsKey("followButtonEnabled") ? (Boolean) map.get("followButtonEnabled") : false);
        theObject.setGalleryCellInfo(map.containsKey("galleryCellInfo") ? (Boolean) map.get("galleryCellInfo") : false);
        theObject.setPageSlug(map.containsKey("slug") ? (String) map.get("slug") : null);
        if (map.containsKey("layoutTarget"))
            theObject.setLayoutTarget((String) map.get("layoutTarget"));

        if (map.containsKey("mediaFilter"))
            theObject.setMediaFilter((String) map.get("mediaFilter"));
        theObject.setMediaTickerEnabled(map.containsKey("mediaTickerEnabled") ? (Boolean) map.get("mediaTickerEnabled") : false);

        if (map.containsKey("menuLayout"))
            theObject.setMenuLayout((String) map.get("menuLayout"));

        if (map.containsKey("menuOptionBackgroundImage"))
            theObject.setMenuOptionBackgroundImage((String) map.get("menuOptionBackgroundImage"));
        if (map.containsKey("menuOptionBackgroundImageHeight"))
            theObject.setMenuOptionBackgroundImageHeight(SoiDataSyncManager.coerceMapMemberToInteger(map, "menuOptionBackgroundImageHeight"));

        if (map.containsKey("menuOptionBackgroundImageRetina"))
            theObject.setMenuOptionBackgroundImageRetina((String) map.get("menuOptionBackgroundImageRetina"));
        if (map.containsKey("menuOptionBackgroundImageWidth"))
            theObject.setMenuOptionBackgroundImageWidth(SoiDataSyncManager.coerceMapMemberToInteger(map, "menuOptionBackgroundImageWidth"));


        // the menu option icon images are stored as a json string
        if (!TextUtils.isEmpty("" + map.get("menuOptionIconImageRetina"))) {
            JSONObject imageJsonObject = new JSONObject();
            try {
                imageJsonObject.put("menuOptionIconImageRetina", map.get("menuOptionIconImageRetina"));

                if (map.containsKey("menuOptionIconImageSelectedRetina")) {
                    imageJsonObject.put("menuOptionIconImageSelectedRetina", map.get("menuOptionIconImageSelectedRetina"));
                }
            } catch (JSONException e1) {
                // If put fails, whatever was already put into the object is still stored below.
                e1.printStackTrace();
            }

            theObject.setMenuOptionIconImage(imageJsonObject.toString());
        }
        theObject.setMenuTitle(map.containsKey("menuTitle") ? (String) map.get("menuTitle") : null);
        theObject.setParentId(map.containsKey("parentId") ? (String) map.get("parentId") : null);
        // Overwrites the remoteId that createFromJson set, with the same map value; an update map
        // without "remoteId" would clear it.
        theObject.setRemoteId(map.containsKey("remoteId") ? (String) map.get("remoteId") : null);
        theObject.setStreamNoContentText(map.containsKey("streamNoContentText") ? (String) map.get("streamNoContentText") : null);
        theObject.setUrl(map.containsKey("url") ? (String) map.get("url") : null);
        theObject.setUserFollowEnabled(map.containsKey("userFollowEnabled") ? (Boolean) map.get("userFollowEnabled") : false);

        if (map.containsKey("webviewTransportHomeEnabled"))
            theObject.setWebviewTransportHomeEnabled((Boolean) map.get("webviewTransportHomeEnabled"));
        if (map.containsKey("webviewTransportBackEnabled"))
            theObject.setWebviewTransportBackEnabled((Boolean) map.get("webviewTransportBackEnabled"));
        if (map.containsKey("webviewTransportForwardEnabled"))
            theObject.setWebviewTransportForwardEnabled((Boolean) map.get("webviewTransportForwardEnabled"));
        if (map.containsKey("webviewTransportBackBehaviour"))
            theObject.setWebviewTransportBackBehaviour((String) map.get("webviewTransportBackBehaviour"));
        if (map.containsKey("webTransportControlsEnabled"))
            theObject.setWebTransportControlsEnabled((Boolean) map.get("webTransportControlsEnabled"));
        // componentData must arrive as a JSON string; a nested JSON object in the map fails this
        // cast.
        theObject.setComponentData(map.containsKey("componentData") ? (String) map.get("componentData") : null);


        return theObject;
    }

    /**
     * Without a package, campaignPackageId stays 0. The entity is not inserted here; processJson
     * does that in batch.
     */
    public static AvailablePage createFromJson(DaoSession session, Map<String, Object> map, CampaignPackage campaignPackage) {

        AvailablePage theObject = new AvailablePage();
        if (campaignPackage != null) theObject.setCampaignPackageId(campaignPackage.getId());
        theObject.setRemoteId((String) map.get("remoteId"));

        return updateFromJson(session, map, campaignPackage, theObject);
    }

    public static AvailablePage leftMenuPage(DaoSession session, CampaignPackage campaignPackage) {
        // The left drawer page is the one whose layoutTarget is "leftDrawer" in the given package;
        // null if there is none.
        AvailablePage page = session.getAvailablePageDao().queryBuilder().where(AvailablePageDao.Properties.LayoutTarget.eq("leftDrawer"), AvailablePageDao.Properties.CampaignPackageId.eq(campaignPackage.getId())).limit(1).unique();
        return page;
    }

    /**
     * The map is rebuilt on every call, so resolveStreamListFragmentClass runs (and logs) even for
     * other layouts. The result is null for a null layout, an unknown layout or a class that fails
     * to load, and each case is logged. Names are stored via getCanonicalName and loaded with
     * Class.forName, which only round-trips for top-level classes, not nested ones.
     */
    public Class getFragmentClass() {

        Class pageToLoad = null;


        Map<String, String> map = new HashMap<String, String>();

        // Resolved now, from mediaFilter: a "streamList" page with mediaFilter "INBOX" maps to
        // StreamMessagingListFragment.
        map.put(LAYOUT__STREAM_LIST, resolveStreamListFragmentClass());
        map.put(LAYOUT__STREAM_GALLERY, StreamGalleryFragment.class.getCanonicalName());
        map.put(LAYOUT__STREAM_GALLERY_ANNOTATED, StreamGalleryFragment.class.getCanonicalName());
        map.put(LAYOUT__WEBVIEW, CustomPageWebviewFragment.class.getCanonicalName());
        map.put(LAYOUT__VIDEO_STREAM_LIST, VideoStreamFragment.class.getCanonicalName());
        map.put(LAYOUT__MENU_LIST, MenuListFragment.class.getCanonicalName());
        map.put(LAYOUT__IMAGE_VIEW, ImageViewFragment.class.getCanonicalName());
        map.put(LAYOUT__SCHEDULE, ScheduleListFragment.class.getCanonicalName());
        map.put(LAYOUT__MY_SCHEDULE, MyScheduleListFragment.class.getCanonicalName());
        map.put(LAYOUT__PHOTO_BOOTH, PhotoBoothLandingFragment.class.getCanonicalName());
        map.put(LAYOUT__SCHEDULE_ARTIST_ALPHABETICAL, ScheduleArtistAlphabeticalListRelevantDateFragment.class.getCanonicalName());
        map.put(LAYOUT__USER_A_Z_CANDIDATES, NetworkingBaseFragment.class.getCanonicalName());
        map.put(LAYOUT__USER_MESSAGING_MY_CONTACTS, NetworkingBaseFragment.class.getCanonicalName());
        map.put(LAYOUT__USER_RANDOM, SwipeRandomCardFragment.class.getCanonicalName());
        map.put(LAYOUT__SETTINGS, SettingsPageFragment.class.getCanonicalName());
        map.put(LAYOUT__VIDEO_STREAM_LIST_MODULAR, ModularPageFragment.class.getCanonicalName());

        String pageClassNameToLoad = null;

        String mappingKey = getLayout();
        if (mappingKey == null) {
            Log.e(TAG, String.format("unable to mape page  <%s> with null layout", this.getRemoteId()));
        } else {
            // Checked before the map so the video layout can pick its fragment from componentData
            // instead of the fixed entry.
            if (LAYOUT__VIDEO_STREAM_LIST.equals(mappingKey)) {
                pageClassNameToLoad = resolveVideoStreamFragmentClassName();
            } else if (map.containsKey(mappingKey)) {
                pageClassNameToLoad = map.get(mappingKey);
            }

            if (pageClassNameToLoad != null) {

                Class whatClass = null;
                try {
                    whatClass = Class.forName(pageClassNameToLoad);
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, String.format("class not found for page layout <%s>", this.getLayout()));
                    BugSenseHandler.sendException(e);
                }

                if (whatClass != null) {
                    return whatClass;
                }
            }
            // Also reached when a mapped class failed to load, so that case logs both messages.
            Log.e(TAG, String.format("no mappaing for page layout <%s>", this.getLayout()));
        }


        return pageToLoad;
    }

    /**
     * With no componentImageRole in componentData, the plain video fragment is used. With a role,
     * the modular fragment is chosen only when a template is found and reports a portrait
     * thumbnail.
     */
    private String resolveVideoStreamFragmentClassName() {
        String className;
        String componentImage = getComponentAssetClass();

        if (TextUtils.isEmpty(componentImage)) {
            className = VideoStreamFragment.class.getCanonicalName();
        } else {
            AssetTemplates template = AssetTemplates.fetchTempplateFromPage(this);


            if (template != null && template.isPortraitThumbnal()) {
                className = VideoStreamModularPageFragment.class.getCanonicalName();
            } else {
                className = VideoStreamFragment.class.getCanonicalName();

            }

        }
        return className;
    }

    private String resolveStreamListFragmentClass() {


        String className;
        // equalsIgnoreCase also handles a null mediaFilter, giving the plain stream list.
        if ("inbox".equalsIgnoreCase(mediaFilter)) {
            className = StreamMessagingListFragment.class.getCanonicalName();
        } else className = StreamListFragment.class.getCanonicalName();
        Log.v(TAG, TAG + " resolveStreamListFragmentClass jj " + className);
        return className;
    }

    /**
     * Evaluation stops early: a null or short image (6 characters or fewer) returns false before
     * the height is unboxed. Once the image passes, a null height throws NullPointerException.
     */
    public Boolean isValidBackgroundImage() {
        return (this.getMenuOptionBackgroundImageAuto() != null &&
                this.getMenuOptionBackgroundImageAuto().length() > 6 &&
                this.getMenuOptionBackgroundImageHeight() > 0);
    }

    public List<AvailablePage> stages() {
        // A page without a parent gets an empty list. Otherwise this returns this page's own
        // children (parentId equal to this remoteId) whose menuLayout is "scheduleStage", by
        // sortOrder. It needs an attached DAO.
        return getParentId() == null ? new ArrayList<AvailablePage>() : myDao.queryBuilder().where(AvailablePageDao.Properties.ParentId.eq(getRemoteId()), AvailablePageDao.Properties.CampaignPackageId.eq(getCampaignPackageId()), AvailablePageDao.Properties.MenuLayout.eq("scheduleStage")).orderAsc(AvailablePageDao.Properties.SortOrder).list();
    }

    public List<AvailablePage> days() {
        // Same rule as stages(), but for children whose menuLayout is "scheduleDay".
        return getParentId() == null ? new ArrayList<AvailablePage>() : myDao.queryBuilder().where(AvailablePageDao.Properties.ParentId.eq(getRemoteId()), AvailablePageDao.Properties.CampaignPackageId.eq(getCampaignPackageId()), AvailablePageDao.Properties.MenuLayout.eq("scheduleDay")).orderAsc(AvailablePageDao.Properties.SortOrder).list();
    }

    public AvailablePage firstDay() {
        List<AvailablePage> l = days();
        // Lowest-sortOrder day, or null when there are none.
        return (l != null && l.size() > 0) ? l.get(0) : null;
    }

    public AvailablePage firstStage() {
        List<AvailablePage> l = stages();
        return (l != null && l.size() > 0) ? l.get(0) : null;
    }

    /**
     * Requires a non-null componentType. It returns a new action bound to this page only for
     * "photoboothacquire", and null for any other type.
     */
    public MenuActionSelfieCam menuStrategy() {
        MenuActionSelfieCam strat = null;
        if (componentType.equals("photoboothacquire")) {
            strat = new MenuActionSelfieCam();
            strat.page = this;
        }
        return strat;
    }

    /**
     * Two-level lookup in componentData. For example, {"video":{"autoplay":true}} with
     * ("video","autoplay") gives true. Gson parses JSON numbers here as Double.
     */
    public Object getComponentDataObject(String key, String objectKey) {
        Map<String, Object> dtaMap = getComponentDataMap(key);
        return dtaMap != null && dtaMap.containsKey(objectKey) ? dtaMap.get(objectKey) : null;
    }


    public Map<String, Object> getComponentDataMap(String key) {
        Map<String, Object> jsonAsObject = getComponentDataMap();
        // A top-level value that is not a JSON object, such as a string, fails this cast with
        // ClassCastException.
        return jsonAsObject != null && jsonAsObject.containsKey(key) ? (Map<String, Object>) jsonAsObject.get(key) : null;
    }


    public Map getComponentDataMap() {
        // Parsed again on every call. Callers that need several values should keep the returned
        // map instead of calling this repeatedly.
        return getComponentData() == null ? null : (Map) new Gson().fromJson(getComponentData(), LinkedTreeMap.class);
    }

    /**
     * The parent is cached in parentPage once found. A null result is not cached, so a missing
     * parent is queried again on the next call, and the cache is not cleared when parentId
     * changes. It needs an attached DAO when parentId is set.
     */
    public AvailablePage getParentPage() {
        AvailablePage page = null;
        if (this.parentPage != null) page = this.parentPage;
        else {
            if(!TextUtils.isEmpty(this.parentId)) {
                QueryBuilder<AvailablePage> qb = this.myDao.queryBuilder();
                Query<AvailablePage> query = qb.where(AvailablePageDao.Properties.RemoteId.eq(getParentId()), AvailablePageDao.Properties.CampaignPackageId.eq(getCampaignPackageId())).limit(1).build();
                this.parentPage = query.unique();
                page = this.parentPage;
            }
        }
        return page;
    }

    public boolean isPresentKitePanel() {
        // Exact, case-sensitive match against one fixed address, so a different scheme or a
        // trailing slash does not match.
        return (!TextUtils.isEmpty(this.url) && this.url.equals("http://www.shop.example/product/print"));
    }

    /**
     * Uses the application's global session and its active outer campaign package, so it returns
     * pages only for that package and never for another one.
     */
    public static List<AvailablePage> findToolbarItems(String toolbarType) {
        DaoSession session = LorvatorApplication.getSession();
        AvailablePageDao dao = session.getAvailablePageDao();
        // The toolbar page is the one whose layoutTarget equals toolbarType in the active outer
        // campaign package. Its children are then listed by parentId in that same package, ordered
        // by sortOrder.
        AvailablePage toolbarPage = dao.queryBuilder().where(AvailablePageDao.Properties.LayoutTarget.eq(toolbarType), AvailablePageDao.Properties.CampaignPackageId.eq(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getId())).limit(1).unique();

        List<AvailablePage> toolbarSubPages;
        if (toolbarPage == null) {
            Log.w(TAG, TAG + "findToolbarItems toolbar for " + toolbarType + " is null");
            toolbarSubPages = new ArrayList<AvailablePage>();
        } else {
            toolbarSubPages = dao.queryBuilder().where(AvailablePageDao.Properties.ParentId.eq(toolbarPage.getRemoteId()), AvailablePageDao.Properties.CampaignPackageId.eq(toolbarPage.getCampaignPackageId())).orderAsc(AvailablePageDao.Properties.SortOrder).list();
        }
        return toolbarSubPages;
    }

    public static List<AvailablePage> retrieveLeftToolbarItems(String toolbarType) {
        List<AvailablePage> toolbarSubPages = findToolbarItems(toolbarType);
        List<AvailablePage> toolbarLeftSubPages = new ArrayList<AvailablePage>();
        for (AvailablePage toolbarPage : toolbarSubPages) {
            Map<String, Object> componentData = toolbarPage.getComponentDataMap();
            // Every toolbar child needs componentData with the align key; a null map or a missing
            // key throws NullPointerException. Items with values other than "left" or "right"
            // appear in neither list.
            if (componentData.get(Constants.TOOLBAR_ITEM_ALIGN_KEY_JSON).equals("left")) {
                toolbarLeftSubPages.add(toolbarPage);
            }
        }
        Log.d(TAG, TAG + " jj retrieveLeftToolbarItems left toolbar items count " + toolbarLeftSubPages);
        return toolbarLeftSubPages;
    }

    public static List<AvailablePage> retrieveRightToolbarItems(String toolbarType) {
        List<AvailablePage> toolbarSubPages = findToolbarItems(toolbarType);
        List<AvailablePage> toolbarRightSubPages = new ArrayList<AvailablePage>();
        for (AvailablePage toolbarPage : toolbarSubPages) {
            Map<String, Object> componentData = toolbarPage.getComponentDataMap();
            // Same rules as the left list: only children whose align value is exactly "right" are
            // kept.
            if (componentData.get(Constants.TOOLBAR_ITEM_ALIGN_KEY_JSON).equals("right")) {
                toolbarRightSubPages.add(toolbarPage);

            }
        }
        Log.d(TAG, TAG + " jj retrieveLeftToolbarItems right toolbar items count " + toolbarRightSubPages);
        return toolbarRightSubPages;
    }

    /**
     * Returns the componentImageRole value from componentData, or null if the data is empty or
     * lacks the key; a non-string value fails the cast.
     */
    public String getComponentAssetClass() {
        String componentImage = null;
        if (!TextUtils.isEmpty(this.componentData)) {
            Gson gson = new Gson();
            Map componentDataJsonMap = gson.fromJson(componentData, Map.class);
            if (componentDataJsonMap.containsKey("componentImageRole")) {
                componentImage = (String) componentDataJsonMap.get("componentImageRole");
            }

        }
        return componentImage;
    }

    /**
     * parentPage is printed through its own toString, which walks up the chain of cached parents;
     * it reads the field only and never triggers a query.
     */
    @Override
    public String toString() {
        return "AvailablePage{" +
                "id=" + id +
                ", pageKey='" + pageKey + '\'' +
                ", layout='" + layout + '\'' +
                ", pageType='" + pageType + '\'' +
                ", componentType='" + componentType + '\'' +
                ", mediaFilter='" + mediaFilter + '\'' +
                ", componentData='" + componentData + '\'' +
                ", remoteId='" + remoteId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", parentPage=" + parentPage +
                ", url='" + url + '\'' +
                '}';
    }
}
