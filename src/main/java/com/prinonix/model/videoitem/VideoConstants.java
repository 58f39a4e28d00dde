/*
 * Holds two string keys; VideoItem looks up hlsStream in mediaData.
 */
package com.prinonix.model.videoitem;

/**
 * Video related constants.
 */
public class VideoConstants {

    public static final String KEY_PREFS_RESPONSE = "KEY_PREFS_RESPONSE";

    public static final String HLS_KEY_VIDEO_JSON_MEDIA_DATA = "hlsStream";

}
