/*
 * Declares a form-encoded POST to the article endpoint that requests JSON and returns the body as
 * an untyped Map.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ArticleApi {

  /**
   * The isbnCode argument is sent under the field name primaryKey, and topID is sent under
   * topLevel.
   */
  @FormUrlEncoded
  @POST("article")
  @Headers("Accept: application/json")
  Call<Map> article(@Field("appId") String appId,
                    @Field("clientCode") String clientCode,
                    @Field("primaryKey") String isbnCode,
                    @Field("abFbUserToken") String fbToken,
                    @Field("pageId") String pageNumber,
                    @Field("topLevel") String topID,
                    @Field("clientOS") String clientOS);

}
