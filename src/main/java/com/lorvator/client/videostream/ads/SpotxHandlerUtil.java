/*
 * Rewrites an ad tag URL whose host or scheme contains "spotx", in any case, so that its query
 * carries this app's package name, the advertising id, the current Unix time in seconds and a
 * player size. Existing parameters are rebuilt one by one. The bundle, id and timestamp values are
 * always overwritten, while width and height change only when the caller supplies non-empty
 * values. Any of the five not already present under that exact name are appended at the end with
 * defaults, where the size defaults to "0". Empty, unparsable or non-matching tags come back
 * unchanged.
 */
package com.lorvator.client.videostream.ads;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutablePair;

public class SpotxHandlerUtil {

    /**
     * Query parameter names filled in by fillValuesIfSpotxTo; the bracketed names end up literal
     * after the final bracket decoding.
     */
    public static final String SPOTX_PLAYER_WIDTH_PARAM = "player_width";
    public static final String SPOTX_PLAYER_HEIGHT_PARAM = "player_height";
    public static final String SPOTX_APP_BUNDLE_PARAM = "app[bundle]";
    public static final String SPOTX_DEVICE_IFA_PARAM = "device[ifa]";
    public static final String SPOTX_TIMESTAMP_UNIX_PARAM = "timestamp[unix]";


    /**
     * Matched case-insensitively against the tag's host and scheme to decide whether the tag is
     * rewritten.
     */
    public static final String SPOTX_BRAND_CAPTION = "spotx";
    public static final String SPOTX_TRANSCODING_PARAM = "media_transcoding";


    /**
     * Static helpers only; no instances.
     */
    private SpotxHandlerUtil(){

    }

    /**
     * retrievedQueryValues may be null, and only its player_width and player_height entries are
     * read. Returns a new string for a matching tag, otherwise the input itself.
     */
    public static String fillValuesIfSpotxTo(String initialSpotxTag, Map<String, String> retrievedQueryValues) {

        if (!TextUtils.isEmpty(initialSpotxTag)) {
            final Uri uri;

            try {
                uri = Uri.parse(initialSpotxTag);
            } catch (Exception e) {
                // A parse exception leaves the tag untouched rather than failing the caller.
                return initialSpotxTag;
            }

            // check if it really spotx url
            if (StringUtils.containsIgnoreCase(uri.getHost(), SPOTX_BRAND_CAPTION) ||
                StringUtils.containsIgnoreCase(uri.getScheme(), SPOTX_BRAND_CAPTION)) {


                final String packageName = LorvatorApplication.getInstance().getPackageName();
                final String gaid = LorvatorApplication.getInstance().getGaid();
                // Integer division truncates the milliseconds, e.g. 1700000000999 ms becomes
                // 1700000000 s.
                final long unixTimeSeconds = System.currentTimeMillis() / 1000L;

                // initial values that need to be set to the spotx tag
                final Map<String, String> initialValuesMap = new LinkedHashMap<>();
                // Insertion order here is the order in which missing parameters are appended
                // later.
                initialValuesMap.put(SPOTX_APP_BUNDLE_PARAM, packageName);
                initialValuesMap.put(SPOTX_PLAYER_WIDTH_PARAM, "0");
                initialValuesMap.put(SPOTX_PLAYER_HEIGHT_PARAM, "0");
                initialValuesMap.put(SPOTX_DEVICE_IFA_PARAM, gaid);
                initialValuesMap.put(SPOTX_TIMESTAMP_UNIX_PARAM, unixTimeSeconds + "");

                // extract values from uri one by one,
                // set them to spotx uri query in proper way
                final Set<String> paramsNames = uri.getQueryParameterNames();

                // Each name is paired with getQueryParameter's value, which is its first
                // occurrence, so a repeated parameter collapses to a single entry.
                final List<MutablePair<String, String>> nameValueQueryParamsPairs =
                        Stream.of(paramsNames)
                            .map(name ->
                                    new MutablePair<String, String>(name, uri.getQueryParameter(name))
                        ).collect(Collectors.toList());


                final Uri.Builder newUriBuilder = uri.buildUpon();

                // The query is cleared because every parameter is re-appended below; keeping it
                // would duplicate each one.
                newUriBuilder.clearQuery();

                for (MutablePair<String, String> pairQueryParams : nameValueQueryParamsPairs) {

                    // remove param from initial map, since you only need params that are missing
                    initialValuesMap.remove(pairQueryParams.getKey());

                    String value = pairQueryParams.getValue();

                    // check special cases
                    if ((SPOTX_APP_BUNDLE_PARAM.equalsIgnoreCase(pairQueryParams.getKey()))) {
                        value = packageName;
                    } else if ((SPOTX_DEVICE_IFA_PARAM.equalsIgnoreCase(pairQueryParams.getKey()))) {
                        value = gaid;
                    } else if ((SPOTX_TIMESTAMP_UNIX_PARAM.equalsIgnoreCase(pairQueryParams.getKey()))) {
                        value = Long.toString(unixTimeSeconds);
                    } else if ((SPOTX_PLAYER_WIDTH_PARAM.equalsIgnoreCase(pairQueryParams.getKey()))) {
                        // Without a non-empty caller value, the tag's own width is kept and is not
                        // reset to "0".
                        if (retrievedQueryValues != null && !TextUtils.isEmpty(retrievedQueryValues.get(SPOTX_PLAYER_WIDTH_PARAM))) {
                            value = retrievedQueryValues.get(SPOTX_PLAYER_WIDTH_PARAM);
                        }
                    } else if ((SPOTX_PLAYER_HEIGHT_PARAM.equalsIgnoreCase(pairQueryParams.getKey()))) {
                        if (retrievedQueryValues != null && !TextUtils.isEmpty(retrievedQueryValues.get(SPOTX_PLAYER_HEIGHT_PARAM))) {
                            value = retrievedQueryValues.get(SPOTX_PLAYER_HEIGHT_PARAM);
                        }
                    }
                    // Names are re-added in the order collected above, and the builder re-encodes
                    // their values.
                    newUriBuilder.appendQueryParameter(pairQueryParams.getKey(), value);
                }

                // What remains are defaults for parameters the tag lacks. For example, a tag with
                // only player_width=640 and a null map keeps 640 and gains app[bundle],
                // player_height=0, device[ifa] and timestamp[unix] after it.
                if (!initialValuesMap.isEmpty()) {
                    // we have missing values they need to be set
                    for (Map.Entry<String, String> entryQueryParams : initialValuesMap.entrySet()) {
                        newUriBuilder.appendQueryParameter(entryQueryParams.getKey(), entryQueryParams.getValue());
                        Log.v(TAG, "jj fillValuesIfSpotxTo param " + entryQueryParams.getKey() +
                                " : " + entryQueryParams.getValue() + " is not set");
                    }

                }

                final Uri newUri = newUriBuilder.build();

                // Only brackets are decoded, so names come back as literal app[bundle] rather than
                // %5B/%5D, while other characters in values stay percent-encoded.
                final String decodedUri = newUri.toString().replace("%5B", "[").replace("%5D", "]");

                Log.v(TAG, "jj fillValuesIfSpotxTo decodedUri " + decodedUri + " \n " +
                        "initialSpotxTag " + initialSpotxTag);

                return decodedUri;
            }

        }

        // Reached for null or empty tags and for tags without the brand in their host or scheme.
        return initialSpotxTag;
    }

    /**
     * Log tag uses the fully qualified class name.
     */
    private static final String TAG = SpotxHandlerUtil.class.getName();
}
