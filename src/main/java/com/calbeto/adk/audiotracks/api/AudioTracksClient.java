package com.calbeto.adk.audiotracks.api;

import com.calbeto.adk.lifecycle.Lifecycle;

/**
 * Switches the audio track of the content.
 */
public interface AudioTracksClient {

    void setAudioTrackByIndex(int index);

    void setAudioTrackByLanguage(String language);

    Lifecycle getLifecycle();
}
