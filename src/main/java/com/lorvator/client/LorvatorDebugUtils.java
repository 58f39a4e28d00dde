/*
 * Static helpers that turn intent extras into readable text and split URL query strings into
 * key-value maps. getIntentExtras walks nested bundles recursively through appendDeepBundle, and
 * getQueryParamValueByKey looks one key up in the map built by getQueryMap.
 */
package com.lorvator.client;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LorvatorDebugUtils {


    /**
     * Private constructor keeps this static-only class from being instantiated.
     */
    private LorvatorDebugUtils() {
    }

    /**
     * Returns "no intent" for null, "no extras for ..." without extras, otherwise the bracketed
     * extras followed by the intent's data URI.
     */
    public static String getIntentExtras(Intent intent) {

        String description = "no intent";

        if (intent == null) {
            return description;
        }

        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            StringBuilder appLinkStringExtras = new StringBuilder("<");
            appendDeepBundle(bundle, appLinkStringExtras);
            appLinkStringExtras.append(">") ;
            description = appLinkStringExtras.toString() +
                               " intent data is "+intent.getData();
        }else{
            description =  "no extras for "+intent;
        }

        return description;

    }

    /**
     * Utility method for appending a deep description of a Bundle to a StringBuilder
     */
    private static void appendDeepBundle(Bundle bundle, StringBuilder appLinkStringExtras) {
        // Each entry becomes "key value> | <", and nested bundles are wrapped in their own angle
        // brackets; extras {a=1} give "<a 1> | <>".
        for(String key : bundle.keySet()){
            appLinkStringExtras.append(key);
            appLinkStringExtras.append(" ");
            Object obj = bundle.get(key);
            if(obj instanceof Bundle){
                appLinkStringExtras.append("<");
                appendDeepBundle((Bundle)obj, appLinkStringExtras);
                appLinkStringExtras.append(">");
            }else{
                appLinkStringExtras.append(obj);
            }
            appLinkStringExtras.append("> | <");
        }
    }


    /**
     * Returns the value of a parameter within a query string
     * @param query The query portion of a url string
     *
     * @return The value corresponding for the key within the query map
     */

    public static String getQueryParamValueByKey(String query ,String key){


      // Null when the key is absent.
      return   getQueryMap(query).get(key);

    }


    /**
     * Splits on "&" and "="; a pair without "=" is dropped, only the text before a second "=" is
     * kept, and a repeated key keeps its last value. "a=1&b&c=2=3" gives {a=1, c=2}.
     */
    public static Map<String, String> getQueryMap(String query) {

        new Uri.Builder().encodedQuery(query).build().getQueryParameter("v");

        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String[] arr = param.split("=");
            if (arr.length > 1) {
                String name = arr[0];
                String value = arr[1];
                map.put(name, value);
            }
        }
        return map;
    }

}
