/*
 * Wraps the default audio tracks client so that every track selection runs later on the player
 * thread's executor instead of on the caller's thread. The constructor builds the wrapped client
 * from the injected collaborators; the player thread and exception listener are kept here for
 * dispatching. If the executor is shut down or terminated, the request is dropped and a
 * PlayerException is fired through the exception listener instead. The lifecycle is taken straight
 * from the wrapped client, so lifecycle calls do not go through the executor.
 */
package com.calbeto.adk.audiotracks.impl;

import com.calbeto.adk.audiotracks.api.AudioTracksClient;
import com.calbeto.adk.audiotracks.api.HasAudioTracks;
import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.player.api.MediaPlayingTimer;

import javax.inject.Inject;
import javax.inject.Named;

public class AudioTracksClientAndroidImpl implements AudioTracksClient {

    private final HasPlayerThread hasPlayerThread;
    private final HasPlayerExceptionListener hasPlayerExceptionListener;
    /**
     * Receives every forwarded selection; it is created in the constructor and never replaced.
     */
    private final AudioTracksClient audioTracksClient;

    @Inject
    public AudioTracksClientAndroidImpl(@Named("playerStateHasAudioTracks") final HasAudioTracks playerStateHasAudioTracks,
                                        @Named("CanFireCustomerEvents") final CanFireEvents canFireCustomerEvents,
                                        final CustomerEventBusState customerEventBusState,
                                        final HasPlayerThread hasPlayerThread,
                                        HasPlayerExceptionListener hasPlayerExceptionListener,
                                        @Named("hasAudioTracksVideoImplementation") final HasAudioTracks hasAudioTracksVideoImplementation,
                                        final MediaStartEventDispatcher mediaStartEventDispatcher,
                                        final HasPlaybackStatusHandler hasPlaybackStatusHandler,
                                        final MediaPlayingTimer mediaPlayingTimer) {
        this.hasPlayerThread = hasPlayerThread;
        this.hasPlayerExceptionListener = hasPlayerExceptionListener;
        // The default client registers its four event handlers in its own constructor, so it
        // reacts to player events as soon as this object exists.
        audioTracksClient = new AudioTracksClientDefaultImpl(playerStateHasAudioTracks,
                canFireCustomerEvents,
                customerEventBusState,
                hasAudioTracksVideoImplementation,
                mediaStartEventDispatcher,
                hasPlaybackStatusHandler,
                mediaPlayingTimer);
    }

    @Override
    public void setAudioTrackByIndex(final int index) {
        // The index is captured and applied when the executor runs the task, so this method
        // returns before the track changes and reports no result or error to the caller.
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                audioTracksClient.setAudioTrackByIndex(index);
            }
        });
    }

    @Override
    public void setAudioTrackByLanguage(final String language) {
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                audioTracksClient.setAudioTrackByLanguage(language);
            }
        });
    }

    /**
     * The executor is looked up again for each check and for the submit rather than cached. When
     * it is shut down or terminated, nothing is queued and listeners get a PlayerException event
     * whose two numeric arguments are 0.
     */
    private void submitRunnable(Runnable runnable) {
        if (!hasPlayerThread.getPlayerThread().asExecutorService().isShutdown() &&
                !hasPlayerThread.getPlayerThread().asExecutorService().isTerminated()) {
            hasPlayerThread.getPlayerThread().asExecutorService().submit(runnable);
        }else{
            hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(new PlayerException("failed to access audio tracks because player thread is unavailable.",0,0)));
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        // Lifecycle calls such as onResume and destroy reach the default client directly on the
        // calling thread, not through the player thread.
        return audioTracksClient.getLifecycle();
    }
}
