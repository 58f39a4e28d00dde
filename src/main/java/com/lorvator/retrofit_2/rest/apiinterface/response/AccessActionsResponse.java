/*
 * Empty abstract base type shared by the access action reply classes.
 */
package com.lorvator.retrofit_2.rest.apiinterface.response;

public abstract class AccessActionsResponse {
}
