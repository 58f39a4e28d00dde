/*
 * Empty reply type for a login action, typed as an access action.
 */
package com.lorvator.retrofit_2.rest.apiinterface.response;

public class LoginActionResponse extends AccessActionsResponse {
}
