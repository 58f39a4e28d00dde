/*
 * Turns customer event bus release transitions into ReleaseStartEvent and ReleaseEndEvent on the
 * customer event channel. A single subscription made in the constructor feeds the synchronized
 * handler. The loadedRelease flag pairs each end event with an earlier start: LOADING_RELEASE sets
 * it, and ENDING_RELEASE fires only while it is set and then clears it.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.ReleaseEndEvent;
import com.calbeto.adk.player.event.api.data.ReleaseStartEvent;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.ReleaseEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ReleaseEventDispatcherDefaultImpl implements ReleaseEventDispatcher, Lifecycle {
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
    private final CanFireEvents canFireCustomerEvents;
    /**
     * Set by LOADING_RELEASE and cleared after an end event fires; it is volatile and written only
     * inside the synchronized handler.
     */
    private volatile boolean loadedRelease = false;


    @Inject
    public ReleaseEventDispatcherDefaultImpl(CustomerEventBusState customerEventBusState, @Named("CanFireCustomerEvents") CanFireEvents canFireCustomerEvents) {

        this.canFireCustomerEvents = canFireCustomerEvents;
        handlerRegistrations.add(customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
                customerEventBusStateChangeHandler(event.getValue());
            }
        }));
    }

    private synchronized void customerEventBusStateChangeHandler(CustomerEventBusStateChange customerEventBusStateChange) {
        // The value -1 stands for a change with no clip and is used only in the log line.
        int clipIndex = -1;
        if (customerEventBusStateChange.getClip() != null) {
            clipIndex = customerEventBusStateChange.getClip().getClipIndex();
        }
        Debug.get().log("ReleaseEventDispatcherDefaultImpl, customer event bus state change: " + customerEventBusStateChange.getState() + ", clip index: " + clipIndex);
        switch (customerEventBusStateChange.getState()) {
            case LOADING_RELEASE:
                Debug.get().log("ReleaseEventDispatcherDefaultImpl, firing ReleaseStartEvent");
                // A second LOADING_RELEASE without an ending in between fires another
                // ReleaseStartEvent, and the flag simply stays set.
                loadedRelease = true;
                canFireCustomerEvents.fireEvent(new ReleaseStartEvent(customerEventBusStateChange.getPlaylist()));
                break;
            case ENDING_RELEASE:
                // An ENDING_RELEASE with no earlier load, or a repeated one, fires nothing,
                // because the flag is cleared after the first end event.
                if (loadedRelease) {
                    Debug.get().log("ReleaseEventDispatcherDefaultImpl, firing ReleaseEndEvent");
                    canFireCustomerEvents.fireEvent(new ReleaseEndEvent(customerEventBusStateChange.getPlaylist()));
                    loadedRelease = false;
                }
                break;
        }
    }

    /**
     * Pops registrations from the front until none remain, so calling it again finds an empty list
     * and does nothing.
     */
    private synchronized void removeHandlerRegistrations() {
        while (!handlerRegistrations.isEmpty()) {
            handlerRegistrations.remove(0).removeHandler();
        }
    }


    /*
     * Lifecycle
     */

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void destroy() {
        removeHandlerRegistrations();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
