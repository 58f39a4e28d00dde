/*
 * Stores ArticlePackage objects in the ARTICLE_PACKAGE table through greenDAO's AbstractDao, keyed
 * by a Long row id across forty-two columns. Writing goes through bindValues, which copies each
 * field into a prepared statement at index ordinal plus one. Reading goes through readKey and the
 * two readEntity methods, which take the same columns back by cursor offset. CAMPAIGN_PACKAGE_ID
 * is the only column declared NOT NULL, and it is also the filter of the cached to-many query.
 * loadDeep builds on load and additionally calls the loaded entity's campaign package getter and,
 * when a schedule id is set, its schedule getter.
 */
package com.lorvator.service.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ARTICLE_PACKAGE".
 */
public class ArticlePackageDao extends AbstractDao<ArticlePackage, Long> {

    /**
     * createTable and dropTable repeat this name as a quoted literal, so all three must agree.
     */
    public static final String TABLENAME = "ARTICLE_PACKAGE";

    /**
     * Properties of entity ArticlePackage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the single primary-key property; a null Long id is how getKey and hasKey
         * recognise an entity that has not been inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Target = new Property(1, String.class, "target", false, "TARGET");
        /**
         * Integer properties such as this one sit in INTEGER columns: they are written with
         * bindLong after widening and read back with getInt, so values outside the int range would
         * not survive a round trip.
         */
        public final static Property CommentsCount = new Property(2, Integer.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property LikesCount = new Property(3, Integer.class, "likesCount", false, "LIKES_COUNT");
        public final static Property RemotePrimaryKey = new Property(4, String.class, "remotePrimaryKey", false, "REMOTE_PRIMARY_KEY");
        /**
         * The only primitive property, so it has no null state; it is stored in the NOT NULL
         * column and is what _queryCampaignPackage_Media matches against.
         */
        public final static Property CampaignPackageId = new Property(5, long.class, "campaignPackageId", false, "CAMPAIGN_PACKAGE_ID");
        /**
         * A nullable Long, unlike CampaignPackageId; loadDeep checks it for null before calling
         * the schedule getter.
         */
        public final static Property MyScheduleId = new Property(6, Long.class, "myScheduleId", false, "MY_SCHEDULE_ID");
        public final static Property MetaAvatarUrl = new Property(7, String.class, "metaAvatarUrl", false, "META_AVATAR_URL");
        public final static Property MetaName = new Property(8, String.class, "metaName", false, "META_NAME");
        public final static Property MetaOriginIconUrl = new Property(9, String.class, "metaOriginIconUrl", false, "META_ORIGIN_ICON_URL");
        /**
         * A Date kept as epoch milliseconds in an INTEGER column, the same encoding LastUpdated
         * uses.
         */
        public final static Property MetaTimePosted = new Property(10, java.util.Date.class, "metaTimePosted", false, "META_TIME_POSTED");
        public final static Property PostText = new Property(11, String.class, "postText", false, "POST_TEXT");
        public final static Property PostRemotePrimaryKey = new Property(12, String.class, "postRemotePrimaryKey", false, "POST_REMOTE_PRIMARY_KEY");
        public final static Property PostPicture = new Property(13, String.class, "postPicture", false, "POST_PICTURE");
        public final static Property PostPicturePortrait = new Property(14, String.class, "postPicturePortrait", false, "POST_PICTURE_PORTRAIT");
        public final static Property PostPictureWidth = new Property(15, Integer.class, "postPictureWidth", false, "POST_PICTURE_WIDTH");
        public final static Property PostPictureHeight = new Property(16, Integer.class, "postPictureHeight", false, "POST_PICTURE_HEIGHT");
        public final static Property PostSubText = new Property(17, String.class, "postSubText", false, "POST_SUB_TEXT");
        public final static Property PostTextFull = new Property(18, String.class, "postTextFull", false, "POST_TEXT_FULL");
        public final static Property PostLinkDescription = new Property(19, String.class, "postLinkDescription", false, "POST_LINK_DESCRIPTION");
        public final static Property PostLink = new Property(20, String.class, "postLink", false, "POST_LINK");
        public final static Property PostLinkValue = new Property(21, String.class, "postLinkValue", false, "POST_LINK_VALUE");
        public final static Property PostLinkType = new Property(22, String.class, "postLinkType", false, "POST_LINK_TYPE");
        public final static Property PostLinkText = new Property(23, String.class, "postLinkText", false, "POST_LINK_TEXT");
        public final static Property PostTextLink = new Property(24, String.class, "postTextLink", false, "POST_TEXT_LINK");
        public final static Property PostVideoLink = new Property(25, String.class, "postVideoLink", false, "POST_VIDEO_LINK");
        public final static Property MediaData = new Property(26, String.class, "mediaData", false, "MEDIA_DATA");
        public final static Property LayoutTarget = new Property(27, String.class, "layoutTarget", false, "LAYOUT_TARGET");
        public final static Property MediaTag = new Property(28, String.class, "mediaTag", false, "MEDIA_TAG");
        public final static Property InfoSubType = new Property(29, String.class, "infoSubType", false, "INFO_SUB_TYPE");
        public final static Property InfoType = new Property(30, String.class, "infoType", false, "INFO_TYPE");
        public final static Property InfoOriginIconUrl = new Property(31, String.class, "infoOriginIconUrl", false, "INFO_ORIGIN_ICON_URL");
        public final static Property InfoOriginName = new Property(32, String.class, "infoOriginName", false, "INFO_ORIGIN_NAME");
        public final static Property InfoOverrideType = new Property(33, String.class, "infoOverrideType", false, "INFO_OVERRIDE_TYPE");
        public final static Property LastUpdated = new Property(34, java.util.Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property LocalStatus = new Property(35, String.class, "localStatus", false, "LOCAL_STATUS");
        /**
         * A nullable Long, bound with bindLong and read with getLong, so it keeps the full 64-bit
         * range.
         */
        public final static Property SortOrder = new Property(36, Long.class, "sortOrder", false, "SORT_ORDER");
        public final static Property DeepLinkUrl = new Property(37, String.class, "deepLinkUrl", false, "DEEP_LINK_URL");
        /**
         * Its property name contains an underscore and its column is CAMPAIGN_ID; it is a separate
         * text value from the numeric CampaignPackageId above.
         */
        public final static Property Campaign_id = new Property(38, String.class, "campaign_id", false, "CAMPAIGN_ID");
        public final static Property ShareMode = new Property(39, String.class, "shareMode", false, "SHARE_MODE");
        public final static Property BelongToPageId = new Property(40, String.class, "belongToPageId", false, "BELONG_TO_PAGE_ID");
        public final static Property Contributor = new Property(41, String.class, "contributor", false, "CONTRIBUTOR");
    };

    /**
     * Remains null when the one-argument constructor builds this DAO, and attachEntity hands this
     * value to each attached entity either way.
     */
    private DaoSession daoSession;

    /**
     * Created lazily by _queryCampaignPackage_Media under this DAO's monitor, then shared by every
     * later call.
     */
    private Query<ArticlePackage> campaignPackage_MediaQuery;

    /**
     * Leaves daoSession null, so entities attached through a DAO built this way receive a null
     * session.
     */
    public ArticlePackageDao(DaoConfig config) {
        super(config);
    }

    public ArticlePackageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Chooses between a statement that does nothing when the table already exists and one that
        // makes execSQL throw in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, since bindValues and both
        // readEntity methods address columns by position; CAMPAIGN_PACKAGE_ID sits at position 5,
        // between nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE_PACKAGE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'TARGET' TEXT," + // 1: target
                "'COMMENTS_COUNT' INTEGER," + // 2: commentsCount
                "'LIKES_COUNT' INTEGER," + // 3: likesCount
                "'REMOTE_PRIMARY_KEY' TEXT," + // 4: remotePrimaryKey
                "'CAMPAIGN_PACKAGE_ID' INTEGER NOT NULL," + // 5: campaignPackageId
                "'MY_SCHEDULE_ID' INTEGER," + // 6: myScheduleId
                "'META_AVATAR_URL' TEXT," + // 7: metaAvatarUrl
                "'META_NAME' TEXT," + // 8: metaName
                "'META_ORIGIN_ICON_URL' TEXT," + // 9: metaOriginIconUrl
                "'META_TIME_POSTED' INTEGER," + // 10: metaTimePosted
                "'POST_TEXT' TEXT," + // 11: postText
                "'POST_REMOTE_PRIMARY_KEY' TEXT," + // 12: postRemotePrimaryKey
                "'POST_PICTURE' TEXT," + // 13: postPicture
                "'POST_PICTURE_PORTRAIT' TEXT," + // 14: postPicturePortrait
                "'POST_PICTURE_WIDTH' INTEGER," + // 15: postPictureWidth
                "'POST_PICTURE_HEIGHT' INTEGER," + // 16: postPictureHeight
                "'POST_SUB_TEXT' TEXT," + // 17: postSubText
                "'POST_TEXT_FULL' TEXT," + // 18: postTextFull
                "'POST_LINK_DESCRIPTION' TEXT," + // 19: postLinkDescription
                "'POST_LINK' TEXT," + // 20: postLink
                "'POST_LINK_VALUE' TEXT," + // 21: postLinkValue
                "'POST_LINK_TYPE' TEXT," + // 22: postLinkType
                "'POST_LINK_TEXT' TEXT," + // 23: postLinkText
                "'POST_TEXT_LINK' TEXT," + // 24: postTextLink
                "'POST_VIDEO_LINK' TEXT," + // 25: postVideoLink
                "'MEDIA_DATA' TEXT," + // 26: mediaData
                "'LAYOUT_TARGET' TEXT," + // 27: layoutTarget
                "'MEDIA_TAG' TEXT," + // 28: mediaTag
                "'INFO_SUB_TYPE' TEXT," + // 29: infoSubType
                "'INFO_TYPE' TEXT," + // 30: infoType
                "'INFO_ORIGIN_ICON_URL' TEXT," + // 31: infoOriginIconUrl
                "'INFO_ORIGIN_NAME' TEXT," + // 32: infoOriginName
                "'INFO_OVERRIDE_TYPE' TEXT," + // 33: infoOverrideType
                "'LAST_UPDATED' INTEGER," + // 34: lastUpdated
                "'LOCAL_STATUS' TEXT," + // 35: localStatus
                "'SORT_ORDER' INTEGER," + // 36: sortOrder
                "'DEEP_LINK_URL' TEXT," + // 37: deepLinkUrl
                "'CAMPAIGN_ID' TEXT," + // 38: campaign_id
                "'SHARE_MODE' TEXT," + // 39: shareMode
                "'BELONG_TO_PAGE_ID' TEXT," + // 40: belongToPageId
                "'CONTRIBUTOR' TEXT );"); // 41: contributor
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false and the table is absent, execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE_PACKAGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ArticlePackage entity) {
        // Null fields are skipped rather than bound, so this clearing is what turns their slots
        // into NULL on a reused statement instead of leaving the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unbound id lets SQLite choose the rowid on insert, and updateKeyAfterInsert copies
        // that value back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(2, target);
        }
        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            // An Integer of 12 is bound here as the long 12 at index 3, one above its ordinal of
            // 2, and comes back through getInt as 12.
            stmt.bindLong(3, commentsCount);
        }
        Integer likesCount = entity.getLikesCount();
        if (likesCount != null) {
            stmt.bindLong(4, likesCount);
        }
        String remotePrimaryKey = entity.getRemotePrimaryKey();
        if (remotePrimaryKey != null) {
            stmt.bindString(5, remotePrimaryKey);
        }
        // Bound with no null check because the getter yields a primitive long; index 6 is ordinal
        // 5 plus one, and it satisfies the NOT NULL constraint.
        stmt.bindLong(6, entity.getCampaignPackageId());
        Long myScheduleId = entity.getMyScheduleId();
        if (myScheduleId != null) {
            // Skipped when null, which leaves MY_SCHEDULE_ID NULL; readEntity maps that NULL back
            // to a null Long, not 0.
            stmt.bindLong(7, myScheduleId);
        }
        String metaAvatarUrl = entity.getMetaAvatarUrl();
        if (metaAvatarUrl != null) {
            stmt.bindString(8, metaAvatarUrl);
        }
        String metaName = entity.getMetaName();
        if (metaName != null) {
            stmt.bindString(9, metaName);
        }
        String metaOriginIconUrl = entity.getMetaOriginIconUrl();
        if (metaOriginIconUrl != null) {
            stmt.bindString(10, metaOriginIconUrl);
        }
        java.util.Date metaTimePosted = entity.getMetaTimePosted();
        if (metaTimePosted != null) {
            // Converts the Date to milliseconds; a Date at the epoch plus 1000 ms is stored as
            // 1000.
            stmt.bindLong(11, metaTimePosted.getTime());
        }
        String postText = entity.getPostText();
        if (postText != null) {
            stmt.bindString(12, postText);
        }
        String postRemotePrimaryKey = entity.getPostRemotePrimaryKey();
        if (postRemotePrimaryKey != null) {
            stmt.bindString(13, postRemotePrimaryKey);
        }
        String postPicture = entity.getPostPicture();
        if (postPicture != null) {
            stmt.bindString(14, postPicture);
        }
        String postPicturePortrait = entity.getPostPicturePortrait();
        if (postPicturePortrait != null) {
            stmt.bindString(15, postPicturePortrait);
        }
        Integer postPictureWidth = entity.getPostPictureWidth();
        if (postPictureWidth != null) {
            // Width and height are bound independently, so a row can hold one dimension while the
            // other stays NULL.
            stmt.bindLong(16, postPictureWidth);
        }
        Integer postPictureHeight = entity.getPostPictureHeight();
        if (postPictureHeight != null) {
            stmt.bindLong(17, postPictureHeight);
        }
        String postSubText = entity.getPostSubText();
        if (postSubText != null) {
            stmt.bindString(18, postSubText);
        }
        String postTextFull = entity.getPostTextFull();
        if (postTextFull != null) {
            stmt.bindString(19, postTextFull);
        }
        String postLinkDescription = entity.getPostLinkDescription();
        if (postLinkDescription != null) {
            stmt.bindString(20, postLinkDescription);
        }
        String postLink = entity.getPostLink();
        if (postLink != null) {
            stmt.bindString(21, postLink);
        }
        String postLinkValue = entity.getPostLinkValue();
        if (postLinkValue != null) {
            stmt.bindString(22, postLinkValue);
        }
        String postLinkType = entity.getPostLinkType();
        if (postLinkType != null) {
            stmt.bindString(23, postLinkType);
        }
        String postLinkText = entity.getPostLinkText();
        if (postLinkText != null) {
            stmt.bindString(24, postLinkText);
        }
        String postTextLink = entity.getPostTextLink();
        if (postTextLink != null) {
            stmt.bindString(25, postTextLink);
        }
        String postVideoLink = entity.getPostVideoLink();
        if (postVideoLink != null) {
            stmt.bindString(26, postVideoLink);
        }
        String mediaData = entity.getMediaData();
        if (mediaData != null) {
            stmt.bindString(27, mediaData);
        }
        String layoutTarget = entity.getLayoutTarget();
        if (layoutTarget != null) {
            stmt.bindString(28, layoutTarget);
        }
        String mediaTag = entity.getMediaTag();
        if (mediaTag != null) {
            stmt.bindString(29, mediaTag);
        }
        String infoSubType = entity.getInfoSubType();
        if (infoSubType != null) {
            stmt.bindString(30, infoSubType);
        }
        String infoType = entity.getInfoType();
        if (infoType != null) {
            stmt.bindString(31, infoType);
        }
        String infoOriginIconUrl = entity.getInfoOriginIconUrl();
        if (infoOriginIconUrl != null) {
            stmt.bindString(32, infoOriginIconUrl);
        }
        String infoOriginName = entity.getInfoOriginName();
        if (infoOriginName != null) {
            stmt.bindString(33, infoOriginName);
        }
        String infoOverrideType = entity.getInfoOverrideType();
        if (infoOverrideType != null) {
            stmt.bindString(34, infoOverrideType);
        }
        java.util.Date lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            // Uses the same millisecond encoding as metaTimePosted, and readEntity rebuilds it
            // with new Date.
            stmt.bindLong(35, lastUpdated.getTime());
        }
        String localStatus = entity.getLocalStatus();
        if (localStatus != null) {
            stmt.bindString(36, localStatus);
        }
        Long sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            // A Long bound without narrowing, so any 64-bit sort value is kept exactly.
            stmt.bindLong(37, sortOrder);
        }
        String deepLinkUrl = entity.getDeepLinkUrl();
        if (deepLinkUrl != null) {
            stmt.bindString(38, deepLinkUrl);
        }
        String campaign_id = entity.getCampaign_id();
        if (campaign_id != null) {
            stmt.bindString(39, campaign_id);
        }
        String shareMode = entity.getShareMode();
        if (shareMode != null) {
            stmt.bindString(40, shareMode);
        }
        String belongToPageId = entity.getBelongToPageId();
        if (belongToPageId != null) {
            stmt.bindString(41, belongToPageId);
        }
        String contributor = entity.getContributor();
        if (contributor != null) {
            // Contributor has ordinal 41 and is bound at 42, the last of the forty-two parameters,
            // which must equal the column count of the statement.
            stmt.bindString(42, contributor);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ArticlePackage entity) {
        // Delegates to the SQLiteStatement overload after unwrapping; the cast throws
        // ClassCastException if the raw statement is of another type.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void attachEntity(ArticlePackage entity) {
        // Calls the superclass hook before handing the entity this DAO's session, which is null
        // when the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Looks only at the key column at offset, giving null for NULL so a missing key is not
        // confused with 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ArticlePackage readEntity(Cursor cursor, int offset) {
        // Constructs the entity from forty-two consecutive columns starting at offset, in
        // Properties order; with offset 0, contributor comes from column 41. Only
        // campaignPackageId is read without an isNull check.
        ArticlePackage entity = new ArticlePackage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // target
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // commentsCount
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // likesCount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remotePrimaryKey
            cursor.getLong(offset + 5), // campaignPackageId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // myScheduleId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // metaAvatarUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // metaName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // metaOriginIconUrl
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // metaTimePosted
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // postText
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // postRemotePrimaryKey
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // postPicture
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // postPicturePortrait
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // postPictureWidth
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // postPictureHeight
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // postSubText
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // postTextFull
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // postLinkDescription
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // postLink
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // postLinkValue
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // postLinkType
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // postLinkText
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // postTextLink
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // postVideoLink
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // mediaData
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // layoutTarget
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // mediaTag
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // infoSubType
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // infoType
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // infoOriginIconUrl
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // infoOriginName
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // infoOverrideType
            cursor.isNull(offset + 34) ? null : new java.util.Date(cursor.getLong(offset + 34)), // lastUpdated
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // localStatus
            cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36), // sortOrder
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // deepLinkUrl
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // campaign_id
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // shareMode
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // belongToPageId
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41) // contributor
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ArticlePackage entity, int offset) {
        // Overwrites every field of an existing instance from the row, so a NULL column clears
        // whatever the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTarget(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // getInt matches the Integer type of commentsCount; the isNull check keeps a NULL count
        // from turning into 0.
        entity.setCommentsCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLikesCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRemotePrimaryKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Needs no null check because the property is a primitive long and the column is NOT NULL.
        entity.setCampaignPackageId(cursor.getLong(offset + 5));
        // A NULL schedule id becomes null here, which is what makes loadDeep skip the schedule
        // getter.
        entity.setMyScheduleId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setMetaAvatarUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMetaName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMetaOriginIconUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Rebuilds the Date from the stored milliseconds, mirroring the getTime call in
        // bindValues.
        entity.setMetaTimePosted(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setPostText(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPostRemotePrimaryKey(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPostPicture(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPostPicturePortrait(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPostPictureWidth(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setPostPictureHeight(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setPostSubText(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPostTextFull(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPostLinkDescription(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPostLink(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPostLinkValue(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPostLinkType(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPostLinkText(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPostTextLink(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setPostVideoLink(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setMediaData(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setLayoutTarget(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setMediaTag(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setInfoSubType(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setInfoType(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setInfoOriginIconUrl(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setInfoOriginName(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setInfoOverrideType(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setLastUpdated(cursor.isNull(offset + 34) ? null : new java.util.Date(cursor.getLong(offset + 34)));
        entity.setLocalStatus(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setSortOrder(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
        entity.setDeepLinkUrl(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setCampaign_id(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setShareMode(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setBelongToPageId(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        // The last of the forty-two columns; the indexes here must stay aligned with createTable
        // and the Properties ordinals.
        entity.setContributor(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
     }

    @Override
    protected Long updateKeyAfterInsert(ArticlePackage entity, long rowId) {
        // Stores the rowid SQLite assigned on insert in the entity and returns it as the key, so
        // hasKey becomes true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ArticlePackage entity) {
        // Tolerates a null entity by returning a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(ArticlePackage entity) {
        // False both for a null entity and for one whose id has not been set.
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Always returns true, marking these entities as updatable for AbstractDao.
        return true;
    }

    /** Internal query to resolve a to-many relationship of CampaignPackage. */
    public List<ArticlePackage> _queryCampaignPackage_Media(Long campaignPackageId) {
        // The monitor and the null check together ensure the query is built only once, even when
        // several threads make their first call at the same time.
        synchronized (this) {
            if (campaignPackage_MediaQuery == null) {
                QueryBuilder<ArticlePackage> queryBuilder = queryBuilder();
                // The null passed to eq only reserves parameter 0, which is replaced with the
                // caller's id before each run.
                queryBuilder.where(Properties.CampaignPackageId.eq(null));
                campaignPackage_MediaQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread instance of the cached query, so concurrent
        // callers setting different ids do not interfere with each other.
        Query<ArticlePackage> query = campaignPackage_MediaQuery.forCurrentThread();
        query.setParameter(0, campaignPackageId);
        // Returns all rows whose CAMPAIGN_PACKAGE_ID equals the given id, or an empty list when
        // none match.
        return query.list();
    }

    /**
     * Loads the article with its campaign package and its schedule entry resolved; null when no
     * row has the key.
     */
    public ArticlePackage loadDeep(Long key) {
        // load returns null when no row has the key, and the branch below then does nothing.
        ArticlePackage entity = load(key);
        if (entity != null) {
            // Called with no check because campaignPackageId is a primitive and always holds a
            // value; the return value is dropped, so the call matters only for what the getter
            // does to the entity.
            entity.getCampaignPackage();
            // The schedule getter is called only when a schedule id is present; an entity whose
            // MY_SCHEDULE_ID column was NULL is returned with that getter never invoked.
            if (entity.getMyScheduleId() != null) {
                entity.getMySchedule();
            }
        }
        // Returns the same instance load produced, with the getters already called on it, or null.
        return entity;
    }

}
