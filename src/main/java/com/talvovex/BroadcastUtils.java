package com.talvovex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.lorvator.client.LorvatorApplication;
import com.annimon.stream.Stream;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Utilities for fast data sending between activities. Send can be performed with or without Bundles inside.
 * Method send(..) takes key-value pairs; values of unsupported types are not put into the extras.
 */
public class BroadcastUtils {

    private static final String TAG = BroadcastUtils.class.getSimpleName();

    private BroadcastUtils() {
    }

    /**
     * Arguments alternate key and value, e.g. send(action, "id", 5, "name", "x"). A trailing key
     * without a value is dropped, and with no pairs a broadcast with no extras is still sent.
     */
    public static void send(String action, Object... pairsRaw) {

        Intent intent = new Intent(action);
        // pairsRaw can be null or have no key-value pairs
        Set<Pair<String, Object>> pairsSet = applyPairs(pairsRaw);
        if (pairsRaw != null && pairsSet != null) {
            Stream.of(pairsSet).forEach(pair -> {
                String key = pair.first;
                Object value = pair.second;
                innerPutExtra(intent, key, value);
            });
        }

        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Only these types become extras. Anything else, including null, is logged and skipped.
     */
    private static void innerPutExtra(Intent intent, String key, Object value) {

        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Bundle) {
            intent.putExtra(key, (Bundle) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (Double) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (Float) value);
        } else if (value instanceof String[]) {
            intent.putExtra(key, (String[]) value);
        } else {
            Log.e(TAG, TAG + " jj NOTE! value " + value + " is not put in extras! Recheck.");
        }

    }

    /**
     * Generates simple pairs FieldName-value from alternating keys and values.
     * Null keys or values are logged.
     *
     * @param pairs pairs to adapt
     * @return calculated pairs, or null if there are none
     */
    private static Set<Pair<String, Object>> applyPairs(Object... pairs) {

        Set<Pair<String, Object>> pairsSet;
        if (pairs == null || pairs.length == 0) {
            pairsSet = null;
            return pairsSet;
        } else {
            // LinkedHashSet keeps argument order, so for a repeated key the later value wins. An
            // identical key and value given twice is put only once.
            pairsSet = new LinkedHashSet<>();
        }
        String key = null;
        for (int i = 0; i < pairs.length; i++) {
            if (i % 2 == 0) {
                // A key that is not a String throws ClassCastException.
                key = (String) pairs[i];
            } else {
                Object value = pairs[i];
                // Null keys or values are logged but still added; a null value is then dropped by
                // innerPutExtra.
                if (key == null || value == null) {
                    Log.e(TAG, TAG + " applyPairs can't be null key " + key);
                }
                Pair<String, Object> pair = new Pair<String, Object>(key, value);
                pairsSet.add(pair);
                key = null;
            }
        }

        return pairsSet;
    }

}
