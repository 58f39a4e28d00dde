/*
 * Plain holder for an article search reply. media is a list of untyped key-value maps, so each
 * item's fields are read by key rather than through typed accessors.
 */
package com.lorvator.retrofit_2.rest.apiinterface.response;

import java.util.List;
import java.util.Map;

public class ArticlesSearchResponse {

    public long lastUpdated;
    public List<Map<String, Object>> media;
    public int mediaCount;
    public long serverTime;

    @Override
    public String toString() {
        return "ArticlesSearchResponse{" +
                "lastUpdated=" + lastUpdated +
                ", mediaCount=" + mediaCount +
                ", serverTime=" + serverTime +
                ", media=" + media +
                '}';
    }
}
