/*
 * Relays seek state changes from the seek handler to the customer event channel as customer seek
 * events. START_SEEK produces a MediaSeekStartEvent, and FINISH_SEEK produces a
 * MediaSeekCompleteEvent followed by a MediaSeekEvent, each built from the seek info of the
 * change. Any other seek state fires nothing.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.MediaSeekCompleteEvent;
import com.calbeto.adk.player.event.api.data.MediaSeekEvent;
import com.calbeto.adk.player.event.api.data.MediaSeekStartEvent;
import com.calbeto.adk.player.event.dispatcher.api.SeekCompletedDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.SeekHandler;
import com.calbeto.adk.player.event.dispatcher.api.data.SeekStateChange;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class SeekCompletedDispatcherDefaultImpl implements SeekCompletedDispatcher, Lifecycle {
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();

    @Inject
    public SeekCompletedDispatcherDefaultImpl(SeekHandler seekHandler, @Named("CanFireCustomerEvents") final CanFireEvents canFireCustomerEvents) {
        handlerRegistrations.add(seekHandler.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<SeekStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<SeekStateChange> event) {
                switch (event.getValue().getState()) {
                    case START_SEEK:
                        Debug.get().debug("SeekCompletedDispatcherDefaultImpl firing MediaSeekStartEvent");
                        canFireCustomerEvents.fireEvent(new MediaSeekStartEvent(event.getValue().getSeekInfo()));
                        break;
                    case FINISH_SEEK:
                        Debug.get().debug("SeekCompletedDispatcherDefaultImpl firing MediaSeekCompleteEvent");
                        // Completion fires two events in this fixed order, both given the seek
                        // info from the same change.
                        canFireCustomerEvents.fireEvent(new MediaSeekCompleteEvent(event.getValue().getSeekInfo()));
                        canFireCustomerEvents.fireEvent(new MediaSeekEvent(event.getValue().getSeekInfo()));
                        break;
                }
            }
        }));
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
        // Calls removeHandler on every stored registration, while the list itself keeps its
        // entries.
        for (HandlerRegistration handlerRegistration : handlerRegistrations) {
            handlerRegistration.removeHandler();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
