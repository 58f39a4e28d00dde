/*
 * Declares a form-encoded POST to usermessaging/randomcandidates that returns candidates as
 * NetworkingConnectionsResponse. The limit, the offset and pageRemoteId are all sent as string
 * fields, next to both tokens.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectionsResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RandomCandidatesApi {
  @FormUrlEncoded
  @POST("usermessaging/randomcandidates")
  Call<NetworkingConnectionsResponse> randomCandidates(
    @Field("abFbUserToken") String accessToken,
    @Field("abCampaignToken") String campaignToken,
    @Field("pageItemsLimit") String pageItemsLimit,
    @Field("pageItemsOffset") String pageItemsOffset,
    @Field("pageRemoteId") String pageRemoteId);
}
