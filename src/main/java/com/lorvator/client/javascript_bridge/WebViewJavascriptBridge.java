/*
 * Receives messages from page JavaScript through methods exposed with @JavascriptInterface and
 * turns them into in-process broadcasts. send parses the JSON string with Gson and reads its
 * "eventName" value. It maps one of three known event constants to a broadcast action, and for the
 * link and Facebook-login events it copies one value from the nested arguments map into the Intent
 * extras. It then sends the Intent through LocalBroadcastManager on the application instance.
 * Empty data or an unrecognised event is only logged and nothing is broadcast; init only logs.
 */
package com.lorvator.client.javascript_bridge;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.Constants;
import com.google.gson.Gson;

import java.util.Map;

public class WebViewJavascriptBridge {
	private static final String TAG = WebViewJavascriptBridge.class.getSimpleName();

	public WebViewJavascriptBridge() {
		Log.v(TAG, TAG + " jj WebViewJavascriptBridge ");
	}

	/**
	 * Callable from page script; it only logs its argument and changes no state.
	 */
	@JavascriptInterface
	public void init(String s) {
		Log.v(TAG, TAG + " 1 jj init js send  data  s " + s);
	}

	/**
	 * The second parameter is only logged and plays no part in choosing the broadcast.
	 */
	@JavascriptInterface
	public void send(String data, Object s) {
		if (TextUtils.isEmpty(data)) {
			Log.w(TAG, TAG + " jj send data is " + data);
		} else {
			Log.v(TAG, TAG + " jj js send  data " + data + " s " + s);
			Gson gson = new Gson();
			// Parsing into a raw Map.class gives nested maps, lists, strings, Double numbers and
			// booleans, and a JSON literal null gives a null map.
			Map<String, Object> mapJson = gson.fromJson(data, Map.class);
			// A null map yields "", and a missing key yields the text "null" through
			// concatenation, never a null reference.
			String retrievedJsonData = mapJson == null ? "" : "" + mapJson.get("eventName");
			Log.v(TAG, TAG + " jj js retrievedJsonData " + retrievedJsonData);
			String jsActionBroadcastTransformed = null;
			if (Constants.JS_BRIDGE_EVENT_CLOSE.equals(retrievedJsonData)) {
				jsActionBroadcastTransformed = Constants.JS_BRIDGE_CALLBACK_CLOSE_BTN;
			} else if (Constants.JS_BRIDGE_EVENT_LOGIN_FACEBOOK.equals(retrievedJsonData)) {
				jsActionBroadcastTransformed = Constants.JS_BRIDGE_CALLBACK_FACEBOOK_LOGIN_BTN;
			} else if (Constants.JS_BRIDGE_EVENT_LINK.equals(retrievedJsonData)) {
				jsActionBroadcastTransformed = Constants.JS_BRIDGE_CALLBACK_LINK_BTN;
			}
			// The action stays null when no branch above matched, and isEmpty treats null as
			// empty, so unknown events stop here.
			if (TextUtils.isEmpty(jsActionBroadcastTransformed)) {
				Log.w(TAG, TAG + " send event for data " + retrievedJsonData + " is not determined");
			} else {
				Intent bootstrapNewActionIntent = new Intent();
				bootstrapNewActionIntent.setAction(jsActionBroadcastTransformed);
				if (Constants.JS_BRIDGE_EVENT_LINK.equals(retrievedJsonData)) {
					// The instanceof test guards the cast below; an arguments value that is not a
					// JSON object is skipped, and the broadcast still goes out, just without the
					// extra.
					if (mapJson != null && mapJson.get(Constants.JS_BRIDGE_EVENT_ARGUMENTS) instanceof Map) {
						Map<String, String> eventArgs = (Map<String, String>) mapJson.get(Constants.JS_BRIDGE_EVENT_ARGUMENTS);
						if (eventArgs.containsKey(Constants.JS_BRIDGE_EVENT_LINK_ARGUMENTS_URL)) {
							// Concatenation turns a JSON null argument into the text "null" rather
							// than a null extra.
							String urlLink = "" + eventArgs.get(Constants.JS_BRIDGE_EVENT_LINK_ARGUMENTS_URL);
							Log.v(TAG, TAG + " jj send link " + urlLink);
							bootstrapNewActionIntent.putExtra(Constants.JS_BRIDGE_EVENT_LINK_ARGUMENTS_URL, urlLink);
						}
					}
				} else if (Constants.JS_BRIDGE_EVENT_LOGIN_FACEBOOK.equals(retrievedJsonData)) {
					if (mapJson != null && mapJson.get(Constants.JS_BRIDGE_EVENT_ARGUMENTS) instanceof Map) {
						Map<String, String> eventArgs = (Map<String, String>) mapJson.get(Constants.JS_BRIDGE_EVENT_ARGUMENTS);
						if (eventArgs.containsKey(Constants.JS_BRIDGE_EVENT_ARGUMENTS_IS_REQUIRED)) {
							String isRequiredLogin = "" + eventArgs.get(Constants.JS_BRIDGE_EVENT_ARGUMENTS_IS_REQUIRED);
							Log.v(TAG, TAG + " jj send isRequiredLogin " + isRequiredLogin);
							bootstrapNewActionIntent.putExtra(Constants.JS_BRIDGE_EVENT_ARGUMENTS_IS_REQUIRED, isRequiredLogin);
						}
					}
				}
				Log.v(TAG, TAG + " jj js before sending get action " + bootstrapNewActionIntent.getAction());
				// Only receivers registered in this process for the same action string get this
				// Intent.
				LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(bootstrapNewActionIntent);
			}
		}

	}
}
