/*
 * Maps a campaign package's asset templates (a class name plus a width and height) to a greenDAO
 * entity, syncs them from JSON maps and sizes views from them. processJson hands
 * SoiSyncManagedList callbacks that only queue created, updated and removed rows into two lists.
 * Those rows are written in two DAO transactions after the sync call returns, deletes first.
 * fetchTempplateFromPage finds the active outer campaign package's template whose class equals a
 * page's componentImageRole. The applyTemplateForParams methods turn a template's aspect ratio
 * into a layout width and height.
 */
package com.lorvator.service.model;

import android.util.Log;
import android.view.ViewGroup;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.util.GsonNumericUtil;
import com.brasavan.android.restapp.SoiSyncManagedList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class AssetTemplates {

    private static final String TAG = AssetTemplates.class.getSimpleName();
    /**
     * Nullable key, left null by createFromJson.
     */
    private Long id;
    private String assetClass;
    private Integer assetWidth;
    private Integer assetHeight;
     /**
      * Foreign key to the owning CampaignPackage; getCampaignPackage loads by this value and
      * setCampaignPackage overwrites it.
      */
     private long campaignPackageId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AssetTemplatesDao myDao;

    private CampaignPackage campaignPackage;
    /**
     * Key that the cached campaignPackage was loaded for; null means never resolved, and any
     * mismatch with campaignPackageId forces a reload.
     */
    private Long campaignPackage__resolvedKey;


    public AssetTemplates() {
    }

    public AssetTemplates(Long id) {
        this.id = id;
    }

    public AssetTemplates(Long id, String assetClass, Integer assetWidth, Integer assetHeight, long campaignPackageId) {
        this.id = id;
        this.assetClass = assetClass;
        this.assetWidth = assetWidth;
        this.assetHeight = assetHeight;
        this.campaignPackageId = campaignPackageId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Both stay null until a session is attached, so an entity built with new throws
        // DaoException from delete, update, refresh and any relation load.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAssetTemplatesDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAssetClass() {
        return assetClass;
    }

    public void setAssetClass(String assetClass) {
        this.assetClass = assetClass;
    }

    public Integer getAssetWidth() {
        return assetWidth;
    }

    public void setAssetWidth(Integer assetWidth) {
        this.assetWidth = assetWidth;
    }

    public Integer getAssetHeight() {
        return assetHeight;
    }

    public void setAssetHeight(Integer assetHeight) {
        this.assetHeight = assetHeight;
    }

     public long getCampaignPackageId() {
         return campaignPackageId;
     }

     public void setCampaignPackageId(long campaignPackageId) {
         this.campaignPackageId = campaignPackageId;
     }

    /** To-one relationship, resolved on first access. */
    public CampaignPackage getCampaignPackage() {
        long __key = this.campaignPackageId;
        // Reloads only when the key changed since the last load, e.g. after
        // setCampaignPackageId(7) on an entity resolved for 5. The DAO load runs outside the lock;
        // only the paired assignment of object and key is synchronized.
        if (campaignPackage__resolvedKey == null || !campaignPackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CampaignPackageDao targetDao = daoSession.getCampaignPackageDao();
            // If no row has this key, load returns null, and that null is cached against the key.
            CampaignPackage campaignPackageNew = targetDao.load(__key);
            synchronized (this) {
                campaignPackage = campaignPackageNew;
            	campaignPackage__resolvedKey = __key;
            }
        }
        return campaignPackage;
    }

    public void setCampaignPackage(CampaignPackage campaignPackage) {
        // The foreign key is a primitive long, so a null package cannot be represented and is
        // rejected.
        if (campaignPackage == null) {
            throw new DaoException("To-one property 'campaignPackageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.campaignPackage = campaignPackage;
            // Setting the key and the resolved key together lets the next getCampaignPackage
            // return this object without a DAO load.
            campaignPackageId = campaignPackage.getId();
            campaignPackage__resolvedKey = campaignPackageId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Syncs jsonTemplates against the templates stored for campaignPackage; session must be the
     * one owning the package, and nothing is written until the mapper finishes.
     */
    public static void processJson(final DaoSession session, ArrayList<Map<String, Object>> jsonTemplates,  final CampaignPackage campaignPackage){

        final List<AssetTemplates> updateList = new ArrayList<AssetTemplates>();
        final List<AssetTemplates> deleteList = new ArrayList<AssetTemplates>();

        SoiSyncManagedList<AssetTemplates, CampaignPackage> mapper = new SoiSyncManagedList<AssetTemplates, CampaignPackage>() {
            @Override
            public List<AssetTemplates> getCurrent() {
                // Reset comes before each read so the list is fetched again rather than reused
                // from an earlier read.
                campaignPackage.resetAssetTemplates();
                return campaignPackage.getAssetTemplates();
            }

            @Override
            public String getCurrentIdentifier(AssetTemplates object) {
                // Templates are matched by assetClass, not by id. String.valueOf turns a null
                // class into "null", the same string getImportIdentifer yields for a missing
                // "assetClass" key.
                return String.valueOf(object.getAssetClass());
            }

            public AssetTemplates updateFromJson(DaoSession session, Map<String, Object> dict, CampaignPackage campaignPackage, AssetTemplates updateObject) {
                AssetTemplates updatedPackage = AssetTemplates.updateFromJson(session, dict, campaignPackage, updateObject);
                updateList.add(updatedPackage);
                return updatedPackage;
            }

            @Override
            public AssetTemplates createFromJson(DaoSession session, Map<String, Object> dict, CampaignPackage relationParent) {
                AssetTemplates createdPackage = AssetTemplates.createFromJson(session, dict, relationParent);
                updateList.add(createdPackage);
                return createdPackage;
            }

            @Override
            public String getImportIdentifer(Map<String, Object> dict) {
                String assetClass                 = String.valueOf(dict.get("assetClass"));
                return assetClass;
            }

            @Override
            public AssetTemplates delete(DaoSession session, CampaignPackage relationParent, AssetTemplates deleteObject) {
                // Removal is deferred: the object is only queued, and null is returned.
                deleteList.add(deleteObject);
                return null;
            }
        };
        mapper.processJson(session, jsonTemplates, campaignPackage);

        // Deletes run before insertOrReplace, each in its own transaction; an empty list skips its
        // DAO call.
        if (deleteList.size() > 0) {
            session.getAssetTemplatesDao().deleteInTx(deleteList);
        }
        if (updateList.size() > 0) {
            session.getAssetTemplatesDao().insertOrReplaceInTx(updateList);
        }
    }

    private static AssetTemplates createFromJson(DaoSession session, Map<String, Object> jsonTemplate, CampaignPackage campaignPackage){
        AssetTemplates assetTemplate = new AssetTemplates();
        // The foreign key is set before the fields are copied; the id stays null.
        assetTemplate.setCampaignPackageId(campaignPackage.getId());
        return AssetTemplates.updateFromJson(session, jsonTemplate, campaignPackage, assetTemplate);
    }

    private static AssetTemplates updateFromJson(DaoSession session, Map<String, Object> jsonTemplate, CampaignPackage campaignPackage,  AssetTemplates assetTemplate){

        Integer assetWidth                 = GsonNumericUtil.parseNumberValueInt(jsonTemplate.get("assetWidth"));
        Integer assetHeight                    = GsonNumericUtil.parseNumberValueInt(jsonTemplate.get("assetHeight"));
        // A non-string "assetClass" value throws ClassCastException; a missing one sets null.
        String assetClass                    = (String)(jsonTemplate.get("assetClass"));
        assetTemplate.setAssetWidth(assetWidth);
        assetTemplate.setAssetHeight(assetHeight);
        assetTemplate.setAssetClass(assetClass);

        return assetTemplate;
    }

    public static  AssetTemplates fetchTempplateFromPage(AvailablePage currentInlinePage) {


        if(currentInlinePage != null && currentInlinePage.getComponentData() != null) {

            // Reads the active outer package from the application rather than from the page, and
            // resets it so its templates are fetched again.
            CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
            cp.resetAssetTemplates();
            List<AssetTemplates> templates = cp.getAssetTemplates();

            Map<String, Object> dataMap = currentInlinePage.getComponentDataMap();
            // A missing role key and a role with no matching class both fall through to the error
            // log and a null return. A null page or null component data returns null without
            // logging.
            if(dataMap.containsKey("componentImageRole")){

                String assetClassString = (String)dataMap.get("componentImageRole");

                for(AssetTemplates templateObject : templates){

                    if(templateObject.getAssetClass().equals(assetClassString)){

                        return templateObject;
                    }
                }
            }

            Log.e(TAG, TAG + " template has not been found for page " + currentInlinePage.getRemoteId());
        }

        return null;
    }

    public static void applyTemplateForParamsStrip(AssetTemplates currentAssetTemplate, ViewGroup.LayoutParams layoutParams, int widthOfView, int _12dp362dp) {


        // Integer division: 300x400 gives 0, so portrait; 400x300 and square give 1, so not
        // portrait. A null width or height throws on unboxing, and a zero height throws
        // ArithmeticException.
        boolean isPortraitThumbnal = currentAssetTemplate.getAssetWidth() / currentAssetTemplate.getAssetHeight() >= 1 ? false : true;

        // Portrait uses 3.15 columns and 4 paddings, e.g. view 1080 and padding 36 give (1080 -
        // 144) / 3.15 = 297.1, truncated to 297. Landscape uses 2.15 and 3: (1080 - 108) / 2.15 =
        // 452.
        double _itemWidthMulty = isPortraitThumbnal ? 3.15 : 2.15;

        int totalPadding = _itemWidthMulty > 3.0 ? 4 : 3;
        layoutParams.width = (int) ((widthOfView - (totalPadding * _12dp362dp)) / _itemWidthMulty);
        // Height keeps the template's ratio in int arithmetic, multiplying before dividing: 297 *
        // 400 / 300 = 396.
        layoutParams.height = layoutParams.width * currentAssetTemplate.getAssetHeight() / currentAssetTemplate.getAssetWidth();
    }

    public static void applyTemplateForParamsGrid(AssetTemplates currentAssetTemplate, ViewGroup.LayoutParams layoutParams, int widthOfView, int _12dp362dp) {


        // Same computation as the strip variant, with the same multipliers, padding counts and
        // aspect-ratio height.
        boolean isPortraitThumbnal = currentAssetTemplate.getAssetWidth() / currentAssetTemplate.getAssetHeight() >= 1 ? false : true;

        double _itemWidthMulty = isPortraitThumbnal ? 3.15 : 2.15;

        int totalPadding = _itemWidthMulty > 3.0 ? 4 : 3;
        layoutParams.width = (int) ((widthOfView - (totalPadding * _12dp362dp)) / _itemWidthMulty);
        layoutParams.height = layoutParams.width * currentAssetTemplate.getAssetHeight() / currentAssetTemplate.getAssetWidth();
    }

    public boolean isPortraitThumbnal() {
       // Same integer-division test as in the layout methods: true only when width is less than
       // height.
       return (getAssetWidth() / getAssetHeight() >= 1 ? false : true);
    }
}
