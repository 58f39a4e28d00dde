/*
 * Presents a single MediaController.MediaPlayerControl that forwards playback, text-track and
 * audio-track calls to whichever delegates the current player type selects. switchPlayerType
 * chooses the chaptered control and video track implementations for CONTENT, and standby objects
 * for STANDBY. For AD it chooses the ad implementations stored under the id last passed to
 * setAdMediaControllerId, falling back to standby objects for any kind with no match. So
 * setAdMediaControllerId must be called before switchPlayerType(AD) to take effect. start, pause
 * and non-standby seeks first fire a CustomerMediaControllerRequest on the shared handler, while
 * seeks made before any type is chosen, or during standby, are only stored in the preload seek
 * cache. Live state and live position always come from the video-kernel live control, whatever the
 * current type.
 */
package com.calbeto.pdk.state.impl.android.mediaplayerControl;

import android.annotation.TargetApi;
import android.widget.MediaController;

import com.calbeto.adk.audiotracks.api.HasAudioTracks;
import com.calbeto.adk.texttracks.api.HasTextTracks;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.ads.api.HasAdAudioTracks;
import com.calbeto.pdk.ads.api.HasAdHasAudioTracks;
import com.calbeto.pdk.ads.api.HasAdHasTextTracks;
import com.calbeto.pdk.ads.api.HasAdMediaPlayerControl;
import com.calbeto.pdk.ads.api.HasAdMediaPlayerControls;
import com.calbeto.pdk.ads.api.HasAdTextTracks;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.playback.api.metrics.PlaybackMetrics;
import com.calbeto.pdk.player.control.api.HasLiveMediaPlayerControl;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;
import com.calbeto.pdk.smil.api.shared.data.AudioTrack;
import com.calbeto.pdk.smil.api.shared.data.TextTrack;
import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.impl.android.mediaplayerControl.seekCache.PreloadSeekCache;
import com.calbeto.util.log.debug.Debug;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

public class MediaPlayerControlProxyAndroidImpl implements
        MediaPlayerControlProxy, HasMediaPlayerControl, MediaController.MediaPlayerControl,
        HasPlaybackMetrics, PlaybackMetrics, HasTextTracks, HasAudioTracks  {

    /**
     * The three ad maps are keyed by the id each ad implementation reports; with duplicate ids the
     * later entry replaces the earlier one.
     */
    private final Map<String, HasAdMediaPlayerControl> adMediaPlayerControls = new HashMap<String, HasAdMediaPlayerControl>();
    private final Map<String, HasAdTextTracks> adTextTracks = new HashMap<String, HasAdTextTracks>();
    private final Map<String, HasAdAudioTracks> adAudioTracks = new HashMap<String, HasAdAudioTracks>();
    private final HasValueChangeHandlers<CustomerMediaControllerRequest> customerMediaControllerRequestHandler = new HasValueChangeHandlersTrait<CustomerMediaControllerRequest>();
    /**
     * Empty, no-op track fallbacks used during standby and for ads with no matching tracks, so
     * track calls never reach a null delegate.
     */
    private final HasTextTracks hasTextTracksStandBy = new HasTextTracksStandbyImpl();
    private final HasAudioTracks hasAudioTracksStandBy = new HasAudioTracksStandbyImpl();

    private String adMediaControllerId;
    private HasTextTracks currentHasTextTracks = hasTextTracksStandBy;
    private HasAudioTracks currentHasAudioTracks = hasAudioTracksStandBy;

    /**
     * Null until the first switchPlayerType; seekTo treats null the same as STANDBY.
     */
    private PlayerType playerType;

    private final HasMediaPlayerControl standbyMediaPlayerControl;
    private final HasMediaPlayerControl chapteredMediaPlayerControl;
    private final HasLiveMediaPlayerControl videoKernelLiveMediaPlayerControl;
    private final HasTextTracks hasTextTracksVideoImplementation;
    private final HasAudioTracks hasAudioTracksVideoImplementation;
    private final PreloadSeekCache seekRequestCache;

    /**
     * Begins as the standby control and changes only in switchPlayerType.
     */
    private HasMediaPlayerControl currentMediaPlayerControl;

    @Inject
    public MediaPlayerControlProxyAndroidImpl(
            @Named("standbyMediaPlayerControl") HasMediaPlayerControl standbyMediaPlayerControl,
            @Named("chapteredMediaPlayerControl") HasMediaPlayerControl chapteredMediaPlayerControl,
            @Named("videoKernelLiveMediaPlayerControl") HasLiveMediaPlayerControl videoKernelLiveMediaPlayerControl,
            @Named("hasTextTracksVideoImplementation") HasTextTracks hasTextTracksVideoImplementation,
            @Named("hasAudioTracksVideoImplementation") HasAudioTracks hasAudioTracksVideoImplementation,
            HasAdMediaPlayerControls hasAdMediaPlayerControls,
            HasAdHasTextTracks hasAdHasTextTracks,
            HasAdHasAudioTracks hasAdHasAudioTracks,
            PreloadSeekCache seekRequestCache) {
        this.standbyMediaPlayerControl = standbyMediaPlayerControl;
        this.chapteredMediaPlayerControl = chapteredMediaPlayerControl;
        this.videoKernelLiveMediaPlayerControl = videoKernelLiveMediaPlayerControl;
        this.hasTextTracksVideoImplementation = hasTextTracksVideoImplementation;
        this.hasAudioTracksVideoImplementation = hasAudioTracksVideoImplementation;
        this.seekRequestCache = seekRequestCache;
        // The injected collections are read only once here; later lookups by ad id use these maps
        // alone.
        for (HasAdMediaPlayerControl hasAdMediaPlayerControl : hasAdMediaPlayerControls.getMediaPlayerControls()) {
            String id = hasAdMediaPlayerControl.getId();
            this.adMediaPlayerControls.put(id, hasAdMediaPlayerControl);
        }
        for (HasAdTextTracks hasAdTextTracks : hasAdHasTextTracks.getTextTracks()) {
            String id = hasAdTextTracks.getId();
            this.adTextTracks.put(id, hasAdTextTracks);
        }
        for (HasAdAudioTracks hasAdAudioTracks : hasAdHasAudioTracks.getAudioTracks()) {
            String id = hasAdAudioTracks.getId();
            this.adAudioTracks.put(id, hasAdAudioTracks);
        }

        this.currentMediaPlayerControl = standbyMediaPlayerControl;
    }

    @Override
    public MediaController.MediaPlayerControl asMediaPlayerControl() {
        return this;
    }

    @Override
    public void start() {
        // Listeners are told before the delegate acts, and an exception from a listener stops the
        // delegate from being called.
        customerMediaControllerRequestHandler.fireEvent(new ValueChangeEvent<CustomerMediaControllerRequest>(new CustomerMediaControllerRequest(CustomerMediaControllerRequest.Type.START)));
        currentMediaPlayerControl.asMediaPlayerControl().start();
    }

    @Override
    public void pause() {
        customerMediaControllerRequestHandler.fireEvent(new ValueChangeEvent<CustomerMediaControllerRequest>(new CustomerMediaControllerRequest(CustomerMediaControllerRequest.Type.PAUSE)));
        currentMediaPlayerControl.asMediaPlayerControl().pause();
    }

    @Override
    public int getDuration() {
        return currentMediaPlayerControl.asMediaPlayerControl().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return currentMediaPlayerControl.asMediaPlayerControl().getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        // On a live stream every seek is dropped except to position 0; for example, seekTo(30000)
        // while live does nothing, but seekTo(0) continues.
        if(!isLive() || pos == 0){
            // With no content or ad player selected yet, the position is cached in the preload
            // seek cache instead of being sent to any control.
            if (playerType == null || playerType.equals(PlayerType.STANDBY)) {
                seekRequestCache.setSeekLocation(pos);
            }
            else {
                // Listener failures are logged and swallowed so the seek still reaches the current
                // control.
                try {
                    customerMediaControllerRequestHandler.fireEvent(new ValueChangeEvent<CustomerMediaControllerRequest>(new CustomerMediaControllerRequest(new CustomerMediaControllerRequest.SeekInfo(pos))));
                } catch (Exception e) {
                    Debug.get().info(String.format("MediaPlayerControlProxyAndroidImpl got exception while processing seek request: %s -  message: %s",
                            e.getClass().getSimpleName(),
                            e.getMessage()));
                }
                currentMediaPlayerControl.asMediaPlayerControl().seekTo(pos);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return currentMediaPlayerControl.asMediaPlayerControl().isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return currentMediaPlayerControl.asMediaPlayerControl().getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return currentMediaPlayerControl.asMediaPlayerControl().canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return currentMediaPlayerControl.asMediaPlayerControl().canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return currentMediaPlayerControl.asMediaPlayerControl().canSeekForward();
    }

    @Override
    public boolean isLive() {
        // Queries the live control even while an ad or standby is current, so isLive also changes
        // how seekTo behaves during ads.
        return this.videoKernelLiveMediaPlayerControl.asLiveMediaPlayerControl().isLive();
    }

    @Override
    public int getLiveCurrentPosition() {
        return this.videoKernelLiveMediaPlayerControl.asLiveMediaPlayerControl().getLiveCurrentPosition();
    }

    @Override
    @TargetApi(18)
    public int getAudioSessionId() {
        // Always returns 0 rather than asking any delegate.
        return 0;
    }

    @Override
    public void switchPlayerType(PlayerType playerType) {
        this.playerType = playerType;
        // The type is stored before the switch, so a null type is kept but then throws
        // NullPointerException when the switch reads it.
        switch (playerType) {
            case CONTENT:
                this.currentMediaPlayerControl = this.chapteredMediaPlayerControl;
                this.currentHasTextTracks = hasTextTracksVideoImplementation;
                this.currentHasAudioTracks = hasAudioTracksVideoImplementation;
                break;
            case AD:
                // Each of the three kinds falls back on its own; for example, an id registered for
                // controls and text tracks but not audio gives the ad control, the ad text tracks
                // and the standby audio tracks.
                if (this.adMediaControllerId != null && this.adMediaPlayerControls.containsKey(this.adMediaControllerId)) {
                    this.currentMediaPlayerControl = this.adMediaPlayerControls.get(this.adMediaControllerId);
                }
                else {
                    this.currentMediaPlayerControl = this.standbyMediaPlayerControl;
                }
                if (this.adMediaControllerId != null && this.adTextTracks.containsKey(this.adMediaControllerId)) {
                    this.currentHasTextTracks = this.adTextTracks.get(this.adMediaControllerId);
                }
                else {
                    this.currentHasTextTracks = hasTextTracksStandBy;
                }
                if (this.adMediaControllerId != null && this.adAudioTracks.containsKey(this.adMediaControllerId)) {
                    this.currentHasAudioTracks = this.adAudioTracks.get(this.adMediaControllerId);
                }
                else {
                    this.currentHasAudioTracks = hasAudioTracksStandBy;
                }
                break;
            case STANDBY:
                this.currentMediaPlayerControl = this.standbyMediaPlayerControl;
                this.currentHasTextTracks = this.hasTextTracksStandBy;
                this.currentHasAudioTracks = hasAudioTracksStandBy;
                break;
            // Any other type changes playerType but keeps the previous delegates.
            default:
                break;
        }
    }

    @Override
    public void setAdMediaControllerId(String id) {
        // Only stores the id; the current delegates change on the next switchPlayerType(AD), not
        // here.
        adMediaControllerId = id;
    }

    @Override
    public HasValueChangeHandlers<CustomerMediaControllerRequest> getCustomerMediaControllerRequestHandler() {
        return customerMediaControllerRequestHandler;
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public HasMediaPlayerControl getCurrentMediaPlayerControl() {
        return currentMediaPlayerControl;
    }

    @Override
    public PlaybackMetrics getPlaybackMetrics() {
        return this;
    }

    @Override
    public TextTrack[] getTextTracks() {
        // Calls below go to whatever delegates the last switch chose; in standby they return empty
        // arrays and ignore index changes.
        return this.currentHasTextTracks.getTextTracks();
    }

    @Override
    public void setTextTrackByIndex(int index) {
        this.currentHasTextTracks.setTextTrackByIndex(index);

    }

    @Override
    public AudioTrack[] getAudioTracks() {
        return this.currentHasAudioTracks.getAudioTracks();
    }

    @Override
    public AudioTrack getCurrentAudioTrack() {
        return this.currentHasAudioTracks.getCurrentAudioTrack();
    }

    @Override
    public void setAudioTrackByIndex(int index) {
        this.currentHasAudioTracks.setAudioTrackByIndex(index);
    }

    private static class HasTextTracksStandbyImpl implements HasTextTracks {

        @Override
        public TextTrack[] getTextTracks() {
            return new TextTrack[0];
        }

        @Override
        public void setTextTrackByIndex(int index) {
        }
    }

    private static class HasAudioTracksStandbyImpl implements HasAudioTracks {

        @Override
        public AudioTrack[] getAudioTracks() {
            return new AudioTrack[0];
        }

        @Override
        public AudioTrack getCurrentAudioTrack() {
            // Null means no current audio track during standby.
            return null;
        }

        @Override
        public void setAudioTrackByIndex(int index) {
        }

    }

}
