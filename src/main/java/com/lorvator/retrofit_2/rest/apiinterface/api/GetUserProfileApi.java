/*
 * Declares a GET on userprofile that fetches one profile into the nested User type of
 * NetworkingConnectionsResponse, with both tokens sent as query parameters.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectionsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GetUserProfileApi {
  @GET("userprofile")
  Call<NetworkingConnectionsResponse.User> getUserProfile(@Query("abFbUserToken") String fbToken,
                                                          @Query("abCampaignToken") String campaignToken);
}
