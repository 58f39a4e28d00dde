/*
 * Keeps the text tracks that the video implementation reports for the current media, publishes
 * them to customers in a TextTracksAvailableEvent once playback is ready, and applies selection by
 * index or language to both the proxy and the video implementation, announcing each change with a
 * TextTrackSwitchedEvent. Five handlers registered in the constructor drive the flow: buffering
 * sets prepared, media start sets mediaStarted or defers for an ad, a timer status change retries
 * after an ad, the first cue confirms 608 captions, and LOADING_RELEASE resets per-media state.
 * While 608 tracks are unconfirmed, the video implementation is set to index -2 and 608 tracks are
 * hidden. The last chosen language and caption flag outlive a release and are reapplied after each
 * publication and on onResume.
 */
package com.calbeto.adk.texttracks.impl;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.TextTrackSwitchedEvent;
import com.calbeto.adk.player.event.api.data.TextTracksAvailableEvent;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.MediaStartChange;
import com.calbeto.adk.texttracks.api.HasTextTracks;
import com.calbeto.adk.texttracks.api.TextTracksClient;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackBufferingUpdate;
import com.calbeto.pdk.playback.api.data.TextTrackCue;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.smil.api.shared.data.TextTrack;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of the textTracksClient.
 * Takes in a list of available textTracks and selects a textTrack as requested.
 */
public class TextTracksClientDefaultImpl implements TextTracksClient, Lifecycle {

    private final HasTextTracks hasTextTracksProxy;
    private final CanFireEvents canFireCustomerEvents;
    /**
     * The last published array; null until the first publication and after each release.
     * setTextTrackByIndex indexes into this array by position, not by TextTrack.getIndex.
     */
    private TextTrack[] textTracks;
    /**
     * The same tracks grouped by language in array order; null exactly when textTracks has not
     * been published for the current media.
     */
    private Map<String, List<TextTrack>> languageToTextTracks;
    private TextTrack currentTextTrack;
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
    private boolean prepared;
    private boolean mediaStarted;
    private boolean startedWithAd;
    /**
     * Set while the video implementation is at index -2 probing for 608 cues; it blocks further
     * publications until a cue arrives or a track is selected.
     */
    private boolean waitingForCues;
    private final HasTextTracks hasTextTracksVideoImplementation;
    /**
     * Once true, 608 tracks are no longer filtered out of the published list.
     */
    private boolean got608Cues;
    /**
     * Not cleared on LOADING_RELEASE, so the viewer's language carries over to the next media.
     */
    private String persistedLanguage;
    private boolean persistedCaptionsSelected;
    /**
     * After any selection, automatic publication stops for this media until the next release.
     */
    private boolean trackSelected;

    public TextTracksClientDefaultImpl(HasTextTracks hasTextTracksProxy,
                                       CanFireEvents canFireCustomerEvents,
                                       CustomerEventBusState customerEventBusState,
                                       final HasTextTracks hasTextTracksVideoImplementation,
                                       MediaPlayingTimer mediaPlayingTimer,
                                       HasPlaybackStatusHandler hasPlaybackStatusHandler,
                                       MediaStartEventDispatcher mediaStartEventDispatcher) {
        this.hasTextTracksProxy = hasTextTracksProxy;
        this.canFireCustomerEvents = canFireCustomerEvents;
        this.hasTextTracksVideoImplementation = hasTextTracksVideoImplementation;

        // The status value is ignored; only the first change after an ad start acts, and only once
        // a non-608 track is reported.
        handlerRegistrations.add(mediaPlayingTimer.getStatusChangeHandler().addValueChangeHandler(new ValueChangeHandler<MediaPlayingTimerStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<MediaPlayingTimerStatus> event) {
                if (startedWithAd && hasNon608TextTrack()) {
                    startedWithAd = false;
                    maybeFireTextTracksAvailableEvent();
                }
            }
        }));

        handlerRegistrations.add(mediaStartEventDispatcher.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<MediaStartChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<MediaStartChange> event) {
                mediaStarted = true;
                // An ad start only marks startedWithAd; publication then waits for the timer
                // handler.
                if (!event.getValue().getClip().isAd()) {
                    maybeFireTextTracksAvailableEvent();
                } else {
                    startedWithAd = true;
                }
            }
        }));

        handlerRegistrations.add(hasPlaybackStatusHandler.getOnBufferingUpdateHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackBufferingUpdate>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackBufferingUpdate> event) {
                // Only the first buffering start after a release counts; later buffering does
                // nothing.
                if (event.getValue().isBuffering() && !prepared) {
                    prepared = true;
                    maybeFireTextTracksAvailableEvent();
                }
            }
        }));

        handlerRegistrations.add(hasPlaybackStatusHandler.getOnTextTrackCueHandler().addValueChangeHandler(new ValueChangeHandler<TextTrackCue>() {
            @Override
            public void onValueChange(ValueChangeEvent<TextTrackCue> event) {
                // The first cue after probing proves that 608 captions exist: the probe ends with
                // index -1, and publication runs again, now including the 608 tracks.
                if (waitingForCues) {
                    waitingForCues = false;
                    got608Cues = true;
                    hasTextTracksVideoImplementation.setTextTrackByIndex(-1);
                    maybeFireTextTracksAvailableEvent();
                }
            }
        }));

        handlerRegistrations.add(customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
                // persistedLanguage and persistedCaptionsSelected are left untouched so the choice
                // is reapplied to the next media's tracks.
                if (event.getValue().getState() == CustomerEventBusStateChange.State.LOADING_RELEASE) {
                    prepared = false;
                    mediaStarted = false;
                    startedWithAd = false;
                    waitingForCues = false;
                    got608Cues = false;
                    trackSelected = false;
                    textTracks = null;
                    languageToTextTracks = null;
                    currentTextTrack = null;
                }
            }
        }));
    }

    /**
     * True if any reported track has neither 608 MIME type; false for an empty array.
     */
    private boolean hasNon608TextTrack() {
        for (TextTrack textTrack : hasTextTracksVideoImplementation.getTextTracks()) {
            if (isNot608TextTrack(textTrack)) {
                return true;
            }
        }
        return false;
    }

    private boolean has608TextTrack() {
        for (TextTrack textTrack : hasTextTracksVideoImplementation.getTextTracks()) {
            if (is608TextTrack(textTrack)) {
                return true;
            }
        }
        return false;
    }

    private void maybeFireTextTracksAvailableEvent() {
        // Arrays.equals compares element by element, so an unchanged list is not announced twice;
        // two nulls also count as equal and stop here.
        if (Arrays.equals(textTracks, this.hasTextTracksVideoImplementation.getTextTracks())) {
            return;
        }
        if (!prepared || !mediaStarted) {
            return;
        }
        // A probe in progress or a user selection for this media both block republishing.
        if (waitingForCues || trackSelected) {
            return;
        }
        // Example: tracks [608, vtt-en] set the video to -2 and continue, publishing only
        // [vtt-en]; tracks [608] alone publish nothing until a cue arrives.
        if (has608TextTrack() && !got608Cues) {
            hasTextTracksVideoImplementation.setTextTrackByIndex(-2);
            waitingForCues = true;

            if (!hasNon608TextTrack()) {
                return;
            }
        }
        currentTextTrack = null;
        // The same test is repeated, so 608 tracks are stripped only while their cues are still
        // unconfirmed.
        textTracks = has608TextTrack() && !got608Cues ? remove608TextTracks(hasTextTracksVideoImplementation.getTextTracks()) : hasTextTracksVideoImplementation.getTextTracks();
        languageToTextTracks = new HashMap<String, List<TextTrack>>();
        for (TextTrack textTrack : textTracks) {
            // Null entries stay in the published array and its length but are left out of the
            // language map.
            if (textTrack != null) {
                if (languageToTextTracks.get(textTrack.getLanguage()) == null) {
                    languageToTextTracks.put(textTrack.getLanguage(), new ArrayList<TextTrack>());
                }
                languageToTextTracks.get(textTrack.getLanguage()).add(textTrack);
            }
        }
        Debug.get().info(getClass().getSimpleName() + " firing TextTracksAvailableEvent " + textTracks.length);
        canFireCustomerEvents.fireEvent(new TextTracksAvailableEvent(textTracks));

        // Reapplies the remembered language through the public path, firing a switch event; a
        // successful selection also sets trackSelected, which ends automatic publication for this
        // media.
        if (persistedLanguage != null) {
            setTextTrackByLanguage(persistedLanguage, persistedCaptionsSelected);
        }
    }

    private TextTrack[] remove608TextTracks(TextTrack[] textTracks) {
        List<TextTrack> filtered = new ArrayList<TextTrack>();
        for (TextTrack textTrack : textTracks) {
            if (isNot608TextTrack(textTrack)) {
                filtered.add(textTrack);
            }
        }
        return filtered.toArray(new TextTrack[filtered.size()]);
    }

    private boolean isNot608TextTrack(TextTrack textTrack) {
        // Case is ignored, and both the eia-608 and cea-608 MIME types count as 608.
        return !textTrack.getMIMEType().equalsIgnoreCase("application/eia-608") && !textTrack.getMIMEType().equalsIgnoreCase("application/cea-608");
    }

    private boolean is608TextTrack(TextTrack textTrack) {
        return textTrack.getMIMEType().equalsIgnoreCase("application/eia-608") || textTrack.getMIMEType().equalsIgnoreCase("application/cea-608");
    }

    @Override
    public void setTextTrackByIndex(int index) {
        // Valid range is -1 to length-1, where -1 turns text off; for example, with three tracks
        // both 3 and -2 are rejected.
        if (textTracks == null || index >= textTracks.length || index < -1) {
            Debug.get().warn("Bad text track index " + index + ", ignoring.", getClass().getSimpleName());
            return;
        }
        // Turning off keeps the previous caption preference but clears persistedLanguage, so
        // nothing is reapplied later.
        persistedCaptionsSelected = index == -1 ? persistedCaptionsSelected : textTracks[index].isClosedCaptions();
        TextTrack oldTrack = currentTextTrack;
        currentTextTrack = index == -1 ? null : textTracks[index];
        persistedLanguage = index == -1 ? null : textTracks[index].getLanguage();
        // This is an identity check: choosing the current track again, or -1 when none is
        // selected, only logs.
        if (currentTextTrack == oldTrack) {
            Debug.get().warn("The same track selected, ignoring.", getClass().getSimpleName());
        } else {
            waitingForCues = false;
            trackSelected = true;
            // Resetting the video to -1 first ends any -2 probe; then both sinks receive the
            // track's own getIndex, so for example position 0 holding a track with getIndex 4
            // sends 4.
            hasTextTracksVideoImplementation.setTextTrackByIndex(-1);
            hasTextTracksProxy.setTextTrackByIndex(index == -1 ? -1 : textTracks[index].getIndex());
            hasTextTracksVideoImplementation.setTextTrackByIndex(index == -1 ? -1 : textTracks[index].getIndex());
            fireTextTrackSwitchEvent(oldTrack, currentTextTrack);
        }
    }

    @Override
    public void setTextTrackByLanguage(String language) {
        // Defaults to a track that is not closed captions.
        setTextTrackByLanguage(language, false);
    }


    @Override
    /**
     * Requests we switch to a textTrack with the given language
     * @param language - the language to switch to
     * @param closedCaptions - whether the requested text track should be of a closed caption variety
     */
    public void setTextTrackByLanguage(String language, boolean closedCaptions) {
        setTextTrackByLanguageInternal(language, closedCaptions, true);
    }

    private void setTextTrackByLanguageInternal(String language, boolean closedCaptions, boolean dispatchEvent) {
        // A null or blank language means turn text off; for that, the caption flag is still stored
        // even though no track is chosen.
        if (language == null || language.trim().isEmpty()) {
            if (currentTextTrack == null) {
                Debug.get().warn("The same track selected, ignoring.", getClass().getSimpleName());
                return;
            } else {
                TextTrack oldTrack = currentTextTrack;
                currentTextTrack = null;
                persistedLanguage = null;
                persistedCaptionsSelected = closedCaptions;
                hasTextTracksProxy.setTextTrackByIndex(-1);
                hasTextTracksVideoImplementation.setTextTrackByIndex(-1);
                fireTextTrackSwitchEvent(oldTrack, currentTextTrack);
                return;
            }
        }

        // no tracks are known until the first TextTracksAvailableEvent
        List<TextTrack> textTracks = languageToTextTracks != null ? languageToTextTracks.get(language) : null;
        // The lookup needs an exact, case-sensitive match of the track's language string.
        if (textTracks == null || textTracks.isEmpty()) {
            Debug.get().warn("Requested language is not available " + language + ", ignoring", getClass().getSimpleName());
            return;
        }
        TextTrack textTrackToUse = null;
        // The first track in array order whose caption flag matches wins; for example, an English
        // list [subtitles, CC] with closedCaptions true picks CC.
        for (TextTrack textTrack : textTracks) {
            if (textTrack.isClosedCaptions() == closedCaptions) {
                textTrackToUse = textTrack;
                break;
            }
        }
        // The requested flag is stored even when the fallback is used, so later reapplies still
        // ask for captions.
        persistedCaptionsSelected = closedCaptions;
        if (textTrackToUse == null) {
            // Falls back to the first track of the language when none matches the caption flag.
            textTrackToUse = textTracks.get(0);
            Debug.get().warn("Requested language is not available with captions " + language + ", using any available text track for selected language", getClass().getSimpleName());
        }
        TextTrack oldTrack = currentTextTrack;
        currentTextTrack = textTrackToUse;
        persistedLanguage = currentTextTrack != null ?  currentTextTrack.getLanguage() : null;
        if (currentTextTrack == oldTrack) {
            Debug.get().warn("The same text track selected, ignoring.", getClass().getSimpleName());
            return;
        }
        waitingForCues = false;
        trackSelected = true;
        hasTextTracksVideoImplementation.setTextTrackByIndex(-1);
        hasTextTracksProxy.setTextTrackByIndex(textTrackToUse.getIndex());
        hasTextTracksVideoImplementation.setTextTrackByIndex(textTrackToUse.getIndex());
        // Only onResume passes false, restoring the output without announcing a switch.
        if (dispatchEvent) {
            fireTextTrackSwitchEvent(oldTrack, currentTextTrack);
        }
    }

    private void fireTextTrackSwitchEvent(TextTrack oldTrack, TextTrack currentTextTrack) {
        Debug.get().debug("TextTracksClientDefaultImpl firing TextTrackSwitchedEvent " + oldTrack + " " + currentTextTrack);
        canFireCustomerEvents.fireEvent(new TextTrackSwitchedEvent(oldTrack, currentTextTrack));
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Clearing the current track defeats the same-track check, so the remembered selection is
        // pushed to the proxy and video again; with no remembered language this only logs.
        currentTextTrack = null;
        setTextTrackByLanguageInternal(persistedLanguage, persistedCaptionsSelected, false);
    }

    @Override
    public void destroy() {
        // Each registration is removed from the list before removeHandler runs, so a second
        // destroy finds the list empty and does nothing.
        while (!handlerRegistrations.isEmpty()) {
            HandlerRegistration handlerRegistration = handlerRegistrations.remove(0);
            handlerRegistration.removeHandler();
        }
    }
}
