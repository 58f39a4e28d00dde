package com.lorvator.client.page_features;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.lorvator.client.Constants;
import com.lorvator.service.model.AvailablePage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link com.lorvator.service.model.AvailablePage} full screen support functions
 */
public class FullscreenSupport {

    private static final String TAG = FullscreenSupport.class.getSimpleName();

    private FullscreenSupport(){}
    /**
     * Switches the activity window between full screen (hidden status and navigation bars) and the normal system UI,
     * using {@link View#setSystemUiVisibility(int)} on the decor view.
     */
    public static void switchFullscreenMode(Activity activity, boolean isToFullScreen) {
        View decorView = activity.getWindow().getDecorView();
        int currAndroidVersion = Build.VERSION.SDK_INT;
        // The flags depend on the SDK level. Level 16 and above adds the layout-stable,
        // layout-hide-navigation and fullscreen flags, and level 19 and above adds sticky
        // immersive mode. Leaving full screen keeps the three layout flags on 16+, so content
        // stays laid out behind the bars and does not shift when they come back.
        decorView.setSystemUiVisibility(isToFullScreen ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // hide nav bar
                | (currAndroidVersion >= 16 ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN:0)        // hide status bar
                | (currAndroidVersion >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY:0)
                :
                (currAndroidVersion >= 16 ?
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN:0)
        );
    }

    /**
     * Applies the full screen setting stored in the page component data.
     * @see #switchFullscreenMode(Activity, boolean)
     */
    public static void fullScreenFromPage(Activity activity, AvailablePage page) {
        // With no activity, page or component data the window is left as it is and only a warning
        // is logged.
        if(activity != null && page != null && page.getComponentData() != null) {
            try {
                JSONObject componentDataObj = new JSONObject(page.getComponentData());
                // A missing key means normal system UI. Component data that is not valid JSON
                // leaves the current mode unchanged.
                boolean isToFullScreen = componentDataObj.optBoolean(Constants.PAGE_FULLSCREEN, false);
                switchFullscreenMode(activity, isToFullScreen);
            } catch (JSONException e) {
                Log.w(TAG, TAG + " fullScreenFromPage component data can't be json object");
                e.printStackTrace();
            }
        }else{
            Log.w(TAG, TAG + " fullScreenFromPage attempt to set full screen actibity " + activity +" page " +page+ (page!=null? "component data "+page.getComponentData():""));
        }
    }
}
