package com.calbeto.adk.renditions.api;

import com.calbeto.adk.lifecycle.Lifecycle;

/**
 * Switches the rendition of the content.
 */
public interface RenditionsClient {

    void setRenditionByIndex(int index);

    void setRenditionByBitrate(int bitrate);

    Lifecycle getLifecycle();
}
