/*
 * Maps player type strings to enum constants without regard to case, falling back to NATIVE.
 */
package com.lorvator.client.videostream;

import android.util.Log;

public enum PlayerTypeEnum {
    MPX("mpx"),
    NATIVE("native"),
    WEBVIEWl("webview");

    private static final String TAG = PlayerTypeEnum.class.getSimpleName();

    private String playerTypeStr;

    PlayerTypeEnum(String playerTypeStr) {
        this.playerTypeStr = playerTypeStr;
    }

    static PlayerTypeEnum resolvePlayerType(String str) {
        for (PlayerTypeEnum ptE : values()) {
            // For example, "MPX" gives MPX and "webview" gives WEBVIEWl.
            if (ptE.playerTypeStr.equalsIgnoreCase(str)) {
                return ptE;
            }
        }
        // Thrown and caught at once only to log a stack trace, so unknown or null input never
        // propagates an error and yields NATIVE.
        try {
            throw new RuntimeException("Unhandled player type format: " + str);
        } catch (RuntimeException e) {
            Log.e(TAG, "Exception occured while player type determination for string " + str);
            e.printStackTrace();
        }
        return NATIVE;
    }
}
