/*
 * Maps one campaign package row to a greenDAO entity, loads its related records lazily through an
 * attached DaoSession, and imports a campaign sync response into the database. processJson finds
 * or creates the package by client code and copies the top-level fields. It then saves the package
 * and hands each nested section (media, child campaigns, pages, theme, profile definitions,
 * bootstrap steps, asset templates) to that entity type's own processJson, passing this package.
 * The relation getters, findInitialPage and the instance delete, update and refresh need the
 * session set by __setDaoSession first, or they throw DaoException. The static finders look up
 * packages by client code or coupon code.
 */
package com.lorvator.service.model;

import android.text.TextUtils;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.CampaignPackageSync;
import com.lorvator.client.service.task.ContentProviderStreamSync;
import com.lorvator.client.service.task.StreamSync;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The session and DAO fields are transient, so they are null after deserialization. Until
 * __setDaoSession is called again, any relation not already cached, findInitialPage, delete,
 * update and refresh all throw DaoException.
 */
public class CampaignPackage implements Serializable {

    private static final String TAG = CampaignPackage.class.getSimpleName();

	/**
	 * Primary key, used as the foreign key value by every relation query and by findInitialPage.
	 */
	private Long id;
	private String clientCode;
	private String couponCode;
	private Date updatedAt;
	private String whiteLabelId;
	private String name;
	private String token;
	private String initialPageId;
	private String provisionalToken;
	/**
	 * Raw JSON object text; getCampaignSettingValue parses it again on every call rather than
	 * caching a map.
	 */
	private String campaignSettings;
    private String campaignId;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient CampaignPackageDao myDao;

	/**
	 * Lazily loaded relation caches: null means not loaded yet or reset, and each getter fills its
	 * field on first access.
	 */
	private List<ArticlePackage> media;
	private List<AvailablePage> avilablePages;
	private List<CampaignLink> childCampaigns;
	private List<ThemeSetting> themeSettings;
    private List<BootstrapAction> bootstrapActions;
	private List<UserProfileDefinition> userProfiles;
	private List<SuggestionSearch> searchSuggestions;
    private List<AssetTemplates> assetTemplates;

	/**
	 * processJson uses this for a client code that has no stored package yet.
	 */
	public CampaignPackage() {
	}

	public CampaignPackage(Long id) {
		this.id = id;
	}

	public CampaignPackage(Long id, String clientCode, String couponCode, Date updatedAt, String whiteLabelId, String name, String token,
            String initialPageId, String provisionalToken, String campaignSettings, String campaignId) {
		this.id = id;
		this.clientCode = clientCode;
		this.couponCode = couponCode;
		this.updatedAt = updatedAt;
		this.whiteLabelId = whiteLabelId;
		this.name = name;
		this.token = token;
		this.initialPageId = initialPageId;
		this.provisionalToken = provisionalToken;
		this.campaignSettings = campaignSettings;
        this.campaignId = campaignId;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// myDao follows the session: a null session leaves the entity detached, so delete, update
		// and refresh throw.
		myDao = daoSession != null ? daoSession.getCampaignPackageDao() : null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getWhiteLabelId() {
		return whiteLabelId;
	}

	public void setWhiteLabelId(String whiteLabelId) {
		this.whiteLabelId = whiteLabelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getInitialPageId() {
		return initialPageId;
	}

	public void setInitialPageId(String initialPageId) {
		this.initialPageId = initialPageId;
	}

	public String getProvisionalToken() {
		return provisionalToken;
	}

	public void setProvisionalToken(String provisionalToken) {
		this.provisionalToken = provisionalToken;
	}

	public String getCampaignSettings() {
		return campaignSettings;
	}

	public void setCampaignSettings(String campaignSettings) {
		this.campaignSettings = campaignSettings;
	}

	public String getCampaignId() {
        return campaignId;
    }

	public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ArticlePackage> getMedia() {
		if (media == null) {
			if (daoSession == null) {
				// An unattached entity can't load relations; the check runs only while the cache
				// is empty, so an already loaded list is still returned.
				throw new DaoException("Entity is detached from DAO context");
			}
			ArticlePackageDao targetDao = daoSession.getArticlePackageDao();
			List<ArticlePackage> mediaNew = targetDao._queryCampaignPackage_Media(id);
			// The query runs outside the lock, so two threads racing on first access may both
			// query. Only the first result is stored, and every caller then gets that same list
			// instance until resetMedia. The other relation getters follow the same pattern.
			synchronized (this) {
				if (media == null) {
					media = mediaNew;
				}
			}
		}
		return media;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetMedia() {
		// Clearing under the same lock the getters use for assignment; the next get issues a fresh
		// query by id.
		media = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<AvailablePage> getAvilablePages() {
		if (avilablePages == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			AvailablePageDao targetDao = daoSession.getAvailablePageDao();
			List<AvailablePage> avilablePagesNew = targetDao._queryCampaignPackage_AvilablePages(id);
			synchronized (this) {
				if (avilablePages == null) {
					avilablePages = avilablePagesNew;
				}
			}
		}
		return avilablePages;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetAvilablePages() {
		avilablePages = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<CampaignLink> getChildCampaigns() {
		if (childCampaigns == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			CampaignLinkDao targetDao = daoSession.getCampaignLinkDao();
			List<CampaignLink> childCampaignsNew = targetDao._queryCampaignPackage_ChildCampaigns(id);
			synchronized (this) {
				if (childCampaigns == null) {
					childCampaigns = childCampaignsNew;
				}
			}
		}
		return childCampaigns;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetChildCampaigns() {
		childCampaigns = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<ThemeSetting> getThemeSettings() {
		if (themeSettings == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ThemeSettingDao targetDao = daoSession.getThemeSettingDao();
			List<ThemeSetting> themeSettingsNew = targetDao._queryCampaignPackage_ThemeSettings(id);
			synchronized (this) {
				if (themeSettings == null) {
					themeSettings = themeSettingsNew;
				}
			}
		}
		return themeSettings;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetThemeSettings() {
		themeSettings = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<UserProfileDefinition> getUserProfiles() {
		if (userProfiles == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UserProfileDefinitionDao targetDao = daoSession.getUserProfileDefinitionDao();
			List<UserProfileDefinition> userProfilesNew = targetDao._queryCampaignPackage_UserProfileDefinitions(id);
			synchronized (this) {
				if (userProfiles == null) {
					userProfiles = userProfilesNew;
				}
			}
		}
		return userProfiles;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetUserProfiles() {
		userProfiles = null;
	}

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BootstrapAction> getBootstrapActions() {
        if (bootstrapActions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BootstrapActionDao targetDao = daoSession.getBootstrapActionDao();
            List<BootstrapAction> bootstrapActionsNew = targetDao._queryCampaignPackage_BootstrapActions(id);
            synchronized (this) {
                if (bootstrapActions == null) {
                    bootstrapActions = bootstrapActionsNew;
                }
            }
        }
        return bootstrapActions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBootstrapActions() {
        bootstrapActions = null;
    }

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<SuggestionSearch> getSearchSuggestions() {
		if (searchSuggestions == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			SuggestionSearchDao targetDao = daoSession.getSuggestionSearchDao();
			List<SuggestionSearch> searchSuggestionsNew = targetDao._queryCampaignPackage_SearchSuggestions(id);
			synchronized (this) {
				if (searchSuggestions == null) {
					searchSuggestions = searchSuggestionsNew;
				}
			}
		}
		return searchSuggestions;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetSearchSuggestions() {
		searchSuggestions = null;
	}

	/**
	 * Loaded lazily like the other relations, with the same detached check and first-result-wins
	 * assignment.
	 */
	public List<AssetTemplates> getAssetTemplates() {
		if (assetTemplates == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			AssetTemplatesDao targetDao = daoSession.getAssetTemplatesDao();
			List<AssetTemplates> assetTemplatesNew = targetDao._queryCampaignPackage_AssetTemplates(id);
			synchronized (this) {
				if (assetTemplates == null) {
					assetTemplates = assetTemplatesNew;
				}
			}
		}
		return assetTemplates;
	}

	/**
	 * Forces the next getAssetTemplates call to query again.
	 */
	public synchronized void resetAssetTemplates() {
		assetTemplates = null;
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		// A detached entity is rejected before the DAO call, so no row is touched.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	/**
	 * Returns null when campaignSettings is null or empty or when the key is absent. Values come
	 * back as Gson's generic types, e.g. settings text {"max":3} yields the Double 3.0 for key
	 * "max".
	 */
	public Object getCampaignSettingValue(String keyCampaignSetting) {
		Object o = null;
		if (!TextUtils.isEmpty(campaignSettings)) {
			Gson gson = new Gson();
			Map campaignSettingsMap = gson.fromJson(campaignSettings, Map.class);

			if (campaignSettingsMap.containsKey(keyCampaignSetting)) {
				o = campaignSettingsMap.get(keyCampaignSetting);
			}

		}

		return o;

	}
    public AvailablePage findInitialPage() {
        // Unlike the relation getters, this always queries and caches nothing.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        Log.d(TAG, TAG + " jj debug findInitialPage getId " + getId() + " getInitialPageId " + getInitialPageId());
        AvailablePageDao availablePageDao = daoSession.getAvailablePageDao();
        // unique() after limit(1) returns null when no page in this package has a remote id equal
        // to initialPageId.
        AvailablePage initialAvailablePage = availablePageDao.queryBuilder()
                .where(AvailablePageDao.Properties.RemoteId.eq(getInitialPageId()),
                        AvailablePageDao.Properties.CampaignPackageId.eq(getId()))
                .limit(1)
                .unique();
        return initialAvailablePage;
    }
    public List<UserProfileDefinition> getSortedUserProfileDefinitions() {
		// Sorts the cached userProfiles list in place, so later getUserProfiles calls also return
		// this order until resetUserProfiles; a detached entity throws here via getUserProfiles.
		List<UserProfileDefinition> profileFields = getUserProfiles();
		Collections.sort(profileFields, new UserProfileDefinitionComparator());
        Log.v(TAG, TAG + " jj sorted profileFields " + profileFields);
        return profileFields;
	}

	public static CampaignPackage campaignPackageWithClientCode(DaoSession daoSession, String clientCode) {
		// A null code returns null without querying; otherwise unique() gives null when no row
		// matches and throws DaoException if more than one does.
		if (clientCode == null)
			return null;
		daoSession.getCampaignPackageDao();
		QueryBuilder<CampaignPackage> qb = daoSession.getCampaignPackageDao().queryBuilder();
		qb.where(CampaignPackageDao.Properties.ClientCode.eq(clientCode));
		return qb.unique();
	}

	/**
	 * Reads keys from the parsed response map, with nested objects as maps and arrays as lists of
	 * maps. The package row is written before any child section, and the user section updates the
	 * application's current user rather than this entity.
	 */
	public static void processJson(DaoSession daoSession, Map<String, Object> json, CampaignPackageSync request) {
		CampaignPackageDao resourceDao = daoSession.getCampaignPackageDao();

		// Find-or-create keyed by the request's client code, so repeated syncs update one row
		// instead of adding more.
		CampaignPackage campaignPackage = CampaignPackage.campaignPackageWithClientCode(daoSession, request.getClientCode());
		if (campaignPackage == null) {
			campaignPackage = new CampaignPackage();
			campaignPackage.setClientCode(request.getClientCode());
		}

		// Overwritten only when the key is present; an absent key keeps the stored value.
		if (json.containsKey("provisionalToken")) {
			campaignPackage.setProvisionalToken((String) json.get("provisionalToken"));
		}

		if (json.containsKey("campaign")) {
			Map<String, Object> stream = (Map) json.get("campaign");
			// Each of these is set even when its key is missing, which writes null; only
			// campaignSettings keeps its old value when absent.
			campaignPackage.setName((String) stream.get("name"));
			campaignPackage.setToken((String) stream.get("token"));
			campaignPackage.setCouponCode((String) stream.get("coupon"));
			campaignPackage.setInitialPageId((String) stream.get("initialPageId"));
            campaignPackage.setCampaignId((String) stream.get("id"));
			if (stream.containsKey("campaignSettings")) {
				campaignPackage.setCampaignSettings((String) stream.get("campaignSettings"));
			}
		}

		if (json.containsKey("serverTime")) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// serverTime must be a Double here. The stored offset is local time minus server time,
			// e.g. local 1,000,500 ms and server 1,000,000 ms store 500.
			Long jsonTime = (long) ((Double) json.get("serverTime")).doubleValue();
			Long result = cal.getTimeInMillis() - jsonTime;
			LorvatorApplication.getInstance().setServerTimeOffset(result);
		}

		// Saved before any child import, so the row exists, and a new package has its key, when
		// the child processors receive campaignPackage.
		resourceDao.insertOrReplace(campaignPackage);

		if (json.containsKey("media")) {
			// Stream requests pass their media filter, and content-provider requests also pass
			// their page; every other request goes through the cache-partition grouping below.
			if (request instanceof StreamSync) {
				StreamSync streamSync = (StreamSync) request;
				if (streamSync instanceof ContentProviderStreamSync) {
					ContentProviderStreamSync streamSyncTask = (ContentProviderStreamSync) streamSync;
					ArticlePackage.processJson(daoSession, (ArrayList<Map<String, Object>>) json.get("media"), campaignPackage,
							streamSync.getMediaFilter(), streamSyncTask.getPage());
				} else {
					ArticlePackage.processJson(daoSession, (ArrayList<Map<String, Object>>) json.get("media"), campaignPackage,
							streamSync.getMediaFilter());
				}
			} else {
				// Group the articles by cache partition and process each group separately
				Set<String> cachePartitions = new HashSet<>();
				// A HashSet also holds a null partition, and TextUtils.equals matches null to
				// null, so articles without cachePartition form one group. E.g. partitions A, B, A
				// give two calls: A with two articles, B with one.
				for (Map<String, Object> jsonArticle : (List<Map<String, Object>>) json.get("media")) {
					String cachePartition = (String) jsonArticle.get("cachePartition");
					cachePartitions.add(cachePartition);
				}

				// The media list is scanned once per partition, keeping the original order within
				// each group.
				for (String cachePartition : cachePartitions) {
					List<Map<String, Object>> cachePartitionJsonArticles = new ArrayList<>();
					for (Map<String, Object> jsonArticle : (List<Map<String, Object>>) json.get("media")) {
						if (TextUtils.equals(cachePartition, (String) jsonArticle.get("cachePartition"))) {
							cachePartitionJsonArticles.add(jsonArticle);
						}
					}
					ArticlePackage.processJson(daoSession, cachePartitionJsonArticles, campaignPackage, cachePartition);
				}
			}
		}
		if (json.containsKey("child_campaigns")) {
			CampaignLink.processJson(daoSession, (ArrayList<Map<String, Object>>) json.get("child_campaigns"), campaignPackage);
		}
		// The plural key wins when both keys are present.
		if (json.containsKey("availablePages")) {
			AvailablePage.processJson(daoSession, (ArrayList<Map<String, Object>>) json.get("availablePages"), campaignPackage);
		} else if (json.containsKey("availablePage")) {
			AvailablePage.processJson(daoSession, (ArrayList<Map<String, Object>>) json.get("availablePage"), campaignPackage);
		}
		if (json.containsKey("theme")) {
			ThemeSetting.processJson(daoSession, (Map<String, Object>) json.get("theme"), campaignPackage);
		}
		if (json.containsKey("user")) {

			Map<String, Object> userjson = (Map<String, Object>) json.get("user");

			LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
			
			// A stored role of standard is never replaced by the server's role; any other role,
			// including null, is overwritten even with a null from the response.
			if(!"standard".equals(lorvatorUser.getRole())){
				lorvatorUser.setRole((String) userjson.get("role"));	
			}
			
			// The token is set even when missing from the user object, which stores null; saveUser
			// then persists the role and token changes.
			lorvatorUser.setUserToken((String) userjson.get("token"));
			LorvatorApplication.getInstance().getUserManager().saveUser();
		}
		if (json.containsKey("userProfileDefinition")) {
			ArrayList<Map<String, Object>> listObjectsUsersFields = (ArrayList<Map<String, Object>>) json.get("userProfileDefinition");
			Log.v(TAG, TAG + " jj processJson listObjectsUsersFields " + listObjectsUsersFields);
			UserProfileDefinition.processJson(daoSession, listObjectsUsersFields, campaignPackage);
		}
        if (json.containsKey("bootstrapSequencedActionSteps")) {
            ArrayList<Map<String, Object>> bootstrapActionsList = (ArrayList<Map<String, Object>>) json.get("bootstrapSequencedActionSteps");
            Log.v(TAG, TAG + " jj processJson bootstrapSequencedActionSteps " + bootstrapActionsList);
            BootstrapAction.processJson(daoSession, bootstrapActionsList, campaignPackage);
        }
		if (json.containsKey("assetTemplates")) {
			ArrayList<Map<String, Object>> assetTemplateList = (ArrayList<Map<String, Object>>) json.get("assetTemplates");
			Log.v(TAG, TAG + " jj processJson assetTemplates " + assetTemplateList);
			AssetTemplates.processJson(daoSession, assetTemplateList, campaignPackage);
		}
	}

	/**
	 * Returns everything before the first "cc", e.g. "AB12cc9" gives "AB12". Without "cc", indexOf
	 * returns -1 and substring throws StringIndexOutOfBoundsException; a null code throws
	 * NullPointerException.
	 */
	public static String couponCodeFromClientCode(String clientCode) {
		int pos = clientCode.indexOf("cc");
		return clientCode.substring(0, pos);

	}
    /**
     * Returns null when no package has this coupon code; unique() throws DaoException if several
     * do.
     */
    public static CampaignPackage findCampaignWithCouponCode(String couponCode, DaoSession daoSession) {
        Log.v(TAG, TAG + " jj findCampaignWithCouponCode couponCode " + couponCode);
        CampaignPackageDao campaignPackageDao = daoSession.getCampaignPackageDao();
        return campaignPackageDao.queryBuilder()
                .where(CampaignPackageDao.Properties.CouponCode.eq(couponCode))
                .unique();
    }
    /**
     * Runs the same query as campaignPackageWithClientCode but without its null guard, passing the
     * code straight to eq.
     */
    public static CampaignPackage findCampaignWithClientCode(String clientCode, DaoSession daoSession) {
        CampaignPackageDao campaignPackageDao = daoSession.getCampaignPackageDao();
        return campaignPackageDao.queryBuilder()
                .where(CampaignPackageDao.Properties.ClientCode.eq(clientCode))
                .unique();

    }

}
