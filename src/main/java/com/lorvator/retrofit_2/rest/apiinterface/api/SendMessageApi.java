/*
 * Declares a form-encoded POST to usermessaging/sendmessage that sends messageBody to the user
 * named by toAbFbUserId, along with the sender's user and campaign tokens, and parses the reply as
 * SendMessageResponse.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.SendMessageResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SendMessageApi {
  @FormUrlEncoded
  @POST("usermessaging/sendmessage")
  Call<SendMessageResponse> sendMessage(@Field("abFbUserToken") String fbToken,
                                        @Field("abCampaignToken") String campaignToken,
                                        @Field("toAbFbUserId") String toAbFbUserId,
                                        @Field("messageBody") String messageBody);
}
