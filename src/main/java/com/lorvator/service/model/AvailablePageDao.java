/*
 * Maps AvailablePage objects to and from rows of the AVAILABLE_PAGE SQLite table through
 * greenDAO's AbstractDao hooks. Each Property ordinal is a column position: cursor reads use
 * offset plus ordinal, statement binding uses ordinal plus one, and createTable declares the
 * columns in that same order, so all three must change together. Writes pass through bindValues
 * and reads through readEntity, with the primary key copied back after insert. Pages of one
 * campaign package come from a cached parameterised query ordered by SORT_ORDER. The "deep"
 * methods LEFT JOIN CAMPAIGN_PACKAGE and attach the package object, and they rely on the
 * DaoSession passed to the second constructor.
 */
package com.lorvator.service.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "AVAILABLE_PAGE".
 */
public class AvailablePageDao extends AbstractDao<AvailablePage, Long> {

    /**
     * Table name shared by createTable, dropTable and the deep SELECT, which each spell it out
     * again as a literal, so a rename has to touch all of them.
     */
    public static final String TABLENAME = "AVAILABLE_PAGE";

    /**
     * Properties of entity AvailablePage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, entity field name, primary-key flag and SQL column
         * name. Id is the only key column, and its ordinal 0 is the cursor position readKey relies
         * on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CellBackgroundColorString = new Property(1, String.class, "cellBackgroundColorString", false, "CELL_BACKGROUND_COLOR_STRING");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property Layout = new Property(3, String.class, "layout", false, "LAYOUT");
        public final static Property MenuOption = new Property(4, String.class, "menuOption", false, "MENU_OPTION");
        public final static Property PageKey = new Property(5, String.class, "pageKey", false, "PAGE_KEY");
        public final static Property PageType = new Property(6, String.class, "pageType", false, "PAGE_TYPE");
        public final static Property SectionPagePk = new Property(7, String.class, "sectionPagePk", false, "SECTION_PAGE_PK");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0. A null Boolean stays SQL
         * NULL rather than becoming false, so readers see three states.
         */
        public final static Property ShowsAddContentButton = new Property(8, Boolean.class, "showsAddContentButton", false, "SHOWS_ADD_CONTENT_BUTTON");
        public final static Property ShowsToggleBar = new Property(9, Boolean.class, "showsToggleBar", false, "SHOWS_TOGGLE_BAR");
        /**
         * Declared as primitive int, so the entity always has a value, and the column is NOT NULL.
         * That is why bindValues and readEntity handle it with no null check.
         */
        public final static Property SortOrder = new Property(10, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property TextColorString = new Property(11, String.class, "textColorString", false, "TEXT_COLOR_STRING");
        public final static Property Title = new Property(12, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(13, String.class, "url", false, "URL");
        public final static Property PageSlug = new Property(14, String.class, "pageSlug", false, "PAGE_SLUG");
        public final static Property ClientCode = new Property(15, String.class, "clientCode", false, "CLIENT_CODE");
        public final static Property CampaignToken = new Property(16, String.class, "campaignToken", false, "CAMPAIGN_TOKEN");
        public final static Property ComponentType = new Property(17, String.class, "componentType", false, "COMPONENT_TYPE");
        public final static Property FollowButtonEnabled = new Property(18, Boolean.class, "followButtonEnabled", false, "FOLLOW_BUTTON_ENABLED");
        public final static Property GalleryCellInfo = new Property(19, Boolean.class, "galleryCellInfo", false, "GALLERY_CELL_INFO");
        public final static Property LayoutTarget = new Property(20, String.class, "layoutTarget", false, "LAYOUT_TARGET");
        public final static Property MediaFilter = new Property(21, String.class, "mediaFilter", false, "MEDIA_FILTER");
        public final static Property MediaTickerEnabled = new Property(22, Boolean.class, "mediaTickerEnabled", false, "MEDIA_TICKER_ENABLED");
        public final static Property MenuLayout = new Property(23, String.class, "menuLayout", false, "MENU_LAYOUT");
        public final static Property MenuOptionBackgroundImage = new Property(24, String.class, "menuOptionBackgroundImage", false, "MENU_OPTION_BACKGROUND_IMAGE");
        /**
         * Integer (boxed), unlike SortOrder, so a missing height stays null through binding and
         * reading instead of turning into 0.
         */
        public final static Property MenuOptionBackgroundImageHeight = new Property(25, Integer.class, "menuOptionBackgroundImageHeight", false, "MENU_OPTION_BACKGROUND_IMAGE_HEIGHT");
        public final static Property MenuOptionBackgroundImageRetina = new Property(26, String.class, "menuOptionBackgroundImageRetina", false, "MENU_OPTION_BACKGROUND_IMAGE_RETINA");
        public final static Property MenuOptionBackgroundImageWidth = new Property(27, Integer.class, "menuOptionBackgroundImageWidth", false, "MENU_OPTION_BACKGROUND_IMAGE_WIDTH");
        public final static Property MenuOptionIconImage = new Property(28, String.class, "menuOptionIconImage", false, "MENU_OPTION_ICON_IMAGE");
        public final static Property MenuTitle = new Property(29, String.class, "menuTitle", false, "MENU_TITLE");
        public final static Property ParentId = new Property(30, String.class, "parentId", false, "PARENT_ID");
        public final static Property RemoteId = new Property(31, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property StreamNoContentText = new Property(32, String.class, "streamNoContentText", false, "STREAM_NO_CONTENT_TEXT");
        public final static Property UserFollowEnabled = new Property(33, Boolean.class, "userFollowEnabled", false, "USER_FOLLOW_ENABLED");
        public final static Property WebTransportControlsEnabled = new Property(34, Boolean.class, "webTransportControlsEnabled", false, "WEB_TRANSPORT_CONTROLS_ENABLED");
        public final static Property WebviewTransportHomeEnabled = new Property(35, Boolean.class, "webviewTransportHomeEnabled", false, "WEBVIEW_TRANSPORT_HOME_ENABLED");
        public final static Property WebviewTransportBackEnabled = new Property(36, Boolean.class, "webviewTransportBackEnabled", false, "WEBVIEW_TRANSPORT_BACK_ENABLED");
        public final static Property WebviewTransportForwardEnabled = new Property(37, Boolean.class, "webviewTransportForwardEnabled", false, "WEBVIEW_TRANSPORT_FORWARD_ENABLED");
        public final static Property WebviewTransportBackBehaviour = new Property(38, String.class, "webviewTransportBackBehaviour", false, "WEBVIEW_TRANSPORT_BACK_BEHAVIOUR");
        public final static Property ComponentData = new Property(39, String.class, "componentData", false, "COMPONENT_DATA");
        /**
         * Foreign key to the campaign package, primitive long and NOT NULL. The per-package query
         * filters on it and the deep join matches it against CAMPAIGN_PACKAGE._id.
         */
        public final static Property CampaignPackageId = new Property(40, long.class, "campaignPackageId", false, "CAMPAIGN_PACKAGE_ID");
    };

    /**
     * Stays null when the single-argument constructor is used. In that case attachEntity hands
     * entities a null session, and the deep methods, which call
     * daoSession.getCampaignPackageDao(), cannot run.
     */
    private DaoSession daoSession;

    /**
     * Built once on the first per-package lookup and then reused. Each caller gets a thread-bound
     * copy of it, so the shared instance's parameter is never set directly.
     */
    private Query<AvailablePage> campaignPackage_AvilablePagesQuery;


    /**
     * Leaves daoSession unset. That is enough for plain CRUD, but not for the deep loads or for
     * entities that need their session.
     */
    public AvailablePageDao(DaoConfig config) {
        super(config);
    }
    
    public AvailablePageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept locally as well as in the superclass so that entity attachment and the
        // CampaignPackageDao lookups in the deep methods can reach it.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals, because reads index the cursor by
        // position. Only _id, SORT_ORDER and CAMPAIGN_PACKAGE_ID carry constraints. Since _id is
        // INTEGER PRIMARY KEY, inserting a NULL id lets SQLite assign the rowid.
        db.execSQL("CREATE TABLE " + constraint + "'AVAILABLE_PAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CELL_BACKGROUND_COLOR_STRING' TEXT," + // 1: cellBackgroundColorString
                "'ICON' TEXT," + // 2: icon
                "'LAYOUT' TEXT," + // 3: layout
                "'MENU_OPTION' TEXT," + // 4: menuOption
                "'PAGE_KEY' TEXT," + // 5: pageKey
                "'PAGE_TYPE' TEXT," + // 6: pageType
                "'SECTION_PAGE_PK' TEXT," + // 7: sectionPagePk
                "'SHOWS_ADD_CONTENT_BUTTON' INTEGER," + // 8: showsAddContentButton
                "'SHOWS_TOGGLE_BAR' INTEGER," + // 9: showsToggleBar
                "'SORT_ORDER' INTEGER NOT NULL ," + // 10: sortOrder
                "'TEXT_COLOR_STRING' TEXT," + // 11: textColorString
                "'TITLE' TEXT," + // 12: title
                "'URL' TEXT," + // 13: url
                "'PAGE_SLUG' TEXT," + // 14: pageSlug
                "'CLIENT_CODE' TEXT," + // 15: clientCode
                "'CAMPAIGN_TOKEN' TEXT," + // 16: campaignToken
                "'COMPONENT_TYPE' TEXT," + // 17: componentType
                "'FOLLOW_BUTTON_ENABLED' INTEGER," + // 18: followButtonEnabled
                "'GALLERY_CELL_INFO' INTEGER," + // 19: galleryCellInfo
                "'LAYOUT_TARGET' TEXT," + // 20: layoutTarget
                "'MEDIA_FILTER' TEXT," + // 21: mediaFilter
                "'MEDIA_TICKER_ENABLED' INTEGER," + // 22: mediaTickerEnabled
                "'MENU_LAYOUT' TEXT," + // 23: menuLayout
                "'MENU_OPTION_BACKGROUND_IMAGE' TEXT," + // 24: menuOptionBackgroundImage
                "'MENU_OPTION_BACKGROUND_IMAGE_HEIGHT' INTEGER," + // 25: menuOptionBackgroundImageHeight
                "'MENU_OPTION_BACKGROUND_IMAGE_RETINA' TEXT," + // 26: menuOptionBackgroundImageRetina
                "'MENU_OPTION_BACKGROUND_IMAGE_WIDTH' INTEGER," + // 27: menuOptionBackgroundImageWidth
                "'MENU_OPTION_ICON_IMAGE' TEXT," + // 28: menuOptionIconImage
                "'MENU_TITLE' TEXT," + // 29: menuTitle
                "'PARENT_ID' TEXT," + // 30: parentId
                "'REMOTE_ID' TEXT," + // 31: remoteId
                "'STREAM_NO_CONTENT_TEXT' TEXT," + // 32: streamNoContentText
                "'USER_FOLLOW_ENABLED' INTEGER," + // 33: userFollowEnabled
                "'WEB_TRANSPORT_CONTROLS_ENABLED' INTEGER," + // 34: webTransportControlsEnabled
                "'WEBVIEW_TRANSPORT_HOME_ENABLED' INTEGER," + // 35: webviewTransportHomeEnabled
                "'WEBVIEW_TRANSPORT_BACK_ENABLED' INTEGER," + // 36: webviewTransportBackEnabled
                "'WEBVIEW_TRANSPORT_FORWARD_ENABLED' INTEGER," + // 37: webviewTransportForwardEnabled
                "'WEBVIEW_TRANSPORT_BACK_BEHAVIOUR' TEXT," + // 38: webviewTransportBackBehaviour
                "'COMPONENT_DATA' TEXT," + // 39: componentData
                "'CAMPAIGN_PACKAGE_ID' INTEGER NOT NULL );"); // 40: campaignPackageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error. With
        // ifExists true it is silently skipped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'AVAILABLE_PAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AvailablePage entity) {
        // Compiled insert and update statements are reused, and null fields below are skipped
        // rather than bound. Clearing first makes every skipped parameter NULL instead of leaving
        // the previous entity's value in place.
        stmt.clearBindings();

        // Parameter indices are 1-based, one past the Property ordinal; for example, sortOrder
        // with ordinal 10 is bound at 11. A null id leaves parameter 1 unbound, and SQLite then
        // generates the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cellBackgroundColorString = entity.getCellBackgroundColorString();
        if (cellBackgroundColorString != null) {
            stmt.bindString(2, cellBackgroundColorString);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
 
        String layout = entity.getLayout();
        if (layout != null) {
            stmt.bindString(4, layout);
        }
 
        String menuOption = entity.getMenuOption();
        if (menuOption != null) {
            stmt.bindString(5, menuOption);
        }
 
        String pageKey = entity.getPageKey();
        if (pageKey != null) {
            stmt.bindString(6, pageKey);
        }
 
        String pageType = entity.getPageType();
        if (pageType != null) {
            stmt.bindString(7, pageType);
        }
 
        String sectionPagePk = entity.getSectionPagePk();
        if (sectionPagePk != null) {
            stmt.bindString(8, sectionPagePk);
        }
 
        Boolean showsAddContentButton = entity.getShowsAddContentButton();
        if (showsAddContentButton != null) {
            // Booleans are written as 1L or 0L. readEntity turns any non-zero stored value back
            // into true.
            stmt.bindLong(9, showsAddContentButton ? 1L: 0L);
        }
 
        Boolean showsToggleBar = entity.getShowsToggleBar();
        if (showsToggleBar != null) {
            stmt.bindLong(10, showsToggleBar ? 1L: 0L);
        }
        // Bound unconditionally because the getter returns a primitive, so the NOT NULL column is
        // always satisfied.
        stmt.bindLong(11, entity.getSortOrder());
 
        String textColorString = entity.getTextColorString();
        if (textColorString != null) {
            stmt.bindString(12, textColorString);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(13, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(14, url);
        }
 
        String pageSlug = entity.getPageSlug();
        if (pageSlug != null) {
            stmt.bindString(15, pageSlug);
        }
 
        String clientCode = entity.getClientCode();
        if (clientCode != null) {
            stmt.bindString(16, clientCode);
        }
 
        String campaignToken = entity.getCampaignToken();
        if (campaignToken != null) {
            stmt.bindString(17, campaignToken);
        }
 
        String componentType = entity.getComponentType();
        if (componentType != null) {
            stmt.bindString(18, componentType);
        }
 
        Boolean followButtonEnabled = entity.getFollowButtonEnabled();
        if (followButtonEnabled != null) {
            stmt.bindLong(19, followButtonEnabled ? 1L: 0L);
        }
 
        Boolean galleryCellInfo = entity.getGalleryCellInfo();
        if (galleryCellInfo != null) {
            stmt.bindLong(20, galleryCellInfo ? 1L: 0L);
        }
 
        String layoutTarget = entity.getLayoutTarget();
        if (layoutTarget != null) {
            stmt.bindString(21, layoutTarget);
        }
 
        String mediaFilter = entity.getMediaFilter();
        if (mediaFilter != null) {
            stmt.bindString(22, mediaFilter);
        }
 
        Boolean mediaTickerEnabled = entity.getMediaTickerEnabled();
        if (mediaTickerEnabled != null) {
            stmt.bindLong(23, mediaTickerEnabled ? 1L: 0L);
        }
 
        String menuLayout = entity.getMenuLayout();
        if (menuLayout != null) {
            stmt.bindString(24, menuLayout);
        }
 
        String menuOptionBackgroundImage = entity.getMenuOptionBackgroundImage();
        if (menuOptionBackgroundImage != null) {
            stmt.bindString(25, menuOptionBackgroundImage);
        }
 
        Integer menuOptionBackgroundImageHeight = entity.getMenuOptionBackgroundImageHeight();
        if (menuOptionBackgroundImageHeight != null) {
            // The Integer is unboxed and widened to long for binding. A null is skipped, so it
            // stays NULL after clearBindings.
            stmt.bindLong(26, menuOptionBackgroundImageHeight);
        }
 
        String menuOptionBackgroundImageRetina = entity.getMenuOptionBackgroundImageRetina();
        if (menuOptionBackgroundImageRetina != null) {
            stmt.bindString(27, menuOptionBackgroundImageRetina);
        }
 
        Integer menuOptionBackgroundImageWidth = entity.getMenuOptionBackgroundImageWidth();
        if (menuOptionBackgroundImageWidth != null) {
            stmt.bindLong(28, menuOptionBackgroundImageWidth);
        }
 
        String menuOptionIconImage = entity.getMenuOptionIconImage();
        if (menuOptionIconImage != null) {
            stmt.bindString(29, menuOptionIconImage);
        }
 
        String menuTitle = entity.getMenuTitle();
        if (menuTitle != null) {
            stmt.bindString(30, menuTitle);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(31, parentId);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(32, remoteId);
        }
 
        String streamNoContentText = entity.getStreamNoContentText();
        if (streamNoContentText != null) {
            stmt.bindString(33, streamNoContentText);
        }
 
        Boolean userFollowEnabled = entity.getUserFollowEnabled();
        if (userFollowEnabled != null) {
            stmt.bindLong(34, userFollowEnabled ? 1L: 0L);
        }
 
        Boolean webTransportControlsEnabled = entity.getWebTransportControlsEnabled();
        if (webTransportControlsEnabled != null) {
            stmt.bindLong(35, webTransportControlsEnabled ? 1L: 0L);
        }
 
        Boolean webviewTransportHomeEnabled = entity.getWebviewTransportHomeEnabled();
        if (webviewTransportHomeEnabled != null) {
            stmt.bindLong(36, webviewTransportHomeEnabled ? 1L: 0L);
        }
 
        Boolean webviewTransportBackEnabled = entity.getWebviewTransportBackEnabled();
        if (webviewTransportBackEnabled != null) {
            stmt.bindLong(37, webviewTransportBackEnabled ? 1L: 0L);
        }
 
        Boolean webviewTransportForwardEnabled = entity.getWebviewTransportForwardEnabled();
        if (webviewTransportForwardEnabled != null) {
            stmt.bindLong(38, webviewTransportForwardEnabled ? 1L: 0L);
        }
 
        String webviewTransportBackBehaviour = entity.getWebviewTransportBackBehaviour();
        if (webviewTransportBackBehaviour != null) {
            stmt.bindString(39, webviewTransportBackBehaviour);
        }
 
        String componentData = entity.getComponentData();
        if (componentData != null) {
            stmt.bindString(40, componentData);
        }
        // Last parameter, 41, which is ordinal 40 plus one. It is a primitive and always bound, so
        // a page with no package set is stored with whatever the getter yields, such as 0 for an
        // unset long, not with NULL.
        stmt.bindLong(41, entity.getCampaignPackageId());
    }

    @Override
    protected void attachEntity(AvailablePage entity) {
        // The superclass registers the entity first, and then the entity receives the session it
        // needs to resolve its relations.
        super.attachEntity(entity);
        // Receives null when this DAO was built with the session-less constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset + 0, so with a joined cursor the offset must point at
        // this table's first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AvailablePage readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinal order 0 to 40 and must match the AvailablePage
        // constructor's parameter order exactly. SORT_ORDER and CAMPAIGN_PACKAGE_ID are read
        // without an isNull check because their columns are NOT NULL. A nullable column's NULL
        // becomes a Java null, and a stored integer is read as a short and compared with zero to
        // give a Boolean.
        AvailablePage entity = new AvailablePage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cellBackgroundColorString
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // layout
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // menuOption
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pageKey
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pageType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sectionPagePk
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // showsAddContentButton
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // showsToggleBar
            cursor.getInt(offset + 10), // sortOrder
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // textColorString
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // title
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // url
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // pageSlug
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // clientCode
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // campaignToken
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // componentType
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // followButtonEnabled
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // galleryCellInfo
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // layoutTarget
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // mediaFilter
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // mediaTickerEnabled
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // menuLayout
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // menuOptionBackgroundImage
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // menuOptionBackgroundImageHeight
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // menuOptionBackgroundImageRetina
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // menuOptionBackgroundImageWidth
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // menuOptionIconImage
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // menuTitle
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // parentId
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // remoteId
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // streamNoContentText
            cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0, // userFollowEnabled
            cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0, // webTransportControlsEnabled
            cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0, // webviewTransportHomeEnabled
            cursor.isNull(offset + 36) ? null : cursor.getShort(offset + 36) != 0, // webviewTransportBackEnabled
            cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0, // webviewTransportForwardEnabled
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // webviewTransportBackBehaviour
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // componentData
            cursor.getLong(offset + 40) // campaignPackageId
        );
        // Returns a fresh object. Reusing an instance is the job of the three-argument readEntity
        // overload below.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AvailablePage entity, int offset) {
        // Overwrites every field of an existing instance from the row, including setting fields to
        // null where the column is NULL, so nothing from the entity's previous state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCellBackgroundColorString(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLayout(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMenuOption(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPageKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPageType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSectionPagePk(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Same mapping as the constructor path: NULL gives null, 0 gives false, any other value
        // gives true.
        entity.setShowsAddContentButton(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setShowsToggleBar(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        // No isNull guard, matching the NOT NULL column. Cursor.getInt returns 0 for a NULL value
        // on a standard SQLite cursor.
        entity.setSortOrder(cursor.getInt(offset + 10));
        entity.setTextColorString(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPageSlug(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setClientCode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCampaignToken(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setComponentType(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFollowButtonEnabled(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setGalleryCellInfo(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setLayoutTarget(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMediaFilter(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMediaTickerEnabled(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setMenuLayout(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setMenuOptionBackgroundImage(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setMenuOptionBackgroundImageHeight(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setMenuOptionBackgroundImageRetina(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setMenuOptionBackgroundImageWidth(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setMenuOptionIconImage(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setMenuTitle(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setParentId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setRemoteId(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setStreamNoContentText(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setUserFollowEnabled(cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0);
        entity.setWebTransportControlsEnabled(cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0);
        entity.setWebviewTransportHomeEnabled(cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0);
        entity.setWebviewTransportBackEnabled(cursor.isNull(offset + 36) ? null : cursor.getShort(offset + 36) != 0);
        entity.setWebviewTransportForwardEnabled(cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0);
        entity.setWebviewTransportBackBehaviour(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setComponentData(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        // The final column, 40, and also a NOT NULL column read without a null check.
        entity.setCampaignPackageId(cursor.getLong(offset + 40));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AvailablePage entity, long rowId) {
        // Called after an insert. The entity takes the SQLite rowid as its id, because _id is an
        // INTEGER PRIMARY KEY alias for the rowid. For example, inserting a page with a null id
        // into a table whose highest rowid is 7 usually yields 8 here.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AvailablePage entity) {
        // A null entity yields a null key instead of throwing, and hasKey relies on that.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean hasKey(AvailablePage entity) {
        // An entity whose id is still null counts as unsaved, which is how insert-or-replace style
        // callers tell new pages from stored ones.
        return getKey(entity) != null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements and refresh existing rows for this
        // entity.
        return true;
    }



    @Override
    protected void bindValues(DatabaseStatement stmt, AvailablePage entity) {
        Log.e("AVAILABLE_PAGE", "AVAILABLE_PAGE jjj bindValues");
        // The generic statement is unwrapped and passed to the SQLiteStatement overload, so the
        // wrapper's raw statement must be an android SQLiteStatement or the cast throws
        // ClassCastException.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    /** Internal query to resolve the "availablePages" to-many relationship of CampaignPackage. */
    public List<AvailablePage> _queryCampaignPackage_AvilablePages(long campaignPackageId) {
        // Locking on the DAO guarantees that the shared query is built only once, even when
        // several threads make their first lookup at the same time.
        synchronized (this) {
            if (campaignPackage_AvilablePagesQuery == null) {
                QueryBuilder<AvailablePage> queryBuilder = queryBuilder();
                // eq(null) only creates a parameter slot, because the WHERE value is supplied per
                // call through setParameter(0, ...). The query itself is built with no real value.
                queryBuilder.where(Properties.CampaignPackageId.eq(null));
                // Raw ordering, so the column name is not checked against Properties. Pages come
                // back in ascending SORT_ORDER, for example 1, 2, 5.
                queryBuilder.orderRaw("SORT_ORDER ASC");
                campaignPackage_AvilablePagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter
        // below cannot race with another thread's lookup.
        Query<AvailablePage> query = campaignPackage_AvilablePagesQuery.forCurrentThread();
        // Index 0 is the single placeholder created by the eq condition above. The long id is
        // bound there for this call only.
        query.setParameter(0, campaignPackageId);
        // Runs the query and materialises every matching page. A package with no pages gives an
        // empty list, not null.
        return query.list();
    }

    /**
     * Cached deep SELECT prefix, built lazily by getSelectDeep and then reused for the DAO's
     * lifetime.
     */
    private String selectDeep;
    
    /**
     * Builds the column list with this table's columns aliased T first and the campaign package's
     * columns aliased T0 after them. loadCurrentDeep depends on that layout. The trailing space
     * lets callers append a WHERE clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Uses the session to reach the campaign package DAO, so this line requires the
            // two-argument constructor.
            SqlUtils.appendColumns(builder, "T0", daoSession.getCampaignPackageDao().getAllColumns());
            builder.append(" FROM AVAILABLE_PAGE T");
            // A LEFT JOIN keeps pages whose CAMPAIGN_PACKAGE_ID matches no package row; their T0
            // columns then come back as NULL.
            builder.append(" LEFT JOIN CAMPAIGN_PACKAGE T0 ON T.'CAMPAIGN_PACKAGE_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected AvailablePage loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this table's columns starting at cursor position 0. The lock flag tells greenDAO
        // whether it must lock the identity scope itself.
        AvailablePage entity = loadCurrent(cursor, 0, lock);
        // The package columns start right after this table's own columns. With 41 properties, that
        // is cursor index 41, the first T0 column.
        int offset = getAllColumns().length;

        // Reads the joined CAMPAIGN_PACKAGE columns through the other DAO so that its identity
        // scope and entity mapping are used.
        CampaignPackage campaignPackage = loadCurrentOther(daoSession.getCampaignPackageDao(), cursor, offset);
         // The page's package is set only when the join produced one. Otherwise the entity keeps
         // whatever package reference it already had.
         if(campaignPackage != null) {
            entity.setCampaignPackage(campaignPackage);
        }

        return entity;    
    }

    public AvailablePage loadDeep(Long key) {
        // Fails fast unless the table has exactly one primary-key column, since the key is bound
        // as a single argument below.
        assertSinglePk();
        // A null key short-circuits to null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a placeholder for each primary-key column under alias T.
        // The alias matters because the joined package table has its own _id.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a text argument. SQLite's type affinity still matches it against
        // the INTEGER _id column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row means no page with that id, and the caller gets null.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock=true because no outer identity-scope lock is held for this single read.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // uniqueness exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new AvailablePage objects. */
    public List<AvailablePage> loadAllDeepFromCursor(Cursor cursor) {
        // The row count sizes the result list and the identity-scope reservation before any row is
        // read.
        int count = cursor.getCount();
        List<AvailablePage> list = new ArrayList<AvailablePage>(count);
        
        // An empty cursor skips the whole block, so no lock is taken and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            // The identity scope is null when entity caching is disabled, so both the locking and
            // the reservation are conditional.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes lock=false because the scope lock taken above already covers the
                    // whole loop. Each row goes through the same offset-0 and offset-41 split as
                    // loadDeep.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even if reading a row throws, so the identity scope never stays locked
                // after a failure.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // The cursor is left open. Closing it is the caller's job, which is the difference from
        // loadDeepAllAndCloseCursor.
        return list;
    }
    
    protected List<AvailablePage> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // Delegates the reading, and the finally block below guarantees the cursor is released
            // even when mapping a row throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<AvailablePage> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the deep SELECT's trailing space. It must
        // therefore start with its own keyword, for example "WHERE T.PAGE_TYPE=?", and qualify
        // columns as T. or T0. so they are not ambiguous between the joined tables.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // Reads every row with its package attached and closes the cursor. No matches gives an
        // empty list.
        return loadDeepAllAndCloseCursor(cursor);
    }
    
}
