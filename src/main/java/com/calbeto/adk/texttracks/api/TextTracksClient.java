package com.calbeto.adk.texttracks.api;

import com.calbeto.adk.lifecycle.Lifecycle;

/**
 * Switches the text track of the content.
 */
public interface TextTracksClient {

    void setTextTrackByIndex(int index);

    void setTextTrackByLanguage(String language);

    void setTextTrackByLanguage(String language, boolean closedCaptions);

    Lifecycle getLifecycle();
}
