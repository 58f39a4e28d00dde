/*
 * Offers a source of MediaStartChange values; handlers registered on it hear of each clip start.
 */
package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.adk.player.event.dispatcher.api.data.MediaStartChange;

/**
 * Tells when a clip starts playing.
 */
public interface MediaStartEventDispatcher {
    HasValueChangeHandlers<MediaStartChange> getStateChangeHandlers();
}
