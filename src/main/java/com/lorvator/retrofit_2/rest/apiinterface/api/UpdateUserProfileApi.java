/*
 * Declares a form-encoded POST to userprofile that sends the userProfileJson argument as the
 * single field userProfileFields, along with the user and campaign tokens, and parses the reply as
 * NetworkingConnectResponse.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UpdateUserProfileApi {
  @FormUrlEncoded
  @POST("userprofile")
  Call<NetworkingConnectResponse> updateUserProfile(@Field("abFbUserToken") String fbToken,
                                          @Field("abCampaignToken") String campaignToken,
                                          @Field("userProfileFields") String userProfileJson);
}
