/*
 * Holds one value change source for each kind of playback event. Each source is created once with
 * the object and never replaced, so a getter always returns the same source, and the handlers
 * registered on it and the events fired through it meet there. Five getters implement
 * HasPlaybackStatusHandler; the completion, error, info and timed metadata sources can be reached
 * only through this class. Each source fires to its handlers in the order they registered.
 */
package com.calbeto.adk.videokernel.impl.core;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackBufferingUpdate;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackError;
import com.calbeto.pdk.playback.api.data.PlaybackInfo;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;
import com.calbeto.pdk.playback.api.data.PlaybackSeekStart;
import com.calbeto.pdk.playback.api.data.PlaybackTimedMetadata;
import com.calbeto.pdk.playback.api.data.TextTrackCue;
import com.calbeto.pdk.smil.api.shared.data.Rendition;

/**
 * The playback events of the exoplayer kernel, one source of each.
 */
public class HasPlaybackStatusHandlerDefaultImpl implements HasPlaybackStatusHandler {

    /**
     * Final fields, so a source cannot be swapped out from under handlers already registered on
     * it.
     */
    private final HasValueChangeHandlers<PlaybackBufferingUpdate> onBufferingUpdate = new HasValueChangeHandlersTrait<>();
    private final HasValueChangeHandlers<PlaybackCompletion> onCompletion = new HasValueChangeHandlersTrait<>();
    private final HasValueChangeHandlers<PlaybackError> onError = new HasValueChangeHandlersTrait<>();
    private final HasValueChangeHandlers<PlaybackInfo> onInfo = new HasValueChangeHandlersTrait<>();
    private final HasValueChangeHandlers<Rendition> onRenditionSwitched = new HasValueChangeHandlersTrait<>();
    private final HasValueChangeHandlers<PlaybackTimedMetadata> onTimedMetadata = new HasValueChangeHandlersTrait<>();
    private final HasValueChangeHandlers<PlaybackSeekComplete> onSeekComplete = new HasValueChangeHandlersTrait<>();
    private final HasValueChangeHandlers<PlaybackSeekStart> onSeekStart = new HasValueChangeHandlersTrait<>();
    private final HasValueChangeHandlers<TextTrackCue> onTextTrackCue = new HasValueChangeHandlersTrait<>();

    /**
     * Each getter hands out the shared field, not a copy, so a handler added through it sees every
     * later event fired on that source.
     */
    @Override
    public HasValueChangeHandlers<PlaybackBufferingUpdate> getOnBufferingUpdateHandler() {
        return onBufferingUpdate;
    }

    /**
     * Not part of HasPlaybackStatusHandler, so callers need this concrete type to reach
     * completion, error, info and timed metadata events.
     */
    public HasValueChangeHandlers<PlaybackCompletion> getOnCompletionHandler() {
        return onCompletion;
    }

    public HasValueChangeHandlers<PlaybackError> getOnErrorHandler() {
        return onError;
    }

    public HasValueChangeHandlers<PlaybackInfo> getOnInfoHandler() {
        return onInfo;
    }

    @Override
    public HasValueChangeHandlers<Rendition> getOnRenditionSwitchedHandler() {
        return onRenditionSwitched;
    }

    public HasValueChangeHandlers<PlaybackTimedMetadata> getOnTimedMetadataHandler() {
        return onTimedMetadata;
    }

    @Override
    public HasValueChangeHandlers<PlaybackSeekComplete> getOnSeekCompleteHandler() {
        return onSeekComplete;
    }

    @Override
    public HasValueChangeHandlers<PlaybackSeekStart> getOnSeekStartHandler() {
        return onSeekStart;
    }

    @Override
    public HasValueChangeHandlers<TextTrackCue> getOnTextTrackCueHandler() {
        return onTextTrackCue;
    }
}
