/*
 * Declares a form-encoded POST to the otp endpoint that sends delta, the campaign token as
 * clientCode, and charSequence, then parses the reply as NetworkingConnectionsResponse.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectionsResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OneTimePass {
  @FormUrlEncoded
  @POST("otp")
  Call<NetworkingConnectionsResponse> connections(
    @Field("delta") long delta,
    @Field("clientCode") String campaignToken,
    @Field("charSequence") String charSequence);
}
