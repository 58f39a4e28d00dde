package com.lorvator.client.view.utils;

/**
 * The base name of a path or URL: "http://h/icons/facebook.png?x=1" gives "facebook".
 */
public class FileNameUtilShort {

    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(0, dot) : name;
    }
}
