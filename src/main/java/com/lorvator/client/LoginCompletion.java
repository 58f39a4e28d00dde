/*
 * Callback pair that reports whether a login succeeded or failed.
 */
package com.lorvator.client;

public interface LoginCompletion {

	public void loginSuccess();
	public void loginFail();
	
}
