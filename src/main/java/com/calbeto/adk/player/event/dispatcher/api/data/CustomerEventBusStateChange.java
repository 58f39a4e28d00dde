package com.calbeto.adk.player.event.dispatcher.api.data;

import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * A step of a release: its playlist, and the clip the step is about, if any.
 */
public class CustomerEventBusStateChange {

    public enum State {
        LOADING_RELEASE, STARTING_CLIP, PLAYING_CLIP, ENDING_CLIP, ENDING_RELEASE
    }

    private final State state;
    private final Playlist playlist;
    private final Clip clip;

    public CustomerEventBusStateChange(State state, Playlist playlist, Clip clip) {
        this.state = state;
        this.playlist = playlist;
        this.clip = clip;
    }

    public State getState() {
        return state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public Clip getClip() {
        return clip;
    }
}
