package com.calbeto.pdk.playback.api.data;

/**
 * A text of a text track is to show now.
 */
public class TextTrackCue {
}
