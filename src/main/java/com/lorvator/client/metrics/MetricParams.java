/*
 * Holds the fields of one metric, set through chained setters, and flattens them into the string
 * map that MetricManager posts. getRequestParams always writes clientOS, userToken, appId and
 * distinct_id, and adds the optional fields only when they are non-null. Extra params are copied
 * last, so an extra with the same key replaces a fixed field. equals and hashCode cover the fixed
 * fields but not the extras, so MetricManager's batching treats two metrics that differ only in
 * extras as one.
 */
package com.lorvator.client.metrics;

import com.lorvator.client.LorvatorApplication;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MetricParams {

    public static final String METRIC_NAME_KEY = "metricName";

    private final String clientOs = "android";
    private String userToken;

    private String campaignId;
    private String availablePageId;
    private String mediaId;
    private String metricName;
    private String url;
    /**
     * Sent only when no string value is set, using Double.toString, so 30 becomes "30.0".
     */
    private Double metricNumericValue;
    private String metricStringValue;
    private String metricLocation;
    /**
     * Keeps insertion order among extras, but they are copied into a HashMap, so the order is not
     * kept in the request map. Extras are left out of equals and hashCode.
     */
    private final Map<String, String> extraParams = new LinkedHashMap<>();

    public MetricParams() {
    }

    public void putExtraParam(String key, String value) {
        extraParams.put(key, value);
    }


    public String getMetricLocation() {
        return metricLocation;
    }

    /**
     * Unlike the other setters it returns nothing, so it cannot be chained.
     */
    public void setMetricLocation(String metricLocation) {
        this.metricLocation = metricLocation;
    }

    /**
     * Builds a new map on each call. userToken and appId are put even when null, and
     * MetricManager.post later encodes those as empty strings. distinct_id is read from the
     * application at call time rather than stored.
     */
    public Map<String, String> getRequestParams() {
        Map<String, String> out = new HashMap<>();
        out.put("clientOS", clientOs);
        out.put("userToken", userToken);
        out.put("appId", campaignId);
        if (availablePageId != null) out.put("availablePageId", availablePageId);
        if (mediaId != null) out.put("mediaId", mediaId);
        if (metricName != null) out.put(METRIC_NAME_KEY, metricName);
        if (url != null) out.put("url", url);
        // The string value wins: with "abc" and 5.0 both set, metricValue is "abc".
        if (metricStringValue != null) out.put("metricValue", metricStringValue);
        else if (metricNumericValue != null) out.put("metricValue", metricNumericValue.toString());
        if (metricLocation != null)
            out.put("location", metricLocation);
        // Always present here, so MetricManager.post's own distinct_id default never applies to
        // maps built by this method.
        out.put("distinct_id", LorvatorApplication.getInstance().getUuidString());
        if (!extraParams.isEmpty()) {
            for (Map.Entry<String, String> mE : extraParams.entrySet()) {
                out.put(mE.getKey(), mE.getValue());
            }
        }
        return out;
    }

    public String getClientOs() {
        return clientOs;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Returns this so calls chain, as in new MetricParams().setMetricName(name).setUrl(url).
     */
    public MetricParams setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public MetricParams setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public String getAvailablePageId() {
        return availablePageId;
    }

    public MetricParams setAvailablePageId(String availablePageId) {
        this.availablePageId = availablePageId;
        return this;
    }

    public String getMediaId() {
        return mediaId;
    }

    public MetricParams setMediaId(String mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public String getMetricName() {
        return metricName;
    }

    public MetricParams setMetricName(String metricName) {
        this.metricName = metricName;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public MetricParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public Double getMetricNumericValue() {
        return metricNumericValue;
    }

    public MetricParams setMetricNumericValue(Double metricNumericValue) {
        this.metricNumericValue = metricNumericValue;
        return this;
    }

    public String getMetricStringValue() {
        return metricStringValue;
    }

    public MetricParams setMetricStringValue(String metricStringValue) {
        this.metricStringValue = metricStringValue;
        return this;
    }

    /**
     * Compares clientOs, the eight settable fields and metricLocation one by one; null equals null
     * for each field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MetricParams that = (MetricParams) o;

        if (clientOs != null ? !clientOs.equals(that.clientOs) : that.clientOs != null)
            return false;
        if (userToken != null ? !userToken.equals(that.userToken) : that.userToken != null)
            return false;
        if (campaignId != null ? !campaignId.equals(that.campaignId) : that.campaignId != null)
            return false;
        if (availablePageId != null ? !availablePageId.equals(that.availablePageId) : that.availablePageId != null)
            return false;
        if (mediaId != null ? !mediaId.equals(that.mediaId) : that.mediaId != null) return false;
        if (metricName != null ? !metricName.equals(that.metricName) : that.metricName != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (metricNumericValue != null ? !metricNumericValue.equals(that.metricNumericValue) : that.metricNumericValue != null)
            return false;
        // The last two fields, string value and location, are folded into one expression that is
        // true only when both match.
        return !(metricStringValue != null ? !metricStringValue.equals(that.metricStringValue) : that.metricStringValue != null) && !(metricLocation != null ? !metricLocation.equals(that.metricLocation) : that.metricLocation != null);

    }

    /**
     * Mixes the same fields as equals with the multiplier 31, which keeps equal objects hashing
     * alike. Because the setters mutate these fields, an instance must not be changed while it
     * sits in a hash-based set.
     */
    @Override
    public int hashCode() {
        int result = clientOs != null ? clientOs.hashCode() : 0;
        result = 31 * result + (userToken != null ? userToken.hashCode() : 0);
        result = 31 * result + (campaignId != null ? campaignId.hashCode() : 0);
        result = 31 * result + (availablePageId != null ? availablePageId.hashCode() : 0);
        result = 31 * result + (mediaId != null ? mediaId.hashCode() : 0);
        result = 31 * result + (metricName != null ? metricName.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (metricNumericValue != null ? metricNumericValue.hashCode() : 0);
        result = 31 * result + (metricStringValue != null ? metricStringValue.hashCode() : 0);
        result = 31 * result + (metricLocation != null ? metricLocation.hashCode() : 0);
        return result;
    }

}
