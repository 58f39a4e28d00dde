/*
 * Turns customer pause and play requests into PAUSE and UNPAUSE notifications, but only once the
 * player's reported playback confirms them. The constructor subscribes to media-controller
 * requests, timer ticks, player state, customer event bus state, seek start and seek completion,
 * and keeps every registration so destroy can drop them. A request moves the state machine into
 * PAUSE_STARTING or PLAY_STARTING and records the playback position. Later timer ticks compare
 * fresh metrics against that position and fire the event once playback has stopped or started
 * moving again. The seeking flag and the current content clip are shared across the handlers, and
 * release completion returns the machine to RESTING.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.PauseHandler;
import com.calbeto.adk.player.event.dispatcher.api.SeekHandler;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.PauseStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.SeekStateChange;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.api.PlayerState;
import com.calbeto.pdk.state.api.PlayerStateStatus;
import com.calbeto.pdk.state.api.ReleaseState;
import com.calbeto.pdk.state.api.ReleaseStateStatus;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class PauseHandlerDefaultImpl implements PauseHandler, Lifecycle {
    /**
     * RESTING lasts until content starts, and PLAYING is the only state that accepts a pause
     * request; PAUSE_STARTING and PAUSING accept a start request; PAUSE_STARTING and PLAY_STARTING
     * wait for timer confirmation.
     */
    private enum State {RESTING, PAUSE_STARTING, PAUSING, PLAY_STARTING, PLAYING};
    /**
     * Listeners here receive PAUSE and UNPAUSE changes, each carrying currentContentClip, which is
     * still null if no clip has started yet.
     */
    private final HasValueChangeHandlers<PauseStateChange> stateChangeHandlers = new HasValueChangeHandlersTrait<PauseStateChange>();
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
    private Playlist currentPlaylist;
    private State state = State.RESTING;
    private Clip currentContentClip = null;
    /**
     * Last position sampled while a pause is pending; it is -1 until the first pause request.
     */
    private int pauseStartCurrentPosition = -1;
    /**
     * Position sampled when a start request arrives; PLAY_STARTING leaves it fixed and waits for
     * the reported position to move away from it.
     */
    private int playStartCurrentPosition = -1;
    /**
     * True between a START_SEEK and a seek completion not flagged as native; it decides how an
     * on-demand pause is confirmed.
     */
    private boolean seeking = false;

    private final HasPlaybackMetrics playerStatePlaybackMetrics;

    /**
     * Each subscription's registration goes into handlerRegistrations in the order it is made, so
     * destroy can release all seven.
     */
    @Inject
    public PauseHandlerDefaultImpl(MediaPlayingTimer mediaPlayingTimer,
                                   @Named("playerStatePlaybackMetrics") HasPlaybackMetrics playerStatePlaybackMetrics,
                                   ReleaseState releaseState,
                                   PlayerState playerState,
                                   MediaPlayerControlProxy mediaPlayerControlProxy,
                                   CustomerEventBusState customerEventBusState,
                                   HasPlaybackStatusHandler hasPlaybackStatusHandler,
                                   SeekHandler seekHandler) {
        this.playerStatePlaybackMetrics = playerStatePlaybackMetrics;

        handlerRegistrations.add(mediaPlayerControlProxy.getCustomerMediaControllerRequestHandler().addValueChangeHandler(new ValueChangeHandler<CustomerMediaControllerRequest>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerMediaControllerRequest> event) {
                customerMediaControllerRequestChangeHandler(event.getValue());
            }
        }));
        handlerRegistrations.add(releaseState.getReleaseStateStatusHandler().addValueChangeHandler(new ValueChangeHandler<ReleaseStateStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<ReleaseStateStatus> event) {
                currentPlaylist = event.getValue().getPlaylist();
            }
        }));
        // Every timer status change triggers a confirmation check; the status value itself is not
        // read.
        handlerRegistrations.add(mediaPlayingTimer.getStatusChangeHandler().addValueChangeHandler(new ValueChangeHandler<MediaPlayingTimerStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<MediaPlayingTimerStatus> event) {
                timerStatusChangeHandler();
            }
        }));
        handlerRegistrations.add(customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
            customerEventBusStateChangeHandler(event.getValue());
            }
        }));
        handlerRegistrations.add(playerState.getPlayerStateStatusHandler().addValueChangeHandler(new ValueChangeHandler<PlayerStateStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlayerStateStatus> event) {
                playerStateStatusHandler(event.getValue());
            }
        }));
        
        // Only START_SEEK is acted on here; the end of a seek is taken from the playback
        // seek-complete callback below.
        handlerRegistrations.add(seekHandler.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<SeekStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<SeekStateChange> event) {
                switch(event.getValue().getState()) {
                    case START_SEEK:
                        Debug.get().info("PauseHandlerDefaultImpl got START seek");
                        seeking = true;
                        break;
                }
            }
        }));
        
        handlerRegistrations.add(hasPlaybackStatusHandler.getOnSeekCompleteHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackSeekComplete>(){
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackSeekComplete> event) {
                // Seek completions flagged as coming from native are ignored, so only the other
                // ones clear the seeking flag.
                if (!event.getValue().isFromNative()) {
                    Debug.get().info("PauseHandlerDefaultImpl got FINISH seek");
                    seeking = false;
                }
            }
        }));
    }

    /**
     * Tracks the clip that fired events carry; STARTING_CLIP also lifts RESTING to PLAYING so
     * pause requests are accepted once a clip starts, and every other bus state leaves the pause
     * state alone.
     */
    private synchronized void customerEventBusStateChangeHandler(CustomerEventBusStateChange customerEventBusStateChange) {
        Clip clip = customerEventBusStateChange.getClip();
        switch (customerEventBusStateChange.getState()) {
            case STARTING_CLIP:
                currentContentClip = clip;
                if (state == State.RESTING) {
                    state = State.PLAYING;
                }
                break;
            case PLAYING_CLIP:
                currentContentClip = clip;
                break;
            default:
        }
    }


    /**
     * CONTENT_PLAYBACK_START only lifts RESTING to PLAYING, so it cannot interrupt a pending pause
     * or play; RELEASE_PLAYBACK_COMPLETE resets to RESTING from any state and abandons whatever
     * was pending.
     */
    private void playerStateStatusHandler(PlayerStateStatus playerStateStatus) {
        Debug.get().log("PauseHandlerDefaultImpl, received play state change: " + playerStateStatus.getState());
        switch(playerStateStatus.getState()) {
            case CONTENT_PLAYBACK_START:
                if (state == State.RESTING) {
                    state = State.PLAYING;
                }
                break;
            case RELEASE_PLAYBACK_COMPLETE:
                state = State.RESTING;
                break;
        }
    }

    /**
     * Requests are acted on only in PLAYING, PAUSE_STARTING and PAUSING; in RESTING or
     * PLAY_STARTING they are logged and dropped, so a second START while waiting for playback to
     * resume does nothing.
     */
    private void customerMediaControllerRequestChangeHandler(CustomerMediaControllerRequest customerMediaControllerRequest) {
        Debug.get().log("PauseHandlerDefaultImpl, received customer api request: " + customerMediaControllerRequest.getType());
        switch (state) {
            // A START arriving before the pause was confirmed first fires PAUSE, so listeners see
            // a pause before the UNPAUSE that follows.
            case PAUSE_STARTING:
                if (customerMediaControllerRequest.getType() == CustomerMediaControllerRequest.Type.START) {
                    stateChangeHandlers.fireEvent(new ValueChangeEvent<PauseStateChange>(new PauseStateChange(PauseStateChange.State.PAUSE, currentContentClip)));
                }
            // PAUSE_STARTING has no break and falls into this case, so both states switch to
            // PLAY_STARTING on START and record the position the timer will compare against.
            case PAUSING:
                if (customerMediaControllerRequest.getType() == CustomerMediaControllerRequest.Type.START) {
                    state = State.PLAY_STARTING;
                    playStartCurrentPosition = playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
                    Debug.get().log("PauseHandlerDefaultImpl, changing state to: " + state);
                }
                break;
            case PLAYING:
                if (customerMediaControllerRequest.getType() == CustomerMediaControllerRequest.Type.PAUSE) {
                    if (playerStatePlaybackMetrics.getPlaybackMetrics().isLive() || !seeking) {
                        // wait for the timer to confirm the pause; a pause while seeking on-demand content counts at once
                        state = State.PAUSE_STARTING;
                        pauseStartCurrentPosition = playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
                        Debug.get().log("PauseHandlerDefaultImpl, changing state to: " + state);
                    }
                    else {
                        state = State.PAUSING;
                        stateChangeHandlers.fireEvent(new ValueChangeEvent<PauseStateChange>(new PauseStateChange(PauseStateChange.State.PAUSE, currentContentClip)));
                    }
                }
                break;
        }
    }
    
    /**
     * Runs on every timer tick but acts only while a pause or play is pending, reading live,
     * playing and position from the same metrics source each time.
     */
    private void timerStatusChangeHandler() {
        boolean isLive = playerStatePlaybackMetrics.getPlaybackMetrics().isLive();
        boolean isPlaying = playerStatePlaybackMetrics.getPlaybackMetrics().isPlaying();
        switch (state) {
            case PAUSE_STARTING:
                int currentPosition = playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
                // On-demand content counts as paused when the position is valid and unchanged
                // since the last sample, or while a seek is in progress; live content counts as
                // paused when isPlaying is false. Example: a pause requested at 4000 gets a tick
                // reporting 4250, so 4250 is stored; the next tick reports 4250 again and PAUSE
                // fires.
                if ((!isLive && ((currentPosition != -1 && pauseStartCurrentPosition == currentPosition) || seeking)) || (isLive && !isPlaying)) {
                    Debug.get().log("PauseHandlerDefaultImpl, firing MediaPauseEvent");
                    state = State.PAUSING;
                    stateChangeHandlers.fireEvent(new ValueChangeEvent<PauseStateChange>(new PauseStateChange(PauseStateChange.State.PAUSE, currentContentClip)));
                }
                else {
                    // As we receive more updates until the stream is truly paused, we update the position for the starting pause.
                    // this allows us to detect the event where the position is no longer updating and thus is truly paused.
                    pauseStartCurrentPosition = currentPosition;
                }
                break;
            case PLAY_STARTING:
                currentPosition = playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
                // On-demand content counts as resumed once the position is valid and differs from
                // the one sampled at the start request, for example 4250 then 4300; live content
                // needs isPlaying to be true, and a position of -1 keeps waiting.
                if ((!isLive && currentPosition != -1 && playStartCurrentPosition != currentPosition) || (isLive && isPlaying)) {
                    Debug.get().log("PauseHandlerDefaultImpl, firing MediaUnPauseEvent");
                    state = State.PLAYING;
                    stateChangeHandlers.fireEvent(new ValueChangeEvent<PauseStateChange>(new PauseStateChange(PauseStateChange.State.UNPAUSE, currentContentClip)));
                }
                break;
        }
    }

    @Override
    public HasValueChangeHandlers<PauseStateChange> getStateChangeHandlers() {
        return stateChangeHandlers;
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
        // Removing from the front until the list is empty releases each subscription once, so a
        // second destroy finds nothing to remove.
        while (!handlerRegistrations.isEmpty()) {
            handlerRegistrations.remove(0).removeHandler();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
