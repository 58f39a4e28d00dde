package com.calbeto.adk.token.api;

/**
 * Gives the end user's token that protected releases are requested with.
 */
public interface EndUserTokenProvider {

    String getEndUserToken();
}
