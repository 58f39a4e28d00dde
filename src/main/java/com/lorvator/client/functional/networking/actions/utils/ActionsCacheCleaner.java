/*
 * Wipes cached access-action state by clearing each SharedPreferences file named in
 * AccessAction.getPrefsKeys(), then the file named after the ProfileFormAction class.
 */
package com.lorvator.client.functional.networking.actions.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.functional.networking.actions.AccessAction;
import com.lorvator.client.functional.networking.actions.ProfileFormAction;

public class ActionsCacheCleaner {


	private ActionsCacheCleaner() {
		throw new UnsupportedOperationException("Can't create instance of class "+getClass().getSimpleName());
	}

	public static void clearAccessActionsCache() {
		String[] prefsKeys = AccessAction.getPrefsKeys();
		for (String prefKey : prefsKeys) {
			SharedPreferences sPrefs = LorvatorApplication.getInstance().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sPrefs.edit();
			editor.clear().apply();
		}
		SharedPreferences sPrefs = LorvatorApplication.getInstance().getSharedPreferences(ProfileFormAction.class.getSimpleName(), Context.MODE_PRIVATE);
		// Unlike apply() in the loop, commit() writes synchronously, so this file is cleared on
		// disk before the method returns.
		sPrefs.edit().clear().commit();
	}

}
