/*
 * Holds one action entry of a backend media item, bound from JSON by Gson through the
 * SerializedName keys. It appears as an element of Media.actions, and that list takes part in
 * Media's equals and hashCode, so the value semantics defined here feed into Media equality. The
 * VideoItem constructor reads no field of this class.
 */
package com.prinonix.model.videoitem.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This model should be pure java or json friendly model only.
 * Model mirrors backend model of action item.
 */
@SuppressWarnings("unused")
public class Action {

    // ------------------------------------------------------------------------------------------------
    // DATA
    // ------------------------------------------------------------------------------------------------

    @Expose(deserialize = true)
    @SerializedName("primary_key")
    public String primaryKey;
    /**
     * The Expose annotations only take effect when Gson is configured to require them; by default
     * Gson maps every field by its SerializedName, so JSON entity_id fills entityId.
     */
    @Expose(deserialize = true)
    @SerializedName("entity_id")
    public String entityId;
    @Expose(deserialize = true)
    @SerializedName("ab_campaign_token")
    public String abCampaignToken;
    @Expose(deserialize = true)
    @SerializedName("title")
    public String title;
    @Expose(deserialize = true)
    @SerializedName("type")
    public String type;

    // ------------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------------

    public Action() {
    }

    /**
     * Assigns the five fields as given, with no null checks or copies.
     */
    public Action(String primaryKey,
                  String entityId,
                  String abCampaignToken,
                  String title,
                  String type) {
        this.primaryKey = primaryKey;
        this.entityId = entityId;
        this.abCampaignToken = abCampaignToken;
        this.title = title;
        this.type = type;
    }

    // ------------------------------------------------------------------------------------------------
    // OBJECT STUFF
    // ------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o instanceof Action) {
            Action action = (Action) o;
            // Null-safe field-by-field comparison: two nulls are equal, and a null against a value
            // is not. Because instanceof is used, instances of subclasses can also match.
            result = (primaryKey != null ? primaryKey.equals(action.primaryKey) : action.primaryKey == null)
                    && (entityId != null ? entityId.equals(action.entityId) : action.entityId == null)
                    && (abCampaignToken != null ? abCampaignToken.equals(action.abCampaignToken) : action.abCampaignToken == null)
                    && (title != null ? title.equals(action.title) : action.title == null)
                    && (type != null ? type.equals(action.type) : action.type == null);
        }
        return result;

    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with multiplier 31, null counting as 0, so equal
        // actions share a hash; all-null fields give 0.
        int result = primaryKey != null ? primaryKey.hashCode() : 0;
        result = 31 * result + (entityId != null ? entityId.hashCode() : 0);
        result = 31 * result + (abCampaignToken != null ? abCampaignToken.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Each string field is quoted, so a null prints as primaryKey='null'.
        final StringBuilder sb = new StringBuilder("Action{");
        sb.append("primaryKey='").append(primaryKey).append('\'');
        sb.append(", entityId='").append(entityId).append('\'');
        sb.append(", abCampaignToken='").append(abCampaignToken).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
