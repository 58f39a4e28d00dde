/*
 * Converts a loosely typed JSON value into a long or an int. A null value gives zero with a
 * warning, a String is parsed as a decimal integer, and any Number is narrowed. Any other type
 * throws IllegalArgumentException.
 */
package com.lorvator.service.model.util;

import android.util.Log;

/**
 * Parses numeric JSON values that may arrive either as numbers or as strings.
 */
public class GsonNumericUtil {

    private static final String TAG = GsonNumericUtil.class.getSimpleName();

    /**
     * no instance needed
     */
    private GsonNumericUtil() {

    }

    public static long parseNumberValueLong(Object jsonValue) {
        long result;
        if (jsonValue == null) {
            Log.w(TAG, TAG + " parseNumberValueLong jsonValue is null");
            result = 0L;
        } else if (jsonValue instanceof String) {
            String jsonStr = (String) jsonValue;
            try {
                // Text such as "12.5", or a value beyond the long range, makes parseLong throw;
                // the error is logged and rethrown as IllegalArgumentException, the same type the
                // unsupported-type branch throws.
                result = Long.parseLong(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, TAG + " parseNumberValueLong failed jsonValue is " + jsonValue);
                throw new IllegalArgumentException("Illegal format of jsonValue " + jsonValue);
            }
        } else if (jsonValue instanceof Number) {
            Number jsonNumber = (Number) jsonValue;
            // Fractions are truncated toward zero, e.g. a Double 12.9 gives 12.
            result = jsonNumber.longValue();
        } else {
            throw new IllegalArgumentException("Illegal format of jsonValue " + jsonValue);
        }
        return result;
    }


    public static int parseNumberValueInt(Object jsonValue) {
        int result;
        if (jsonValue == null) {
            Log.w(TAG, TAG + " parseNumberValueInt jsonValue is null");
            result = 0;
        } else if (jsonValue instanceof String) {
            String jsonStr = (String) jsonValue;
            try {
                result = Integer.parseInt(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, TAG + " parseNumberValueInt failed jsonValue is " + jsonValue);
                throw new IllegalArgumentException("Illegal format of jsonValue " + jsonValue);
            }
        } else if (jsonValue instanceof Number) {
            Number jsonNumber = (Number) jsonValue;
            // For a Long, intValue keeps only the low 32 bits, e.g. 4294967297 gives 1; fractions
            // are truncated as in the long variant.
            result = jsonNumber.intValue();
        } else {
            throw new IllegalArgumentException("Illegal format of jsonValue " + jsonValue);
        }
        return result;
    }

}
