/*
 * Declares a GET for stream messages, parsed into StreamMessagingResponse. The campaign token,
 * media and sub-type filters, user token and message date are all sent as query parameters.
 */
package com.lorvator.retrofit_2.rest.apiinterface.api;

import com.lorvator.retrofit_2.rest.apiinterface.response.StreamMessagingResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LegacyApi_StreamMessagingApi {

  /**
   * Because this URL is absolute, Retrofit ignores the configured base URL for this call.
   */
  @GET("http://my.v2.streamhost.example/api/rev8/stream")
  Call<StreamMessagingResponse> getStreamMessages(@Query("clientCode") String campaignToken,
                                                  @Query("mediaFilter") String mediaFilter,
                                                  @Query("hasUserToken") String userFbToken,
                                                  @Query("subTypeFilter") String subTypeFilter,
                                                  @Query("remoteId") String messageDate);

}
