/*
 * Implements an access action that requires the user to be logged in with social interaction
 * permitted. The isRequired flag comes from a JSON string or is given directly, and is passed to
 * the login screen. perform continues to the base class once the user is permitted, unless the
 * action was started from JavaScript; otherwise it opens the login screen, as handleFail also
 * does. Equality is by class, so any two instances are equal.
 */
package com.lorvator.client.functional.networking.actions;

import android.content.IntentFilter;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.functional.networking.actions.utils.ActionsDataUtils;
import com.lorvator.retrofit_2.rest.apiinterface.response.AccessActionsResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.LoginActionResponse;

import org.json.JSONObject;

public class LoginAccessAction extends AccessAction {

	private final static String TAG = LoginAccessAction.class.getSimpleName();
	
	private final boolean mIsInitedFromJs;
	
	private final static String ACTION_IS_REQUIRED_KEY = "isRequired";
	
	private final boolean isRequired;
	
	/**
	 * Only an "isRequired" value that parses to the integer 1 gives true; JSONObject.getString
	 * turns a numeric 1 into "1", so {"isRequired":1} also works. A missing key, malformed JSON or
	 * a value such as "true" is logged and leaves false.
	 */
	public LoginAccessAction(String jsonStr, boolean isInitedFromJs) {
		mIsInitedFromJs = isInitedFromJs;
		boolean isRequiredLocallVal = false;
		
		try{
		     JSONObject json = new JSONObject (jsonStr);
		     String isRequiredStr = json.getString(ACTION_IS_REQUIRED_KEY);
		     isRequiredLocallVal = (Integer.parseInt(isRequiredStr) == 1) ? true : false;
				  
		}catch (Exception e){
		      e.printStackTrace();
		      Log.w(TAG, TAG +" error while parsing jsonStr "+jsonStr+" e "+e);
		}
		finally{
			// Assigning in finally sets the final field exactly once on every path.
			isRequired = isRequiredLocallVal;
		}
	}
	
	public LoginAccessAction(boolean isRequired, boolean isInitedFromJs) {
		this.isRequired = isRequired;
		mIsInitedFromJs = isInitedFromJs;
	}

	@Override
	public boolean isSuccess() {
		// Both the permission flag and the stored login completion check must hold.
		boolean isFbLoggedIn = LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()
				&& ActionsDataUtils.checkLoginActionComplete();	
		Log.v(TAG, TAG+" isSuccess isFbLoggedIn "+isFbLoggedIn);
		return isFbLoggedIn;
	}

	@Override
	public Class getResponseClass() {
		return LoginActionResponse.class;
	}

	@Override
	public void saveResult(ActionsAccessActivity actionsAccessActivity,
			AccessActionsResponse accessActionsResponse) {
	}

	@Override
	public boolean equals(Object o) {
		// Flags are ignored, so every LoginAccessAction equals every other; the class-name hash
		// keeps hashCode consistent with this.
		return (o.getClass().equals( LoginAccessAction.class));
	}

	@Override
	public int hashCode() {
		return LoginAccessAction.class.getSimpleName().hashCode();
	}
	
	@Override
	public void perform(ActionsAccessActivity actionsAccessActivity) {
		if (LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {
			// When started from JavaScript, the next action is not chained from here.
			if (!mIsInitedFromJs) {
				super.perform(actionsAccessActivity);
			} else {
				Log.v(TAG, TAG + " jj perform inited from js. Skipping performing next action");
			}

		} else {
			initLoginActivity(actionsAccessActivity);
		}

	}
	
	@Override
	protected void handleFail(ActionsAccessActivity actionsAccessActivity) {
		Log.w(TAG, " handleFail case invoked while Login action peerformed.");
		initLoginActivity(actionsAccessActivity);
	}
	
	private void initLoginActivity(ActionsAccessActivity actionsAccessActivity) {
		IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_CAMPAIGN");
		
		intentFilter.addAction("com.lorvator.INTENT_UPDATE_USEr");
		intentFilter.addAction("com.lorvator.INTENT_LOGIN_USER_CLOSE");
		intentFilter.addAction("com.lorvator.INTENT_UPDATE_USER_FAIL");
		// isRequired is forwarded so the login screen knows whether the login is mandatory.
		LorvatorApplication.getInstance()
				.showLoginForResult(actionsAccessActivity, isRequired);

	}

}
