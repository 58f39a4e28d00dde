/*
 * Plain serializable holder for one CAMPAIGN_AUTH row: a nullable id, a token string and the
 * campaign package id, filled by CampaignAuthDao through the three-argument constructor or the
 * setters.
 */
package com.lorvator.service.model;

import java.io.Serializable;

/**
 * greenDAO entity for a campaign's authentication token, kept in CAMPAIGN_AUTH.
 */
public class CampaignAuth implements Serializable {

    private Long id;
    private String token;
    /**
     * Primitive, so it is never null and is always bound on write; a new instance starts at 0.
     */
    private long campaignPackageId;

    public CampaignAuth() {
    }

    public CampaignAuth(Long id, String token, long campaignPackageId) {
        this.id = id;
        this.token = token;
        this.campaignPackageId = campaignPackageId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getCampaignPackageId() {
        return campaignPackageId;
    }

    public void setCampaignPackageId(long campaignPackageId) {
        this.campaignPackageId = campaignPackageId;
    }
}
