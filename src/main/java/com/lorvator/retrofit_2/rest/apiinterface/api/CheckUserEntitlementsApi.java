/*
 * Declares a GET on the app endpoint that reads a user's entitlements. It passes the campaign
 * token as clientCode and the user token as hasUserToken query parameters.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.EntitlementsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CheckUserEntitlementsApi {
  @GET("app")
  Call<EntitlementsResponse> getUserEntitlements(@Query("clientCode") String campaignToken,
                                                 @Query("hasUserToken") String userToken);
}
