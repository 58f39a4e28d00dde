package com.brasavan.android.restapp;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Base application: the environment settings, the user's preferences (the app's default
 * SharedPreferences, where AvailablePage reads an overlay's flag) and a few display helpers.
 */
public class SoiApplication extends Application {

    public SoiApplicationEnv getEnv() {
        return SoiApplicationEnv.getInstance();
    }

    private SharedPreferences getUserPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean getUserPreferenceBool(String key, boolean defaultValue) {
        return getUserPreferences().getBoolean(key, defaultValue);
    }

    public String getUserPreferenceString(String key, String defaultValue) {
        return getUserPreferences().getString(key, defaultValue);
    }

    public void putUserPreference(String key, boolean value) {
        getUserPreferences().edit().putBoolean(key, value).apply();
    }

    public void putUserPreferenceString(String key, String value) {
        getUserPreferences().edit().putString(key, value).apply();
    }

    /**
     * Rounds to the nearest pixel, e.g. 5dp on a density of 1.5 gives 8px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The screen's width in pixels.
     */
    public int getWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The screen's height in pixels.
     */
    public int getHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isXhdpiOrHighter() {
        return getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * The drawable that the activity's theme gives the attribute, or null when the theme gives
     * none.
     */
    public Drawable getThemeDrawable(Activity activity, int attr) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }
}
