/*
 * Turns the orientation names listed in a page's component data into one requested orientation for
 * an Activity. The page overload parses the component data JSON and takes the array under
 * PAGE_CUSTOM_ORIENTATIONS_SUPPORTED. The JSONArray overload copies its strings into a HashSet,
 * and the set overload picks the ActivityInfo constant. Each missing or unreadable input falls
 * back to one default: UNSPECIFIED for VideoDetailsActivity and SENSOR_PORTRAIT for any other
 * activity.
 */
package com.lorvator.client.page_features;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.lorvator.client.Constants;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.service.model.AvailablePage;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * control {@link com.lorvator.service.model.AvailablePage} supported orientations<br/>
 * <p>
 * The supported orientations are read from {@link Constants#PAGE_CUSTOM_ORIENTATIONS_SUPPORTED} in the page component data.
 */
public class PageSuportedCustomOrientation {
    private static final String TAG = PageSuportedCustomOrientation.class.getSimpleName();

    /**
     * Only static helpers, so the class is not instantiated.
     */
    private PageSuportedCustomOrientation(){}

    /**
     * @param setSupportedOrientations a Set with values as descibed in {@link Constants#PAGE_CUSTOM_ORIENTATIONS_SUPPORTED}
     */
    public static void requestCustomOrientationValue(Activity activity, HashSet<String> setSupportedOrientations) {
        // A null or empty set gets the same per-activity default as the other fallback paths.
        if(setSupportedOrientations == null || setSupportedOrientations.size() == 0) {
            //See the same on requestCustomOrientationValue(activity, jsonArraySupportedOrientation)
            if(activity instanceof VideoDetailsActivity)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else if(setSupportedOrientations.contains("upsideDown") && !setSupportedOrientations.contains("landscapeLeft") && !setSupportedOrientations.contains("landscapeRight")) {
            // Checked before the portrait-only branch, so {"portrait","upsideDown"} lands here and
            // allows both portrait directions through the sensor rather than fixing plain
            // portrait.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else if(setSupportedOrientations.contains("portrait") && !setSupportedOrientations.contains("upsideDown") && !setSupportedOrientations.contains("landscapeLeft") && !setSupportedOrientations.contains("landscapeRight")) {
            // Only the four known names are tested, so extra unknown names do not matter:
            // {"portrait","foo"} still gives fixed PORTRAIT.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if((setSupportedOrientations.contains("landscapeLeft") || setSupportedOrientations.contains("landscapeRight")) && (!setSupportedOrientations.contains("portrait") && !setSupportedOrientations.contains("upsideDown"))) {
            // Any landscape name without a portrait name gives sensor landscape, so
            // {"landscapeLeft"} alone still allows both landscape sides.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else if((setSupportedOrientations.contains("portrait") || setSupportedOrientations.contains("upsideDown")) && (setSupportedOrientations.contains("landscapeLeft") || setSupportedOrientations.contains("landscapeRight"))) {
            // Names from both groups, such as {"portrait","landscapeRight"}, give USER, which
            // leaves rotation to the user's system setting.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }else{// none of the known orientations
            // Reached only when the set holds none of the four known names, for example {"foo"}.
            if(activity instanceof VideoDetailsActivity)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * @param jsonArraySupportedOrientation a json array with values as descibed in {@link Constants#PAGE_CUSTOM_ORIENTATIONS_SUPPORTED}
     */
    public static void requestCustomOrientationValue(Activity activity, JSONArray jsonArraySupportedOrientation) {
        Log.v(TAG, TAG + " jsonArraySupportedOrientation "+jsonArraySupportedOrientation);
        // A null array can only come from a direct caller, because the page overload's
        // getJSONArray throws instead of returning null.
        if(jsonArraySupportedOrientation != null) {
            HashSet<String> orientationSupported = new HashSet<>();
            // Duplicate entries collapse in the set, so their order and count do not change the
            // result.
            for(int i=0; i<jsonArraySupportedOrientation.length();i++){
                try {
                    orientationSupported.add(jsonArraySupportedOrientation.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The set is then handled by the set overload, including the empty-set default when no
            // entry was readable.
            requestCustomOrientationValue(activity, orientationSupported);
        }else{
            if(activity instanceof VideoDetailsActivity)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * @see #requestCustomOrientationValue(Activity, HashSet)
     * @see #requestCustomOrientationValue(Activity, JSONArray)
     */
    public static void requestCustomOrientationValue(Activity activity, AvailablePage page) {
        // A missing page or missing component data gets the per-activity default without any
        // parsing.
        if(page != null && page.getComponentData() != null) {
            try {
                JSONObject componentDataObj = new JSONObject(page.getComponentData());
                // getJSONArray throws when the key is absent or is not an array, so both cases
                // reach the catch block below.
                JSONArray jsonArray = componentDataObj.getJSONArray(Constants.PAGE_CUSTOM_ORIENTATIONS_SUPPORTED);
                requestCustomOrientationValue(activity, jsonArray);
            } catch (JSONException e) {
                // Malformed component data, a missing key or a non-array value all end here with
                // the per-activity default.
                e.printStackTrace();
                if(activity instanceof VideoDetailsActivity)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }else{
            if(activity instanceof VideoDetailsActivity)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }



}
