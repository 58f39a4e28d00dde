/*
 * Declares a GET on search-items that returns a list of SuggestionSearch items for the campaignId
 * query parameter.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.service.model.SuggestionSearch;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchSuggestionsApi {
  @GET("search-items")
  Call<List<SuggestionSearch>> getSearchSuggestions(@Query("campaignId") String campaignId);
}
