/*
 * Exposes five sources of kernel playback events: buffering, rendition switches, seek start, seek
 * completion and text cues. Consumers register handlers on a returned source, and the kernel fires
 * events through that same source. HasPlaybackStatusHandlerDefaultImpl backs each getter with one
 * source created once.
 */
package com.calbeto.pdk.playback.api;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.pdk.smil.api.shared.data.Rendition;
import com.calbeto.pdk.playback.api.data.PlaybackBufferingUpdate;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;
import com.calbeto.pdk.playback.api.data.PlaybackSeekStart;
import com.calbeto.pdk.playback.api.data.TextTrackCue;

/**
 * The playback events of the video kernel.
 */
public interface HasPlaybackStatusHandler {

    HasValueChangeHandlers<PlaybackBufferingUpdate> getOnBufferingUpdateHandler();

    HasValueChangeHandlers<Rendition> getOnRenditionSwitchedHandler();

    HasValueChangeHandlers<PlaybackSeekComplete> getOnSeekCompleteHandler();

    HasValueChangeHandlers<PlaybackSeekStart> getOnSeekStartHandler();

    HasValueChangeHandlers<TextTrackCue> getOnTextTrackCueHandler();
}
