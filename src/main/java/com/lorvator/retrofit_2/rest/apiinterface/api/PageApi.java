/*
 * Declares a GET on page/{slug} whose body comes back as an untyped Map.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PageApi {
  /**
   * Retrofit inserts clientCode without encoding it, so callers must pass it already encoded.
   */
  @GET("page/{slug}")
  Call<Map> getPageArticles(
    @Query(encoded = true, value = "clientCode") String campaignToken,
    @Path("slug") String slug,
    @Query("topLevel") String topLevelValue,
    @Query("pageId") String pageRemoteId);
}
