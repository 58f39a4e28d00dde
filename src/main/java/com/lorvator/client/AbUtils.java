/*
 * Tests whether a string parses as a java.net.URL; any exception, including null input, yields
 * false.
 */
package com.lorvator.client;

import java.net.URL;

public class AbUtils {
    private AbUtils() {
    }

    public static boolean isURL(String url) {
        try {
            new URL(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
