/*
 * Holds one theme key for a campaign package and rebuilds a package's whole set from a parsed JSON
 * map. processJson deletes the package's existing rows through ThemeSettingDao, turns each map
 * entry into a new row, inserts them together and then calls resetThemeSettings on the package.
 * findOneWithKey looks up a single stored key for one package.
 */
package com.lorvator.service.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * greenDAO entity for one key of a campaign's theme: a colour, image URL or text in valueString,
 * a number or switch in valueNumber.
 */
public class ThemeSetting implements Serializable {

    private Long id;
    private String key;
    private String valueString;
    private Float valueNumber;
    /**
     * Row id of the owning CampaignPackage, kept in a NOT NULL column by ThemeSettingDao.
     */
    private long campaignPackageId;

    public ThemeSetting() {
    }

    public ThemeSetting(Long id, String key, String valueString, Float valueNumber, long campaignPackageId) {
        this.id = id;
        this.key = key;
        this.valueString = valueString;
        this.valueNumber = valueNumber;
        this.campaignPackageId = campaignPackageId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public Float getValueNumber() {
        return valueNumber;
    }

    public void setValueNumber(Float valueNumber) {
        this.valueNumber = valueNumber;
    }

    public long getCampaignPackageId() {
        return campaignPackageId;
    }

    public void setCampaignPackageId(long campaignPackageId) {
        this.campaignPackageId = campaignPackageId;
    }

    /**
     * Replaces the campaign's theme with the JSON's keys. A number is kept in valueNumber, a
     * switch as 1 or 0, and every value also as text in valueString.
     */
    public static void processJson(DaoSession session, Map<String, Object> theme, CampaignPackage campaignPackage) {
        ThemeSettingDao dao = session.getThemeSettingDao();
        // The delete runs in its own transaction and is committed before the insert below starts;
        // with an empty map the package ends up with no settings at all.
        dao.deleteInTx(dao._queryCampaignPackage_ThemeSettings(campaignPackage.getId()));
        List<ThemeSetting> settings = new ArrayList<ThemeSetting>();
        for (Map.Entry<String, Object> entry : theme.entrySet()) {
            Object value = entry.getValue();
            Float number = null;
            if (value instanceof Number) {
                // Any Number is narrowed to float, so large or very precise values lose digits: a
                // Long 16777217 becomes 1.6777216E7.
                number = ((Number) value).floatValue();
            } else if (value instanceof Boolean) {
                // A switch becomes 1f for true and 0f for false; any other type, such as a string,
                // map or list, leaves valueNumber null.
                number = (Boolean) value ? 1f : 0f;
            }
            // valueString holds String.valueOf of every non-null value, e.g. 12 gives "12" and
            // true gives "true"; a JSON null gives a row with both values null.
            settings.add(new ThemeSetting(null, entry.getKey(), value == null ? null : String.valueOf(value), number,
                    campaignPackage.getId()));
        }
        dao.insertInTx(settings);
        campaignPackage.resetThemeSettings();
    }

    /**
     * limit(1) means unique() never sees two rows, so a key stored twice returns one of them
     * instead of throwing; with no match it returns null.
     */
    public static ThemeSetting findOneWithKey(String key, CampaignPackage campaignPackage, DaoSession session) {
        return session.getThemeSettingDao().queryBuilder()
                .where(ThemeSettingDao.Properties.Key.eq(key),
                        ThemeSettingDao.Properties.CampaignPackageId.eq(campaignPackage.getId()))
                .limit(1)
                .unique();
    }
}
