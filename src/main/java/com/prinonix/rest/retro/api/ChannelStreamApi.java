package com.prinonix.rest.retro.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The video stream of a channel: the campaign's client code and the channel as media filter.
 */
public interface ChannelStreamApi {

    @GET("videostream")
    Call<ResponseBody> getStreamMessages(@Query("clientCode") String clientCode,
                                         @Query("mediaFilter") String channelId);
}
