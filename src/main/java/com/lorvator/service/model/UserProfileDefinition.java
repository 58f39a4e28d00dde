/*
 * Holds one profile field of a campaign package (id, name, sort order and owning package id) and
 * rebuilds a package's whole set of fields from parsed JSON. processJson first deletes the
 * package's stored rows through the DAO. It then inserts one new row per JSON item in a single
 * transaction. Last, it calls resetUserProfiles on the package.
 */
package com.lorvator.service.model;

import com.lorvator.service.model.util.GsonNumericUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * greenDAO entity for one field of the campaign's user profiles. Its id is the backend's field
 * id, the one that UserFieldValue.profileFieldId names.
 */
public class UserProfileDefinition implements Serializable {

    /**
     * Primary key, stored in column _id. processJson fills it from the JSON's id; when it is null,
     * an insert gives it the row id through the DAO's updateKeyAfterInsert.
     */
    private Long id;
    private String name;
    /**
     * May be null. The comparator then treats it as 0, and the DAO leaves its column unbound so
     * that it is stored as NULL.
     */
    private Integer sortOrder;
    /**
     * A primitive, so it is never null and the DAO always binds it, which matches the NOT NULL
     * column.
     */
    private long campaignPackageId;

    public UserProfileDefinition() {
    }

    public UserProfileDefinition(Long id, String name, Integer sortOrder, long campaignPackageId) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.campaignPackageId = campaignPackageId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getCampaignPackageId() {
        return campaignPackageId;
    }

    public void setCampaignPackageId(long campaignPackageId) {
        this.campaignPackageId = campaignPackageId;
    }

    /**
     * Replaces the campaign's profile fields with the JSON's {id, name, sortOrder} items.
     */
    public static void processJson(DaoSession session, ArrayList<Map<String, Object>> fields, CampaignPackage campaignPackage) {
        // The old rows are removed first so that a field the JSON no longer lists does not stay
        // behind. Deleting and inserting run as two separate transactions.
        UserProfileDefinitionDao dao = session.getUserProfileDefinitionDao();
        dao.deleteInTx(dao._queryCampaignPackage_UserProfileDefinitions(campaignPackage.getId()));
        List<UserProfileDefinition> definitions = new ArrayList<UserProfileDefinition>();
        for (Map<String, Object> field : fields) {
            // The id and sortOrder go through GsonNumericUtil rather than a cast, because a map
            // parsed by Gson holds JSON numbers as Double, not as Long or Integer.
            definitions.add(new UserProfileDefinition(GsonNumericUtil.parseNumberValueLong(field.get("id")),
                    (String) field.get("name"), GsonNumericUtil.parseNumberValueInt(field.get("sortOrder")),
                    campaignPackage.getId()));
        }
        // Insert-or-replace means an id that is already stored, even under another package, is
        // overwritten instead of failing on the primary key.
        dao.insertOrReplaceInTx(definitions);
        campaignPackage.resetUserProfiles();
    }

    @Override
    public String toString() {
        return "UserProfileDefinition{id=" + id + ", name='" + name + "', sortOrder=" + sortOrder + '}';
    }
}
