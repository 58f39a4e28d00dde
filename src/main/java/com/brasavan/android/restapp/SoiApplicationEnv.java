package com.brasavan.android.restapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The named environment the app runs in: the backend's address and the feature switches, read
 * from the asset "<name>.properties". A JVM system property "lorvator.env.<key>" takes the place
 * of the file's value, so that runs and tests can point the app at their own backend.
 */
public class SoiApplicationEnv {

    private static final String TAG = SoiApplicationEnv.class.getSimpleName();

    private static SoiApplicationEnv _instance;

    private final Properties properties = new Properties();
    private String hostName;

    /**
     * Replaces any earlier instance. A missing settings file leaves every key at its default.
     */
    public static SoiApplicationEnv createInstance(String name, Context context) {
        _instance = new SoiApplicationEnv(name, context);
        return _instance;
    }

    public static SoiApplicationEnv getInstance() {
        return _instance;
    }

    private SoiApplicationEnv(String name, Context context) {
        try (InputStream in = context.getAssets().open(name + ".properties")) {
            properties.load(in);
        } catch (IOException e) {
            Log.w(TAG, TAG + " no settings for environment " + name + " " + e);
        }
        hostName = getString("hostName");
    }

    public String getString(String key) {
        String value = System.getProperty("lorvator.env." + key);
        return value != null ? value : properties.getProperty(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Points the backend at another host; the port and paths stay.
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public boolean isHostSelection() {
        return getBoolean("hostSelection", false);
    }

    private String getServerUrl(String pathKey) {
        String port = getString("port");
        return getString("scheme") + "://" + hostName + (TextUtils.isEmpty(port) ? "" : ":" + port) + getString(pathKey);
    }

    /**
     * The backend's base URL, ending in "/", e.g. http://localhost:8088/api/.
     */
    public String getBaseUrl() {
        return getServerUrl("basePath");
    }

    public String getUrlForEndpoint(String endpoint) {
        return getBaseUrl() + endpoint;
    }

    public String getJavaInterimServerUrlForEndpoint(String endpoint) {
        return getServerUrl("interimPath") + endpoint;
    }

    public String getReceiverAppId() {
        return getString("receiverAppId");
    }

    public boolean isCoppaCompliance() {
        return getBoolean("coppaCompliance", false);
    }

    /**
     * The comma-separated "facebookScopes", e.g. "public_profile,email".
     */
    public List<String> getFacebookScopes() {
        String scopes = getString("facebookScopes");
        return TextUtils.isEmpty(scopes) ? Collections.<String>emptyList() : Arrays.asList(scopes.split("\\s*,\\s*"));
    }
}
