/*
 * Wraps RenditionsClientDefaultImpl so that rendition changes run on the player thread. The
 * constructor builds the inner client from the injected dependencies. Each setter packages its
 * call into a Runnable, and submitRunnable hands that Runnable to the player thread's executor.
 * When the executor is shut down or terminated, the call does not run and a PlayerException goes
 * to the exception listener instead. getLifecycle is delegated straight to the inner client
 * without changing threads.
 */
package com.calbeto.adk.renditions.impl;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.adk.renditions.api.HasRenditions;
import com.calbeto.adk.renditions.api.RenditionsClient;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;

import javax.inject.Inject;
import javax.inject.Named;

public class RenditionsClientAndroidImpl implements RenditionsClient {

    private final HasPlayerThread hasPlayerThread;
    private final HasPlayerExceptionListener hasPlayerExceptionListener;
    private final RenditionsClient renditionsClient;

    @Inject
    public RenditionsClientAndroidImpl(HasPlayerThread hasPlayerThread, HasPlayerExceptionListener hasPlayerExceptionListener,
                                       MediaStartEventDispatcher mediaStartEventDispatcher, @Named("hasRenditionsVideoImplementation") HasRenditions hasRenditionsVideoImplementation,
                                       HasPlaybackStatusHandler hasPlaybackStatusHandler, @Named("CanFireCustomerEvents") CanFireEvents canFireCustomerEvents, CustomerEventBusState customerEventBusState) {
        this.hasPlayerThread = hasPlayerThread;
        this.hasPlayerExceptionListener = hasPlayerExceptionListener;
        // The inner client registers its event handlers in its own constructor, so it is
        // subscribed as soon as it is built here. Its destroy, reached through getLifecycle,
        // removes those handlers.
        renditionsClient = new RenditionsClientDefaultImpl(mediaStartEventDispatcher, hasRenditionsVideoImplementation, hasPlaybackStatusHandler, canFireCustomerEvents, customerEventBusState);
    }

    @Override
    public Lifecycle getLifecycle() {
        return renditionsClient.getLifecycle();
    }

    @Override
    public void setRenditionByIndex(final int index) {
        // Returns before the switch happens. The index is validated only later, when the task runs
        // on the player thread.
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                renditionsClient.setRenditionByIndex(index);
            }
        });
    }

    @Override
    public void setRenditionByBitrate(final int bitrate) {
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                renditionsClient.setRenditionByBitrate(bitrate);
            }
        });
    }

    /**
     * Checks the executor's state before submitting. When the executor is shut down or terminated,
     * nothing is queued and the listener receives a PlayerException whose two numeric arguments
     * are 0. The Future returned by submit is not kept.
     */
    private void submitRunnable(Runnable runnable) {
        if (!hasPlayerThread.getPlayerThread().asExecutorService().isShutdown()
                && !hasPlayerThread.getPlayerThread().asExecutorService().isTerminated()) {
            hasPlayerThread.getPlayerThread().asExecutorService().submit(runnable);
        } else {
            hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<>(new PlayerException("failed to access renditions because player thread is unavailable.", 0, 0)));
        }
    }
}
