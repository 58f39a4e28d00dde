/*
 * Immutable event value naming the playback phase that was reached: content start, ad start, or
 * release completion.
 */
package com.calbeto.pdk.state.api;

/**
 * A change of the playing state.
 */
public class PlayerStateStatus {

    public enum State {
        CONTENT_PLAYBACK_START, AD_PLAYBACK_START, RELEASE_PLAYBACK_COMPLETE
    }

    private final State state;

    public PlayerStateStatus(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
