package com.calbeto.pdk.playback.api.data;

/**
 * The content played to its end.
 */
public class PlaybackCompletion {
}
