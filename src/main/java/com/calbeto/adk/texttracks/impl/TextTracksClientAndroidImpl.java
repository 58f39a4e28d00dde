/*
 * Wraps a TextTracksClientDefaultImpl that it builds itself and moves each of the three
 * track-selection calls onto the player thread's executor, so all selection logic runs there
 * rather than on the caller's thread. getLifecycle is not queued and returns the delegate's
 * lifecycle directly. If the executor is already shut down or terminated, nothing is queued and a
 * PlayerException is sent to the exception listener instead. A RuntimeException thrown by the
 * delegated call inside the task is reported the same way, so callers only ever learn of failures
 * through that listener.
 */
package com.calbeto.adk.texttracks.impl;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.adk.texttracks.api.HasTextTracks;
import com.calbeto.adk.texttracks.api.TextTracksClient;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.player.api.MediaPlayingTimer;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Android implementation of the TextTracksClient. This is a simple decorator pattern built on top of the
 * TextTracksClientDefaultImpl class, to submit the calls to the player thread.
 */
public class TextTracksClientAndroidImpl implements TextTracksClient {

    private final HasPlayerThread hasPlayerThread;
    /**
     * Holds all selection state; it is created privately in the constructor, so this wrapper is
     * the only path to its selection methods.
     */
    private final TextTracksClient textTracksClient;
    private final HasPlayerExceptionListener hasPlayerExceptionListener;

    @Inject
    public TextTracksClientAndroidImpl(@Named("playerStateHasTextTracks") HasTextTracks hasTextTracksProxy,
                                       @Named("CanFireCustomerEvents") CanFireEvents canFireCustomerEvents,
                                       CustomerEventBusState customerEventBusState,
                                       HasPlayerThread hasPlayerThread,
                                       HasPlayerExceptionListener hasPlayerExceptionListener,
                                       @Named("hasTextTracksVideoImplementation")
                                       HasTextTracks hasTextTracksVideoImplementation,
                                       MediaPlayingTimer mediaPlayingTimer,
                                       HasPlaybackStatusHandler hasPlaybackStatusHandler,
                                       MediaStartEventDispatcher mediaStartEventDispatcher) {
        this.hasPlayerThread = hasPlayerThread;
        this.hasPlayerExceptionListener = hasPlayerExceptionListener;
        // Every other injected collaborator is passed straight to the delegate; this class keeps
        // only the thread provider and the exception listener for its own use.
        this.textTracksClient = new TextTracksClientDefaultImpl(hasTextTracksProxy, canFireCustomerEvents,
                customerEventBusState, hasTextTracksVideoImplementation, mediaPlayingTimer,
                hasPlaybackStatusHandler, mediaStartEventDispatcher);
    }

    @Override
    public void setTextTrackByIndex(final int index) {
        // Returns before the track changes; the final index is captured now and applied later on
        // the player thread, so results arrive only as customer events.
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                textTracksClient.setTextTrackByIndex(index);
            }
        });
    }

    @Override
    public void setTextTrackByLanguage(final String language) {
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                textTracksClient.setTextTrackByLanguage(language);
            }
        });
    }

    @Override
    public void setTextTrackByLanguage(final String language, final boolean closedCaptions) {
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                textTracksClient.setTextTrackByLanguage(language, closedCaptions);
            }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        // Runs on the caller's thread; the default implementation returns itself here, so this
        // hands out the delegate.
        return textTracksClient.getLifecycle();
    }

    /**
     * Tries to submit the runnable to the playerThread if it hasn't been shut down or terminated.
     * @param runnable the work to run on the player thread
     */
    private void submitRunnable(final Runnable runnable) {
        // Checking the executor state first means a stopped thread produces a listener event
        // rather than a task that is submitted and never runs.
        if (hasPlayerThread.getPlayerThread().asExecutorService().isShutdown() ||
                hasPlayerThread.getPlayerThread().asExecutorService().isTerminated()) {
            hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<>(new PlayerException("failed to access text tracks because player thread is unavailable.", 0, 0)));
            return;
        }
        hasPlayerThread.getPlayerThread().asExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                // The Future returned by submit is discarded, so without this catch a
                // RuntimeException would be held in that Future and never seen; here it becomes a
                // PlayerException event instead.
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<>(new PlayerException("failed to access text tracks: " + e.getMessage(), 0, 0)));
                }
            }
        });
    }
}
