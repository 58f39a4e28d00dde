/*
 * Declares a form-encoded POST to the articles endpoint that fetches several articles at once. The
 * campaign token is sent as clientCode, and all the ids go in one string field.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.ArticlesSearchResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ArticlesApi {
  @FormUrlEncoded
  @POST("articles")
  Call<ArticlesSearchResponse> getArticlesByIds(@Field("clientCode") String campaignToken,
                                                @Field("ids") String articleIds);
}
