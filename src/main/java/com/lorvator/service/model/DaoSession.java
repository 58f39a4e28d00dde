/*
 * Builds one database session that owns a separate configuration and data-access object for each
 * stored entity type, and hands those objects out to the rest of the app. The constructor runs in
 * a fixed order: it copies each shared configuration and gives the copy an identity cache of the
 * requested kind, then builds each data-access object from its copy, then registers each object
 * under its entity class with the base session. Entities attached to this session call its getters
 * to resolve their relations and to run their own delete, update and refresh. clear() empties the
 * identity caches without touching stored rows.
 */
package com.lorvator.service.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configuration copies, one per entity type; each carries the identity cache that
     * the matching data-access object reads and writes, and clear() empties these caches.
     */
    private final DaoConfig campaignPackageDaoConfig;
    private final DaoConfig articlePackageDaoConfig;
    private final DaoConfig availablePageDaoConfig;
    private final DaoConfig campaignLinkDaoConfig;
    private final DaoConfig campaignAuthDaoConfig;
    private final DaoConfig themeSettingDaoConfig;
    private final DaoConfig articleAttachmentDaoConfig;
    private final DaoConfig articleActionDaoConfig;
    private final DaoConfig picturePostDaoConfig;
    private final DaoConfig myScheduleDaoConfig;
    private final DaoConfig productDaoConfig;
    private final DaoConfig productPriceDaoConfig;
    private final DaoConfig userProfileDefinitionDaoConfig;
    private final DaoConfig networkUserDaoConfig;
    private final DaoConfig userFieldValueDaoConfig;
    private final DaoConfig streamMessageDaoConfig;
    private final DaoConfig bootstrapActionDaoConfig;
    private final DaoConfig suggestionSearchDaoConfig;
    private final DaoConfig assetTemplatesDaoConfig;

    /**
     * One data-access object per entity type, built once in the constructor; every getter call
     * returns the same instance for the life of the session.
     */
    private final CampaignPackageDao campaignPackageDao;
    private final ArticlePackageDao articlePackageDao;
    private final AvailablePageDao availablePageDao;
    private final CampaignLinkDao campaignLinkDao;
    private final CampaignAuthDao campaignAuthDao;
    private final ThemeSettingDao themeSettingDao;
    private final ArticleAttachmentDao articleAttachmentDao;
    private final ArticleActionDao articleActionDao;
    private final PicturePostDao picturePostDao;
    private final MyScheduleDao myScheduleDao;
    private final ProductDao productDao;
    private final ProductPriceDao productPriceDao;
    private final UserProfileDefinitionDao userProfileDefinitionDao;
    private final NetworkUserDao networkUserDao;
    private final UserFieldValueDao userFieldValueDao;
    private final StreamMessageDao streamMessageDao;
    private final BootstrapActionDao bootstrapActionDao;
    private final SuggestionSearchDao suggestionSearchDao;
    private final AssetTemplatesDao assetTemplatesDao;

    /**
     * The map must hold an entry for every data-access class used below, because a missing key
     * gives null and the following clone() call then throws NullPointerException. The same
     * identity cache type is applied to every entity type.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database handle, which the data-access objects built below
        // use for their queries.
        super(db);

        // The shared configuration is cloned so that the identity cache created on the next line
        // belongs to this session only, and the map entry stays unchanged for any other session
        // built from the same map.
        campaignPackageDaoConfig = daoConfigMap.get(CampaignPackageDao.class).clone();
        // Gives the copy an identity cache of the requested type; this has to happen before the
        // data-access object is built from the copy.
        campaignPackageDaoConfig.initIdentityScope(type);

        articlePackageDaoConfig = daoConfigMap.get(ArticlePackageDao.class).clone();
        articlePackageDaoConfig.initIdentityScope(type);

        availablePageDaoConfig = daoConfigMap.get(AvailablePageDao.class).clone();
        availablePageDaoConfig.initIdentityScope(type);

        campaignLinkDaoConfig = daoConfigMap.get(CampaignLinkDao.class).clone();
        campaignLinkDaoConfig.initIdentityScope(type);

        campaignAuthDaoConfig = daoConfigMap.get(CampaignAuthDao.class).clone();
        campaignAuthDaoConfig.initIdentityScope(type);

        themeSettingDaoConfig = daoConfigMap.get(ThemeSettingDao.class).clone();
        themeSettingDaoConfig.initIdentityScope(type);

        articleAttachmentDaoConfig = daoConfigMap.get(ArticleAttachmentDao.class).clone();
        articleAttachmentDaoConfig.initIdentityScope(type);

        articleActionDaoConfig = daoConfigMap.get(ArticleActionDao.class).clone();
        articleActionDaoConfig.initIdentityScope(type);

        picturePostDaoConfig = daoConfigMap.get(PicturePostDao.class).clone();
        picturePostDaoConfig.initIdentityScope(type);

        myScheduleDaoConfig = daoConfigMap.get(MyScheduleDao.class).clone();
        myScheduleDaoConfig.initIdentityScope(type);

        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        productPriceDaoConfig = daoConfigMap.get(ProductPriceDao.class).clone();
        productPriceDaoConfig.initIdentityScope(type);

        userProfileDefinitionDaoConfig = daoConfigMap.get(UserProfileDefinitionDao.class).clone();
        userProfileDefinitionDaoConfig.initIdentityScope(type);

        networkUserDaoConfig = daoConfigMap.get(NetworkUserDao.class).clone();
        networkUserDaoConfig.initIdentityScope(type);

        userFieldValueDaoConfig = daoConfigMap.get(UserFieldValueDao.class).clone();
        userFieldValueDaoConfig.initIdentityScope(type);

        streamMessageDaoConfig = daoConfigMap.get(StreamMessageDao.class).clone();
        streamMessageDaoConfig.initIdentityScope(type);

        bootstrapActionDaoConfig = daoConfigMap.get(BootstrapActionDao.class).clone();
        bootstrapActionDaoConfig.initIdentityScope(type);

        suggestionSearchDaoConfig = daoConfigMap.get(SuggestionSearchDao.class).clone();
        suggestionSearchDaoConfig.initIdentityScope(type);

        assetTemplatesDaoConfig = daoConfigMap.get(AssetTemplatesDao.class).clone();
        assetTemplatesDaoConfig.initIdentityScope(type);

        // Data-access objects are created only after every configuration has its identity cache,
        // since each object is built from its finished configuration. Passing this session lets an
        // object attach the session to the entities it hands back, which is how entities such as
        // MySchedule later resolve their relations.
        campaignPackageDao = new CampaignPackageDao(campaignPackageDaoConfig, this);
        articlePackageDao = new ArticlePackageDao(articlePackageDaoConfig, this);
        availablePageDao = new AvailablePageDao(availablePageDaoConfig, this);
        campaignLinkDao = new CampaignLinkDao(campaignLinkDaoConfig, this);
        campaignAuthDao = new CampaignAuthDao(campaignAuthDaoConfig, this);
        themeSettingDao = new ThemeSettingDao(themeSettingDaoConfig, this);
        articleAttachmentDao = new ArticleAttachmentDao(articleAttachmentDaoConfig, this);
        articleActionDao = new ArticleActionDao(articleActionDaoConfig, this);
        picturePostDao = new PicturePostDao(picturePostDaoConfig, this);
        myScheduleDao = new MyScheduleDao(myScheduleDaoConfig, this);
        productDao = new ProductDao(productDaoConfig, this);
        productPriceDao = new ProductPriceDao(productPriceDaoConfig, this);
        userProfileDefinitionDao = new UserProfileDefinitionDao(userProfileDefinitionDaoConfig, this);
        networkUserDao = new NetworkUserDao(networkUserDaoConfig, this);
        userFieldValueDao = new UserFieldValueDao(userFieldValueDaoConfig, this);
        streamMessageDao = new StreamMessageDao(streamMessageDaoConfig, this);
        bootstrapActionDao = new BootstrapActionDao(bootstrapActionDaoConfig, this);
        suggestionSearchDao = new SuggestionSearchDao(suggestionSearchDaoConfig, this);
        assetTemplatesDao = new AssetTemplatesDao(assetTemplatesDaoConfig, this);

        // Registration maps each entity class to its data-access object so the base session's
        // generic entity methods can find the right one; it must follow construction, or the
        // fields passed here would still be null.
        registerDao(CampaignPackage.class, campaignPackageDao);
        registerDao(ArticlePackage.class, articlePackageDao);
        registerDao(AvailablePage.class, availablePageDao);
        registerDao(CampaignLink.class, campaignLinkDao);
        registerDao(CampaignAuth.class, campaignAuthDao);
        registerDao(ThemeSetting.class, themeSettingDao);
        registerDao(ArticleAttachment.class, articleAttachmentDao);
        registerDao(ArticleAction.class, articleActionDao);
        registerDao(PicturePost.class, picturePostDao);
        registerDao(MySchedule.class, myScheduleDao);
        registerDao(Product.class, productDao);
        registerDao(ProductPrice.class, productPriceDao);
        registerDao(UserProfileDefinition.class, userProfileDefinitionDao);
        registerDao(NetworkUser.class, networkUserDao);
        registerDao(UserFieldValue.class, userFieldValueDao);
        registerDao(StreamMessage.class, streamMessageDao);
        registerDao(BootstrapAction.class, bootstrapActionDao);
        registerDao(PicturePost.class, picturePostDao);
        registerDao(SuggestionSearch.class, suggestionSearchDao);
        registerDao(AssetTemplates.class, assetTemplatesDao);
    }
    
    /**
     * Empties every identity cache, so later loads read rows from the database again instead of
     * returning cached objects. Stored rows are not changed, and entity objects that callers
     * already hold keep their current field values.
     */
    public void clear() {
        campaignPackageDaoConfig.getIdentityScope().clear();
        articlePackageDaoConfig.getIdentityScope().clear();
        availablePageDaoConfig.getIdentityScope().clear();
        campaignLinkDaoConfig.getIdentityScope().clear();
        campaignAuthDaoConfig.getIdentityScope().clear();
        themeSettingDaoConfig.getIdentityScope().clear();
        articleAttachmentDaoConfig.getIdentityScope().clear();
        articleActionDaoConfig.getIdentityScope().clear();
        picturePostDaoConfig.getIdentityScope().clear();
        myScheduleDaoConfig.getIdentityScope().clear();
        productDaoConfig.getIdentityScope().clear();
        productPriceDaoConfig.getIdentityScope().clear();
        userProfileDefinitionDaoConfig.getIdentityScope().clear();
        networkUserDaoConfig.getIdentityScope().clear();
        userFieldValueDaoConfig.getIdentityScope().clear();
        streamMessageDaoConfig.getIdentityScope().clear();
        bootstrapActionDaoConfig.getIdentityScope().clear();
        picturePostDaoConfig.getIdentityScope().clear();
        suggestionSearchDaoConfig.getIdentityScope().clear();
        assetTemplatesDaoConfig.getIdentityScope().clear();
    }

    /**
     * Plain getters returning the objects built in the constructor; entities call them from
     * __setDaoSession and when resolving relations.
     */
    public CampaignPackageDao getCampaignPackageDao() {
        return campaignPackageDao;
    }

    public ArticlePackageDao getArticlePackageDao() {
        return articlePackageDao;
    }

    public AvailablePageDao getAvailablePageDao() {
        return availablePageDao;
    }

    public CampaignLinkDao getCampaignLinkDao() {
        return campaignLinkDao;
    }

    public CampaignAuthDao getCampaignAuthDao() {
        return campaignAuthDao;
    }

    public ThemeSettingDao getThemeSettingDao() {
        return themeSettingDao;
    }

    public ArticleAttachmentDao getArticleAttachmentDao() {
        return articleAttachmentDao;
    }

    public ArticleActionDao getArticleActionDao() {
        return articleActionDao;
    }

    public MyScheduleDao getMyScheduleDao() {
        return myScheduleDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public ProductPriceDao getProductPriceDao() {
        return productPriceDao;
    }

    public UserProfileDefinitionDao getUserProfileDefinitionDao() {
        return userProfileDefinitionDao;
    }

    public NetworkUserDao getNetworkUserDao() {
        return networkUserDao;
    }

    public UserFieldValueDao getUserFieldValueDao() {
        return userFieldValueDao;
    }

    public StreamMessageDao getStreamMessageDao() {
        return streamMessageDao;
    }

    public BootstrapActionDao getBootstrapActionDao() {
        return bootstrapActionDao;
    }

    public PicturePostDao getPicturePostDao() {
        return picturePostDao;
    }

    public SuggestionSearchDao getSuggestionSearchDao() {
        return suggestionSearchDao;
    }

    public AssetTemplatesDao getAssetTemplatesDao() {
        return assetTemplatesDao;
    }

}
