/*
 * Pairs a seek phase, START_SEEK or FINISH_SEEK, with the seek info of the request. SeekHandler's
 * source hands these values to the handlers registered on it.
 */
package com.calbeto.adk.player.event.dispatcher.api.data;

import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;

/**
 * A seek started or finished.
 */
public class SeekStateChange {

    public enum State {
        START_SEEK, FINISH_SEEK
    }

    private final State state;
    private final CustomerMediaControllerRequest.SeekInfo seekInfo;

    public SeekStateChange(State state, CustomerMediaControllerRequest.SeekInfo seekInfo) {
        this.state = state;
        this.seekInfo = seekInfo;
    }

    public State getState() {
        return state;
    }

    public CustomerMediaControllerRequest.SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
