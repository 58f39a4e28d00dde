/*
 * Holds string keys for passing a video's data source, full-screen flag, played state and current
 * position, plus one request code; the class cannot be instantiated.
 */
package com.lorvator.client.videostream.nativevideo;

public class ArgsVideoConstants {
    public static final String A_DATA_SOURCE = "A_DATA_SOURCE";
    public static final String A_IS_IN_FULL_SCREEN_MODE = "A_IS_IN_FULL_SCREEN_MODE";

    public static final int A_INTENT_FULL_SCREEN_REQUEST_CODE = 545;
    public static final String A_PLAYED = "A_PLAYED";


    /**
     * key for the current playback position
     */
    public static final String A_CURRENT_POSITION ="A_CURRENT_POSITION";




    private ArgsVideoConstants(){

    }
}
