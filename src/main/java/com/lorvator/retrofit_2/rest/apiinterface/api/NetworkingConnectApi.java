/*
 * Declares a form-encoded POST to usermessaging/connect that sends an action toward the user given
 * by toAbFbUserId. The caller's user and campaign tokens go with it.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NetworkingConnectApi {
  @FormUrlEncoded
  @POST("usermessaging/connect")
  Call<NetworkingConnectResponse> connect(
    @Field("abFbUserToken") String accessToken,
    @Field("abCampaignToken") String campaignToken,
    @Field("toAbFbUserId") Long toAbFbUserId,
    @Field("action") String action);
}
