/*
 * Tracks the current rendition for one piece of content and turns video-layer rendition switches
 * into customer RenditionSwitchedEvents. The three handlers registered in the constructor share
 * this state. A switch notification updates currentRendition, a LOADING_RELEASE state clears the
 * state, and the first media start stores the clip's renditions and replays a held-back switch or
 * bitrate request. Selection requests are honoured only after that media start, because they read
 * renditions.
 */
package com.calbeto.adk.renditions.impl;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.RenditionSwitchedEvent;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.MediaStartChange;
import com.calbeto.adk.renditions.api.HasRenditions;
import com.calbeto.adk.renditions.api.RenditionsClient;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.smil.api.shared.data.Rendition;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Handles selecting renditions by bitrate and index and notifies about rendition switched events.
 *
 * If content hasn't started yet, a switched rendition is held back and its event is fired once content starts.
 */
public class RenditionsClientDefaultImpl implements RenditionsClient, Lifecycle {
    private final HasRenditions hasRenditionsVideoImplementation;
    private final CanFireEvents canFireCustomerEvents;
    /**
     * Holds a switch received before content started. While it is set, the next event fired
     * carries no from rendition.
     */
    private Rendition tempRendition;
    /**
     * The last bitrate accepted by setRenditionByBitrate, with -1 meaning automatic or nothing
     * requested. LOADING_RELEASE does not clear it, so it carries over to the next content.
     */
    private int requestedBitrate = -1;
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
    private boolean contentStarted;
    /**
     * Null until media start and again after LOADING_RELEASE. Both setters read it only once
     * contentStarted is true.
     */
    private Rendition[] renditions;
    private Rendition currentRendition;
    private final MediaStartEventDispatcher mediaStartEventDispatcher;

    RenditionsClientDefaultImpl(MediaStartEventDispatcher mediaStartEventDispatcher, HasRenditions hasRenditionsVideoImplementation, HasPlaybackStatusHandler hasPlaybackStatusHandler, CanFireEvents canFireCustomerEvents, CustomerEventBusState customerEventBusState) {
        this.mediaStartEventDispatcher = mediaStartEventDispatcher;
        this.hasRenditionsVideoImplementation = hasRenditionsVideoImplementation;
        this.canFireCustomerEvents = canFireCustomerEvents;
        handlerRegistrations.add(
                hasPlaybackStatusHandler.getOnRenditionSwitchedHandler().addValueChangeHandler(new ValueChangeHandler<Rendition>() {
                    @Override
                    public void onValueChange(ValueChangeEvent<Rendition> event) {
                        // Duplicates are decided by Rendition.equals, so a repeat of the current
                        // rendition fires no event.
                        if (currentRendition != null && currentRendition.equals(event.getValue())) {
                            Debug.get().warn("Rendition already selected, ignoring.");
                        } else {
                            maybeFireRenditionSwitchedEvent(event.getValue());
                        }
                    }
                })
        );
        handlerRegistrations.add(
                customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
                    @Override
                    public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
                        if (event.getValue().getState() == CustomerEventBusStateChange.State.LOADING_RELEASE) {
                            currentRendition = null;
                            tempRendition = null;
                            contentStarted = false;
                            renditions = null;
                        }
                    }
                })
        );
        handlerRegistrations.add(
                mediaStartEventDispatcher.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<MediaStartChange>() {
                    @Override
                    public void onValueChange(ValueChangeEvent<MediaStartChange> event) {
                        // Only the first media start after construction or after a release is
                        // handled. Later starts leave renditions unchanged.
                        if (!contentStarted) {
                            contentStarted = true;
                            renditions = event.getValue().getClip().getRenditions();
                            // When a switch is pending, a bitrate above -1 is stored and there is
                            // more than one rendition, the bitrate is reapplied against the new
                            // list instead of reporting the held rendition. tempRendition stays
                            // set, so the next event fired has a null from rendition.
                            if (tempRendition != null && requestedBitrate > -1 && renditions.length > 1) {
                                setRenditionByBitrate(requestedBitrate);
                            } else if (tempRendition != null) {
                                maybeFireRenditionSwitchedEvent(tempRendition);
                            }
                        }
                    }
                })
        );
    }

    private void maybeFireRenditionSwitchedEvent(Rendition rendition) {
        if (!contentStarted) {
            tempRendition = rendition;
        } else {
            // The first event after a held-back switch has no from rendition. Otherwise the event
            // reports the previous currentRendition, which is null for the first switch of the
            // content.
            Rendition fromRendition = tempRendition==null?currentRendition:null;
            Debug.get().info("firing RenditionSwitchedEvent " + fromRendition + " -> " + rendition);
            canFireCustomerEvents.fireEvent(new RenditionSwitchedEvent(fromRendition, rendition));
            tempRendition = null;
            currentRendition = rendition;
        }
    }

    @Override
    public void setRenditionByIndex(int index) {
        // Index -1 is accepted and passed through unchanged, as setRenditionByBitrate does for
        // bitrate -1. The upper bound, renditions.length, is exclusive.
        if (contentStarted && index >= -1 && index < renditions.length) {
            hasRenditionsVideoImplementation.setRenditionByIndex(index);
        } else {
            Debug.get().warn(contentStarted ? "Bad rendition index " + index : "Not ready to set renditions yet", this.getClass().getSimpleName());
        }
    }

    @Override
    public void setRenditionByBitrate(int bitrate) {
        // The order of the tests matters. When content has not started, renditions may be null,
        // and the short-circuit keeps it from being read.
        if (!contentStarted || bitrate < -1 || renditions.length <= 0) {
            Debug.get().warn(contentStarted ? "Bad bitrate to select " + bitrate : "Not ready to set renditions yet", this.getClass().getSimpleName());
        } else {
            // Stored before selecting, so that a later media start can apply it again.
            requestedBitrate = bitrate;
            if (bitrate == -1) {
                hasRenditionsVideoImplementation.setRenditionByIndex(-1);
            } else {
                // Appends a probe rendition with index -1 and the requested bitrate, sorts by
                // bitrate and locates the probe. Its neighbours are then the nearest lower and
                // higher renditions.
                Rendition[] sortedRenditions = Arrays.copyOf(renditions, renditions.length + 1);
                sortedRenditions[renditions.length] = new Rendition(-1, bitrate, 0, 0);
                Arrays.sort(sortedRenditions, new Comparator<Rendition>() {
                    @Override
                    public int compare(Rendition rendition1, Rendition rendition2) {
                        // Arrays.sort on objects is stable, so the probe, appended last, sorts
                        // after any rendition with the same bitrate. That rendition becomes lower,
                        // with a difference of 0.
                        return rendition1.getBitrate() < rendition2.getBitrate() ? -1 : rendition1.getBitrate() == rendition2.getBitrate() ? 0 : 1;
                    }
                });
                int bi = -1;
                for (int i = 0; i < sortedRenditions.length; i++) {
                    // Assumes no real rendition has index -1; otherwise the first such rendition
                    // would be taken for the probe.
                    if (sortedRenditions[i].getIndex() == -1) {
                        bi = i;
                        break;
                    }
                }
                // At least one neighbour exists, because renditions holds one or more elements.
                Rendition lower = bi - 1 >= 0 ? sortedRenditions[bi - 1] : null;
                Rendition higher = bi + 1 < sortedRenditions.length ? sortedRenditions[bi + 1] : null;
                if (lower != null && higher == null) {
                    hasRenditionsVideoImplementation.setRenditionByIndex(lower.getIndex());
                } else if (lower == null && higher != null) {
                    hasRenditionsVideoImplementation.setRenditionByIndex(higher.getIndex());
                } else {
                    int lowerBitrateDiff = Math.abs(lower.getBitrate() - bitrate);
                    int higherBitrateDiff = Math.abs(higher.getBitrate() - bitrate);
                    // Ties go to the higher rendition. With renditions at 500 and 1500, a request
                    // for 1000 differs from each by 500 and picks 1500, while a request for 900
                    // picks 500.
                    if (lowerBitrateDiff < higherBitrateDiff) {
                        hasRenditionsVideoImplementation.setRenditionByIndex(lower.getIndex());
                    } else {
                        hasRenditionsVideoImplementation.setRenditionByIndex(higher.getIndex());
                    }
                }
            }
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void onPause() {
        // no-op
    }

    @Override
    public void onResume() {
        // no-op
    }

    @Override
    public void destroy() {
        // Removes handlers from the front until the list is empty, so each handler is unregistered
        // once, and a second call finds the list empty and does nothing.
        while(!handlerRegistrations.isEmpty()){
            handlerRegistrations.remove(0).removeHandler();
        }
    }
}
