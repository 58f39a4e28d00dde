/*
 * Supplies an end-user token by passing a String fixed at construction to the static
 * VideoDetailsActivity._lambda$playInMpxFromArticle$15 and returning its result.
 */
package com.lorvator.client.videostream;

import com.calbeto.adk.token.api.EndUserTokenProvider;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$11 implements EndUserTokenProvider {
    /**
     * Captured at creation and reused on every getEndUserToken call; no activity instance is held.
     */
    private final String value;

    private VideoDetailsActivity$$Lambda$11(String value) {
        this.value = value;
    }

    private static EndUserTokenProvider create(String value) {
        return new VideoDetailsActivity$$Lambda$11(value);
    }

    public static EndUserTokenProvider lambdaFactory$(String value) {
        return new VideoDetailsActivity$$Lambda$11(value);
    }

    @Override
    @LambdaForm$Hidden
    public String getEndUserToken() {
        // The token is computed on each request and is not cached here.
        return VideoDetailsActivity._lambda$playInMpxFromArticle$15(this.value);
    }
}
