/*
 * Implements an access action that shows a page's fragment inside the access activity. The target
 * page is looked up by remote id once, at construction. In the "always" include mode isSuccess is
 * false, so perform shows the page on every run; any other mode counts as done and defers to the
 * base class. Equality is by identity, with a matching per-instance hash.
 */
package com.lorvator.client.functional.networking.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.Constants;
import com.lorvator.client.page_features.FullscreenSupport;
import com.lorvator.client.page_features.PageSuportedCustomOrientation;
import com.lorvator.retrofit_2.rest.apiinterface.response.AccessActionsResponse;
import com.lorvator.service.model.AvailablePage;
import com.bugsense.trace.BugSenseHandler;

public class PageAccessAction extends AccessAction {

	private final static String TAG = PageAccessAction.class.getSimpleName();
	
	private String mPageId;  
	private String mIncludeMode;
	private AvailablePage mTargetPage;
	
	/**
	 * Its identity hash gives each instance its own hashCode, consistent with identity equals;
	 * transient keeps it out of serialization.
	 */
	private final transient Object stubHashObject =  new Object(); 
	
	public PageAccessAction(String targetPageId, String includeMode) {
		this.mPageId = targetPageId;
		this.mIncludeMode = includeMode;
		// May be null if no page has this remote id; the null is only handled when the action is
		// performed.
		this.mTargetPage =  AvailablePage.findOneByRemoteId(mPageId, LorvatorApplication.getSession());		
	}
	
	@Override
	public boolean equals(Object o) {
		return o == this;
	}

	@Override
	public int hashCode() {
		return stubHashObject.hashCode();
	}

	@Override
	public boolean isSuccess() {
		// In the "always" include mode the action has to be executed every time
		return Constants.PAGE_ACTION_INCLUDE_MODE_ALWAYS.equals(mIncludeMode) ? false : true;
	}
	
	@Override
	public void perform(ActionsAccessActivity actionsAccessActivity) {
		if (isSuccess()) {
			super.perform(actionsAccessActivity);
		}else{
			internalPageActionImpl(actionsAccessActivity);
		}
		
	}

	private void internalPageActionImpl(final ActionsAccessActivity actionsAccessActivity) {
				

		if (mTargetPage == null) {
			// With no page found, the error is only logged and nothing is shown.
			Log.e(TAG, TAG+" jj internalPageActionImpl error page execution due to null");
		} else {
			Log.v(TAG, TAG+" jj perform in action mTargetPage "+mTargetPage);

			// Orientation and fullscreen are applied from the page before its fragment is shown.
			PageSuportedCustomOrientation.requestCustomOrientationValue(
					actionsAccessActivity, mTargetPage);

			FullscreenSupport.fullScreenFromPage(actionsAccessActivity, mTargetPage);
			
			Class<?> fragmentClazz = mTargetPage.getFragmentClass();
			if (fragmentClazz == null) {    
				Log.e(TAG, TAG+" jj fragmentClazz error is null for mTargetPage "+mTargetPage);
			}else{
				 	
				Fragment fragment = null;
				try {
					// Reflection needs an accessible no-argument constructor; if it fails, the
					// exception is logged and reported and nothing is shown.
					fragment = (Fragment)fragmentClazz.newInstance();
					Bundle args = new Bundle();
					// The page travels in the fragment's arguments, so it must be Serializable.
					args.putSerializable("com.lorvator.PARAM_PAGE", mTargetPage);
				    fragment.setArguments(args);
				  
				    actionsAccessActivity.showFragment(fragment);
				    
				    
				} catch (InstantiationException e) {
					Log.e(TAG, TAG+" jj reflection exception InstantiationException "+e);
					BugSenseHandler.sendException(e);;
				} catch (IllegalAccessException e) {
					Log.e(TAG, TAG+" jj reflectiom exception IllegalAccessException "+e);
					BugSenseHandler.sendException(e);;
				}

				
			}
		}
		
	}
	
	@Override
	public Class<AccessActionsResponse> getResponseClass() {
		// This action makes no server request, so it has no response type and saveResult stores
		// nothing.
		return null;
	}

	@Override
	public void saveResult(ActionsAccessActivity actionsAccessActivity,
			AccessActionsResponse accessActionsResponse) {
		
	}

}
