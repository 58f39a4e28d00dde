/*
 * Maps a campaign package's bootstrap actions to a greenDAO entity and syncs them from JSON maps.
 * Each action is an ordered step with an action name, event, page id, display and font options and
 * a required flag. processJson gives SoiSyncManagedList callbacks that queue created and updated
 * rows in one list and removed rows in another. After the sync call, the removed rows are deleted
 * and the rest are insert-or-replaced, each in a DAO transaction. createFromJson wraps
 * updateFromJson, which copies the fields including the id, so a row built from JSON takes its key
 * from the map's "id".
 */
package com.lorvator.service.model;

import android.util.Log;

import com.lorvator.service.model.util.GsonNumericUtil;
import com.brasavan.android.restapp.SoiSyncManagedList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class BootstrapAction  implements Serializable {
    private static final String TAG = BootstrapAction.class.getSimpleName();
    /**
     * Primitive key, 0 until set; rows built from JSON take it from the map's "id", which is also
     * the sync identifier.
     */
    private long id;
    private Integer sortOrder;
    private String action;
    private String eventName;
    private String availablePageId;
    private String includeMode;
    /**
     * Set from JSON only when action is "login"; otherwise it keeps its prior value, which is null
     * on new rows.
     */
    private Boolean isRequired;
    private String showMode;
    private String fontChoice;
    private String dismissOnTouch;





    private long campaignPackageId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BootstrapActionDao myDao;

    private CampaignPackage campaignPackage;
    /**
     * Key that the cached campaignPackage was loaded for; null means never resolved.
     */
    private Long campaignPackage__resolvedKey;


    public BootstrapAction() {
    }

    public BootstrapAction(long id) {
        this.id = id;
    }

    public BootstrapAction(long id, Integer sortOrder, String action, String eventName, String availablePageId, String includeMode, Boolean isRequired, String showMode, String fontChoice, String dismissOnTouch,  long campaignPackageId) {
        this.id = id;
        this.sortOrder = sortOrder;
        this.action = action;
        this.eventName = eventName;
        this.availablePageId = availablePageId;
        this.includeMode = includeMode;
        this.isRequired = isRequired;
        this.showMode = showMode;
        this.fontChoice = fontChoice;
        this.dismissOnTouch = dismissOnTouch;
        this.campaignPackageId = campaignPackageId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Until a session is attached, delete, update and refresh throw DaoException, and
        // getCampaignPackage throws unless the relation was set directly.
        myDao = daoSession != null ? daoSession.getBootstrapActionDao() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getAvailablePageId() {
        return availablePageId;
    }

    public void setAvailablePageId(String availablePageId) {
        this.availablePageId = availablePageId;
    }

    public String getIncludeMode() {
        return includeMode;
    }

    public void setIncludeMode(String includeMode) {
        this.includeMode = includeMode;
    }

    public Boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public String getShowMode() {
        return showMode;
    }

    public void setShowMode(String showMode) {
        this.showMode = showMode;
    }

    public String getFontChoice() {
        return fontChoice;
    }

    public void setFontChoice(String fontChoice) {
        this.fontChoice = fontChoice;
    }

    public String getDismissOnTouch() {
        return dismissOnTouch;
    }

    public void setDismissOnTouch(String dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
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
        // Lazy to-one load cached by campaignPackageId: changing the id, e.g. from 5 to 7, makes
        // the next call load package 7. The load runs outside the lock, and only the object and
        // key are assigned under it.
        if (campaignPackage__resolvedKey == null || !campaignPackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CampaignPackageDao targetDao = daoSession.getCampaignPackageDao();
            // A missing row yields null, which is cached for that key.
            CampaignPackage campaignPackageNew = targetDao.load(__key);
            synchronized (this) {
                campaignPackage = campaignPackageNew;
            	campaignPackage__resolvedKey = __key;
            }
        }
        return campaignPackage;
    }

    public void setCampaignPackage(CampaignPackage campaignPackage) {
        // campaignPackageId is a primitive long, so a null package is refused instead of stored.
        if (campaignPackage == null) {
            throw new DaoException("To-one property 'campaignPackageId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.campaignPackage = campaignPackage;
            // Updating the resolved key with the id lets the next getCampaignPackage skip the DAO
            // load.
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
     * Reconciles jsonActions with the actions currently linked to campaignPackage; all database
     * writes wait until the mapper returns.
     */
    public static void processJson(final DaoSession session, ArrayList<Map<String, Object>> jsonActions,  final CampaignPackage campaignPackage){

        final List<BootstrapAction> updateList = new ArrayList<BootstrapAction>();
        final List<BootstrapAction> deleteList = new ArrayList<BootstrapAction>();

        SoiSyncManagedList<BootstrapAction, CampaignPackage> mapper = new SoiSyncManagedList<BootstrapAction, CampaignPackage>() {
            @Override
            public List<BootstrapAction> getCurrent() {
                // Reset comes before the read so the current list is fetched again instead of
                // reused.
                campaignPackage.resetBootstrapActions();
                return campaignPackage.getBootstrapActions();
            }

            @Override
            public String getCurrentIdentifier(BootstrapAction object) {
                // Actions match on id: the stored long as a string is compared with String.valueOf
                // of the JSON "id" value, which yields "null" when absent.
                return String.valueOf(object.getId());
            }

            public BootstrapAction updateFromJson(DaoSession session, Map<String, Object> dict, CampaignPackage campaignPackage, BootstrapAction updateObject) {
                BootstrapAction updatedPackage = BootstrapAction.updateFromJson(session, dict, campaignPackage, updateObject);
                // Updated and newly created actions share one list and one insertOrReplace pass.
                updateList.add(updatedPackage);
                return updatedPackage;
            }

            @Override
            public BootstrapAction createFromJson(DaoSession session, Map<String, Object> dict, CampaignPackage relationParent) {
                BootstrapAction createdPackage = BootstrapAction.createFromJson(session, dict, relationParent);
                updateList.add(createdPackage);
                return createdPackage;
            }

            @Override
            public String getImportIdentifer(Map<String, Object> dict) {
                String actionClass                 = String.valueOf(dict.get("id"));
                return actionClass;
            }

            @Override
            public BootstrapAction delete(DaoSession session, CampaignPackage relationParent, BootstrapAction deleteObject) {
                // Only queued here; the delete runs after the sync, and null is returned.
                deleteList.add(deleteObject);
                return null;
            }
        };
        mapper.processJson(session, jsonActions, campaignPackage);

        // Deletes go first, then insert-or-replace, each in its own transaction; an empty list
        // skips its call.
        if (deleteList.size() > 0) {
            session.getBootstrapActionDao().deleteInTx(deleteList);
        }
        if (updateList.size() > 0) {
            session.getBootstrapActionDao().insertOrReplaceInTx(updateList);
        }
    }

    public static BootstrapAction updateFromJson(DaoSession session, Map<String, Object>    jsonAction       , CampaignPackage campaignPackage       , BootstrapAction action    ){
        // Logs the whole raw map at verbose level.
        Log.v(TAG, TAG + " jj " + "bootstrapAction map " + jsonAction);
        // The id is overwritten from the JSON, so an updated object keeps or changes its key
        // according to the map.
        action.setId(GsonNumericUtil.parseNumberValueLong(jsonAction.get("id")));
        action.setSortOrder(GsonNumericUtil.parseNumberValueInt(jsonAction.get("sortOrder")));
        action.setAction((String) jsonAction.get("action"));
        action.setEventName((String) jsonAction.get("eventName"));
        action.setAvailablePageId((String) jsonAction.get("availablePageId"));
        action.setIncludeMode((String) jsonAction.get("includeMode"));
        action.setShowMode((String) jsonAction.get("showMode"));
        action.setFontChoice((String) jsonAction.get("fontChoice"));
        // Sets the relation, foreign key and resolved key together; a null package throws
        // DaoException here when this method is called directly.
        action.setCampaignPackage(campaignPackage);
        action.setCampaignPackageId(campaignPackage.getId());
        action.setDismissOnTouch((String)jsonAction.get("dismissOnTouch"));


        if("login".equals(action.getAction())){
            try {
                // Only "login" actions read isRequired: "1" gives true, while "0" or "2" gives
                // false. A null, non-numeric or non-string value throws, is caught and logged, and
                // the previous isRequired stays.
                action.setIsRequired(1 == Integer.parseInt((String) jsonAction.get("isRequired")));
            }catch(Exception e){
                e.printStackTrace();
                Log.v(TAG, TAG + "  updateFromJson can't parse boolean isRequired " + jsonAction.get("isRequired"));
            }
        }

        return action;
    }

    public static BootstrapAction createFromJson(DaoSession session, Map<String, Object> python       , CampaignPackage campaignPackage    ){
        BootstrapAction action = new BootstrapAction();
        // The foreign key is set first, then updateFromJson fills in the rest, id included.
        action.setCampaignPackageId( campaignPackage.getId() );
        return BootstrapAction.updateFromJson( session, python, campaignPackage, action );
    }

    /**
     * Leaves out dismissOnTouch and isRequired, and prints the session, the DAO and the loaded
     * package through their own toString.
     */
    @Override
    public String toString() {
        return "BootstrapAction{" +
                "id=" + id +
                ", sortOrder=" + sortOrder +
                ", action='" + action + '\'' +
                ", eventName='" + eventName + '\'' +
                ", availablePageId='" + availablePageId + '\'' +
                ", includeMode='" + includeMode + '\'' +
                ", showMode='" + showMode + '\'' +
                ", fontChoice='" + fontChoice + '\'' +
                ", campaignPackageId=" + campaignPackageId +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                ", campaignPackage=" + campaignPackage +
                ", campaignPackage__resolvedKey=" + campaignPackage__resolvedKey +
                '}';
    }
}
