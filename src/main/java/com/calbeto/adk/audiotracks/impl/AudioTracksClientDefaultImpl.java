/*
 * Publishes the video implementation's audio track list once both a media start and a buffering
 * update have been seen since the last release load. It then keeps the selected track consistent
 * across track lists and resumes. Four handlers feed shared flags: release loading resets state,
 * media start and buffering each set a flag and try to publish, and the playing timer retries
 * after a start that began with an ad. Selections by index or language switch the video
 * implementation, fire a switched event and remember the language. That language is re-applied
 * when a new multi-track list is published or on resume.
 */
package com.calbeto.adk.audiotracks.impl;

import com.calbeto.adk.audiotracks.api.AudioTracksClient;
import com.calbeto.adk.audiotracks.api.HasAudioTracks;
import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.AudioTrackSwitchedEvent;
import com.calbeto.adk.player.event.api.data.AudioTracksAvailableEvent;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.MediaStartChange;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackBufferingUpdate;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.smil.api.shared.data.AudioTrack;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AudioTracksClient that waits until media has started and buffering has been reported
 * before firing an AudioTracksAvailableEvent with the tracks of the video implementation.
 * When new tracks become available, a previously selected language is applied again.
 * Selecting a different track fires an AudioTrackSwitchedEvent.
 */
public class AudioTracksClientDefaultImpl implements AudioTracksClient, Lifecycle {

    /**
     * Holds the four handler registrations made in the constructor so destroy can remove them.
     */
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
    private final HasAudioTracks hasAudioTracksProxy;
    private final CanFireEvents canFireCustomerEvents;
    private final CustomerEventBusState customerEventBusState; // reports when a release is being loaded
    private final HasAudioTracks hasAudioTracksVideoImplementation; // reports the available tracks and the current track
    private final MediaStartEventDispatcher mediaStartEventDispatcher; // reports when media starts
    /**
     * Last published list. It is null before the first publish and after a release load, so
     * Arrays.equals against a fresh list is false and the next list is published again.
     */
    private AudioTrack[] audioTracks;
    private boolean prepared;
    private AudioTrack currentAudioTrack;
    /**
     * Starts true and changes only once a list is published. While it is true, a published list
     * with fewer than two tracks fires no switched event.
     */
    private boolean hasSingleTrack = true;
    private Map<String, List<AudioTrack>> languageToAudioTracks; //track language to tracks map
    private String persistedLanguage; //the last selected language, applied again when new audio tracks are available
    private boolean mediaStarted;
    private boolean startedWithAd;

    public AudioTracksClientDefaultImpl(HasAudioTracks hasAudioTracksProxy,
                                        CanFireEvents canFireCustomerEvents,
                                        CustomerEventBusState customerEventBusState,
                                        final HasAudioTracks hasAudioTracksVideoImplementation,
                                        MediaStartEventDispatcher mediaStartEventDispatcher,
                                        HasPlaybackStatusHandler hasPlaybackStatusHandler,
                                        MediaPlayingTimer mediaPlayingTimer) {
        this.hasAudioTracksProxy = hasAudioTracksProxy;
        this.canFireCustomerEvents = canFireCustomerEvents;
        this.customerEventBusState = customerEventBusState;
        this.hasAudioTracksVideoImplementation = hasAudioTracksVideoImplementation;
        this.mediaStartEventDispatcher = mediaStartEventDispatcher;
        // Any timer status change re-checks, but publishing is retried only if the clip began with
        // an ad and the video implementation now reports two or more tracks.
        handlerRegistrations.add(mediaPlayingTimer.getStatusChangeHandler().addValueChangeHandler(new ValueChangeHandler<MediaPlayingTimerStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<MediaPlayingTimerStatus> event) {
                if(startedWithAd && hasAudioTracksVideoImplementation.getAudioTracks().length  > 1){
                    startedWithAd = false;
                    maybeFireAudioTracksAvailableEvent();
                }
            }
        }));

        handlerRegistrations.add(customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
                CustomerEventBusStateChange.State state = event.getValue().getState();
                // Only per-release state is cleared. persistedLanguage, hasSingleTrack and the
                // language map survive, so a language chosen in one release is re-applied to the
                // next.
                if (state == CustomerEventBusStateChange.State.LOADING_RELEASE) {
                    // we need to clear out previous play tracks when we load a new release
                    prepared = false;
                    mediaStarted = false;
                    startedWithAd = false;
                    audioTracks = null;
                    currentAudioTrack = null;
                }
            }
        }));
        handlerRegistrations.add(mediaStartEventDispatcher.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<MediaStartChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<MediaStartChange> event) {
                // mediaStarted is set for ad clips too, but an ad start defers publishing to the
                // timer handler via startedWithAd.
                mediaStarted = true;
                MediaStartChange change = event.getValue();
                if(!change.getClip().isAd()){
                    maybeFireAudioTracksAvailableEvent();
                }else{
                    startedWithAd = true;
                }
            }
        }));
        handlerRegistrations.add(hasPlaybackStatusHandler.getOnBufferingUpdateHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackBufferingUpdate>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackBufferingUpdate> event) {
                // Only updates with buffering true set prepared; an update ending buffering does
                // not clear it.
                if(event.getValue().isBuffering()) {
                    prepared = true;
                    maybeFireAudioTracksAvailableEvent();
                }
            }
        }));
    }

    /**
     * Synchronized on this, so concurrent handler calls cannot interleave the compare, publish and
     * selection steps.
     */
    synchronized private void maybeFireAudioTracksAvailableEvent() {
        // only fire when the tracks have actually changed, the data is prepared and media has started
        if(!Arrays.equals(audioTracks, hasAudioTracksVideoImplementation.getAudioTracks()) && prepared && mediaStarted) {
            audioTracks = hasAudioTracksVideoImplementation.getAudioTracks();
            populateLanguageToIndex();
            Debug.get().info("AudioTracksClientDefaultImpl firing AudioTracksAvailableEvent " + audioTracks.length);
            canFireCustomerEvents.fireEvent(new AudioTracksAvailableEvent(audioTracks));

            // A first list of one track returns here. With [en, fr], hasSingleTrack becomes false
            // below and a switched event follows.
            if(hasSingleTrack && audioTracks.length < 2){
                return; // still a single track, no switched event
            }
            // If a later list drops back to one track, this sets hasSingleTrack to true again and
            // a switched event with a null current track is fired.
            hasSingleTrack = audioTracks.length < 2;
            if(persistedLanguage != null && ! hasSingleTrack){
                // Goes through the language path with events on. If the new list has no track in
                // that language, only a log line results and currentAudioTrack is left as it was.
                setAudioTrackByLanguageInternal(persistedLanguage, true); // apply the previously selected language
            }else {
                if (!hasSingleTrack) {
                    currentAudioTrack = hasAudioTracksVideoImplementation.getCurrentAudioTrack();
                } else {
                    currentAudioTrack = null;
                }
                Debug.get().info("AudioTracksClientDefaultImpl firing AudioTrackSwitchedEvent " + null + " " + currentAudioTrack);
                // The previous track is always reported as null here, even if one was set before.
                canFireCustomerEvents.fireEvent(new AudioTrackSwitchedEvent(null, currentAudioTrack));
                startedWithAd = false;

            }
        }
    }

    /**
     * Groups tracks by exact language string in array order. Example: [en#0, fr#1, en#2] gives en
     * to [#0, #2] and fr to [#1], so a language lookup picks #0.
     */
    private void populateLanguageToIndex(){
        languageToAudioTracks = new HashMap<String,List<AudioTrack>>();
        for (AudioTrack audioTrack: audioTracks ) {
            if( languageToAudioTracks.get(audioTrack.getLanguage()) == null){
                languageToAudioTracks.put(audioTrack.getLanguage(), new ArrayList<AudioTrack>());
            }
            languageToAudioTracks.get(audioTrack.getLanguage()).add(audioTrack);
        }
    }

    @Override
    public void setAudioTrackByIndex(int index) {
        // Before the first publish audioTracks is null, so every index is rejected with only a log
        // line.
        if(audioTracks == null || index < 0 || index >= audioTracks.length){
            Debug.get().info("Requested audio track index is out of bounds.");
        }else if(audioTracks[index].equals(currentAudioTrack)){
            Debug.get().info("The same audio track is selected.");
        } else {
            // The video implementation switches first; the event then carries the old and new
            // track, and only after that is the current track updated. The chosen track's language
            // is remembered for later lists and resumes.
            hasAudioTracksVideoImplementation.setAudioTrackByIndex(index);
            Debug.get().info("AudioTracksClientDefaultImpl firing AudioTrackSwitchedEvent " + currentAudioTrack + " " + audioTracks[index]);
            canFireCustomerEvents.fireEvent(new AudioTrackSwitchedEvent(currentAudioTrack, audioTracks[index]));
            currentAudioTrack = audioTracks[index];
            persistedLanguage = currentAudioTrack.getLanguage();
        }
    }

    @Override
    public void setAudioTrackByLanguage(String language) {
        setAudioTrackByLanguageInternal(language, true);
    }

    private void setAudioTrackByLanguageInternal(String language, boolean shouldFireEvent) {
        if (language == null || language.trim().isEmpty()) {
            Debug.get().info("Language can not be null or empty!");
        } else if (currentAudioTrack != null && currentAudioTrack.getLanguage().equalsIgnoreCase(language)) {
            Debug.get().info("The same audio language is selected.");
        } else {
            // The map is null until the first publish, so early calls end in the "No tracks found"
            // log.
            List<AudioTrack> tracks = languageToAudioTracks == null ? null : languageToAudioTracks.get(language);
            if(tracks != null && !tracks.isEmpty()){
                AudioTrack newAudioTrack = tracks.get(0);

                // Uses the track's own getIndex, not its position in the array.
                hasAudioTracksVideoImplementation.setAudioTrackByIndex(newAudioTrack.getIndex());
                if (shouldFireEvent) {
                    Debug.get().info("AudioTracksClientDefaultImpl firing AudioTrackSwitchedEvent " + currentAudioTrack + " " + newAudioTrack);
                    canFireCustomerEvents.fireEvent(new AudioTrackSwitchedEvent(currentAudioTrack, newAudioTrack));
                }
                currentAudioTrack = newAudioTrack;
                persistedLanguage = language;
            } else {
                Debug.get().info("No tracks found for current language.");
            }
        }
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
        // Clearing the track stops the same-language check from skipping re-application. If
        // persistedLanguage is null or has no matching track, only a log line results and the
        // current track stays null.
        currentAudioTrack = null; // clear the current track so the persisted language is applied again
        setAudioTrackByLanguageInternal(persistedLanguage, false);
    }

    /**
     * Call to release/remove handlers
     */
    @Override
    public void destroy() {
        // Removes from the front until empty, so a second call finds nothing and does nothing.
        while (!handlerRegistrations.isEmpty()) {
            handlerRegistrations.remove(0).removeHandler();
        }
    }

}
