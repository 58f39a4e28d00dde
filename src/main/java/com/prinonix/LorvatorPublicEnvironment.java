package com.prinonix;

import android.util.Log;

import java.util.Map;

/**
 * Holds current environment configuration of the library.
 *
 */
public class LorvatorPublicEnvironment {

    private static final String TAG = LorvatorPublicEnvironment.class.getSimpleName();

    /**
     * Path base. WARNING! Changes are applied globally! Use cautiously.
     */
    public static final String DEFAULT_PATH_BASE = "api/";

    private static final String DEFAULT_NET_PROTOCOL = "https";

    /**
     * Production host used when KEY_HOST_NAME is absent from the configuration map.
     */
    private static final String DEFAULT_HOST_NAME = new String(
            // NOTE avoid IDEs converting this char array
            new char[]
                    {'p', 'r', 'i', 'm', 'a', 'r', 'y', '.', 'h', 'o', 's', 't', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'}
    );

    private static final String DEFAULT_CUSTOM_HOST_NAME = new String(
            new char[]
                    {}
    );

    private static final String DEFAULT_TEST_HOST_NAME = new String(
            // NOTE avoid IDEs converting this char array
            new char[]
                    {'s', 't', 'a', 'g', 'i', 'n', 'g', '.', 'h', 'o', 's', 't', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'}
    );

    private static final String DEFAULT_LR_PUBLISHER_ID = "";

    // used as input map keys
    public static class SdkLorvatorEnvKeys {
        /**
         * The only key the constructor requires; every other key has a default.
         */
        public static final String KEY_CLIENT_CODE = "KEY_CLIENT_CODE";
        public static final String KEY_LR_PUBLISHER_ID = "KEY_LR_PUBLISHER_ID";
        public static final String KEY_PATH_BASE = "KEY_PATH_BASE";
        public static final String KEY_NET_PROTOCOL = "KEY_NET_PROTOCOL";
        public static final String KEY_HOST_NAME = "KEY_HOST_NAME";
        public static final String KEY_TEST_HOST_NAME = "KEY_TEST_HOST_NAME";
        public static final String KEY_CUSTOM_HOST_NAME = "KEY_CUSTOM_HOST_NAME";
    }

    // for host names
    public enum ServerBaseUri {
        USE_TEST,
        USE_PRODUCTION,
        USE_CUSTOM
    }

    private final String hostNameProduction;
    private final String hostNameTest;
    private final String hostNameCustom;
    private final String clientCode;
    private final String liveRailPublisherId;
    private final String pathBase;
    private final String protocol;
    private final ServerBaseUri useServer;

    /**
     * Selects the production host.
     */
    public LorvatorPublicEnvironment(Map<String, String> configuration) {
        this(configuration, ServerBaseUri.USE_PRODUCTION);
    }

    // handles the variables
    public LorvatorPublicEnvironment(Map<String, String> configuration, ServerBaseUri useServer) {

        // A null map, an empty map, or a map without KEY_CLIENT_CODE throws RuntimeException. Only
        // the presence of the key is checked, so a null value passes.
        if (isEmptyOrDoesNotContain(configuration)) {
            Log.v(TAG, TAG + " configuration map is empty");
            throw new RuntimeException("Can't initialize Lorvator sdk environment. Map " + configuration + " does not contain basic keys");
        }

        clientCode = configuration.get(SdkLorvatorEnvKeys.KEY_CLIENT_CODE);

        // may not exist in map
        String hostName = configuration.get(SdkLorvatorEnvKeys.KEY_HOST_NAME);
        // Only an absent or null-valued entry takes the default; any other value, even an empty
        // one, is kept as given. The same rule applies to each setting below.
        hostNameProduction = hostName != null ? hostName : DEFAULT_HOST_NAME;

        String testHostName = configuration.get(SdkLorvatorEnvKeys.KEY_TEST_HOST_NAME);
        hostNameTest = testHostName != null ? testHostName : DEFAULT_TEST_HOST_NAME;

        String customHostName = configuration.get(SdkLorvatorEnvKeys.KEY_CUSTOM_HOST_NAME);
        hostNameCustom = customHostName != null ? customHostName : DEFAULT_CUSTOM_HOST_NAME;

        String pathBase = configuration.get(SdkLorvatorEnvKeys.KEY_PATH_BASE);
        this.pathBase = pathBase != null ? pathBase : DEFAULT_PATH_BASE;

        String liveRailId = configuration.get(SdkLorvatorEnvKeys.KEY_LR_PUBLISHER_ID);
        liveRailPublisherId = liveRailId != null ? liveRailId : DEFAULT_LR_PUBLISHER_ID;

        String protocol = configuration.get(SdkLorvatorEnvKeys.KEY_NET_PROTOCOL);
        this.protocol = protocol != null ? protocol : DEFAULT_NET_PROTOCOL;

        // A null choice is stored as USE_PRODUCTION, so useServer is never null after
        // construction.
        this.useServer = useServer != null ? useServer : ServerBaseUri.USE_PRODUCTION;
    }

    private boolean isEmptyOrDoesNotContain(Map<String, String> configuration) {
        return (configuration == null || configuration.isEmpty() || !containsBasicKeys(configuration));
    }

    /**
     * True only if the map is non-null and contains KEY_CLIENT_CODE as a key.
     */
    private boolean containsBasicKeys(Map<String, String> configuration) {
        boolean result = configuration != null;
        result = result && configuration.containsKey(SdkLorvatorEnvKeys.KEY_CLIENT_CODE);
        return result;
    }

    public String getLiveRailPublisherId() {
        return liveRailPublisherId;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPathBase() {
        return pathBase;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getHostNameProduction() {
        return hostNameProduction;
    }

    public String getHostNameTest() {
        return hostNameTest;
    }

    public String getHostNameCustom() {
        return hostNameCustom;
    }

    public String getBaseUrl() {
        return String.format("%s://%s/%s", protocol, getCurrentHostName(), pathBase);
    }

    /**
     * USE_TEST picks the test host, USE_CUSTOM picks the custom host, and USE_PRODUCTION or any
     * other case picks the production host.
     */
    public String getCurrentHostName() {
        String currentHostName;
        if (useServer == null) {
            currentHostName = hostNameProduction;
        } else {
            switch (useServer) {
                case USE_TEST:
                    currentHostName = hostNameTest;
                    break;
                case USE_CUSTOM:
                    currentHostName = hostNameCustom;
                    break;
                case USE_PRODUCTION:
                    currentHostName = hostNameProduction;
                    break;
                default:
                    currentHostName = hostNameProduction;
                    break;
            }
        }
        return currentHostName;
    }

}
