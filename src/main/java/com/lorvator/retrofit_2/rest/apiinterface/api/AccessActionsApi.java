/*
 * Declares one form-encoded POST to the policyentitlement endpoint that submits an access code for
 * a policy, sending the user token, campaign token, policy id and code as form fields.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.CouponCodeActionResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AccessActionsApi {
  @FormUrlEncoded
  @POST("policyentitlement")
  Call<CouponCodeActionResponse> acceptCouponCode(
    @Field("abFbUserToken") String accessToken,
    @Field("abCampaignToken") String campaignToken,
    @Field("policyId") long policyId,
    @Field("accessCode") String accessCode);
}
