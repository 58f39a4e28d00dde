/*
 * Holds the descriptive type and origin fields of a backend info object, filled by Gson from the
 * SerializedName keys. Media carries it in its info field and includes it in Media's equals,
 * hashCode and toString; the VideoItem constructor does not read it.
 */
package com.prinonix.model.videoitem.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This model should be pure java or json friendly model only.
 * Model mirrors backend model of info object.
 */
@SuppressWarnings("unused")
public class Info {

    // ------------------------------------------------------------------------------------------------
    // DATA
    // ------------------------------------------------------------------------------------------------

    @Expose(deserialize = true)
    @SerializedName("type")
    public String type;
    @Expose(deserialize = true)
    @SerializedName("subType")
    public String subType;
    @Expose(deserialize = true)
    @SerializedName("overideType")
    public String overideType;
    @Expose(deserialize = true)
    @SerializedName("originName")
    public String originName;
    @Expose(deserialize = true)
    @SerializedName("originIconUrl")
    public String originIconUrl;

    // ------------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------------

    public Info() {
    }

    /**
     * Sets all five fields directly and applies no defaults for nulls.
     */
    public Info(String type, String subType, String overideType, String originName, String originIconUrl) {
        this.type = type;
        this.subType = subType;
        this.overideType = overideType;
        this.originName = originName;
        this.originIconUrl = originIconUrl;
    }

    // ------------------------------------------------------------------------------------------------
    // OBJECT STUFF
    // ------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o instanceof Info) {
            Info info = (Info) o;
            // Compares all five strings null-safely; two Infos whose type is "video" and whose
            // other fields are all null are equal. Because instanceof is used, a subclass instance
            // can also match.
            result = (type != null ? type.equals(info.type) : info.type == null)
                    && (subType != null ? subType.equals(info.subType) : info.subType == null)
                    && (overideType != null ? overideType.equals(info.overideType) : info.overideType == null)
                    && (originName != null ? originName.equals(info.originName) : info.originName == null)
                    && (originIconUrl != null ? originIconUrl.equals(info.originIconUrl) : info.originIconUrl == null);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with multiplier 31, null counting as 0. Example:
        // only type "a" set starts at 97, then four multiplications by 31 give 89581537.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (subType != null ? subType.hashCode() : 0);
        result = 31 * result + (overideType != null ? overideType.hashCode() : 0);
        result = 31 * result + (originName != null ? originName.hashCode() : 0);
        result = 31 * result + (originIconUrl != null ? originIconUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Each field is quoted, and nulls appear as 'null'; Media.toString embeds this text when
        // it prints its info.
        final StringBuilder sb = new StringBuilder("Info{");
        sb.append("type='").append(type).append('\'');
        sb.append(", subType='").append(subType).append('\'');
        sb.append(", overideType='").append(overideType).append('\'');
        sb.append(", originName='").append(originName).append('\'');
        sb.append(", originIconUrl='").append(originIconUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
