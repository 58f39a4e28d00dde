/*
 * Lays a video surface and a subtitle view into the host's container and plays releases in it.
 * playReleaseUrl ends any current release, adds the end user's token when there is one, and asks
 * the SMIL service for the release. The answer is posted to the main thread, where startRelease
 * picks the first non-ad clip and builds a fresh engine for it. Release state changes (loading,
 * starting a clip, ending) go out through releaseStates to ReleaseEventDispatcherDefaultImpl,
 * which also holds eventDispatcher. Playback completion ends the release, failures reach the error
 * listeners, and the lifecycle's destroy frees the engine and services and empties the container.
 */
package com.calbeto.adk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.api.data.PlayerEvent;
import com.calbeto.adk.player.event.api.data.PlayerEventListener;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.impl.core.ReleaseEventDispatcherDefaultImpl;
import com.calbeto.adk.token.api.EndUserTokenProvider;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.DemoPlayerBuilder;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.RendererBuilderFactory;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.TextTracksCuesHandler;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackError;
import com.calbeto.pdk.renderer.SmilSelectorParser;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.service.api.shared.SMILServiceValue;
import com.calbeto.pdk.smil.service.impl.server.Callback;
import com.calbeto.pdk.smil.service.impl.server.SmilServiceServerImpl;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player that a host lays into a container view. A release URL is fetched as a SMIL document
 * (SmilServiceServerImpl), and its first content clip plays on the video kernel
 * (DemoPlayerBuilder, ExoMediaPlayerControlWrapper); the release events go through
 * ReleaseEventDispatcherDefaultImpl, and failures reach the error listeners.
 */
public class Player {

    /**
     * Receives URL, release and playback failures, on the thread where they are reported.
     */
    public interface ErrorListener {
        void onError(PlayerError playerError);
    }

    /**
     * Hands each event to the listeners registered for its type.
     */
    public static class EventDispatcher implements CanFireEvents {
        /**
         * Keyed by the Type object; Type doesn't override equals, so lookups match by identity on
         * each event class's single static TYPE.
         */
        private final Map<PlayerEvent.Type<?>, List<PlayerEventListener<?>>> listeners = new HashMap<>();

        /**
         * Lists are created on first use; adding the same listener twice makes it run twice for
         * each event.
         */
        public <T extends PlayerEvent> void addEventListener(PlayerEvent.Type<T> type, PlayerEventListener<T> listener) {
            List<PlayerEventListener<?>> forType = listeners.get(type);
            if (forType == null) {
                forType = new ArrayList<>();
                listeners.put(type, forType);
            }
            forType.add(listener);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void fireEvent(PlayerEvent event) {
            // An event with no listeners registered for its type is dropped.
            List<PlayerEventListener<?>> forType = listeners.get(event.getAssociatedType());
            if (forType != null) {
                // Iterates over a copy, so a listener may register another listener while the
                // event is dispatched.
                for (PlayerEventListener<?> listener : new ArrayList<>(forType)) {
                    ((PlayerEventListener<PlayerEvent>) listener).onPlayerEvent(event);
                }
            }
        }
    }

    /**
     * Posts SMIL service results to the main thread, where the views and engine are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ViewGroup container;
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final List<ErrorListener> errorListeners = new ArrayList<>();
    /**
     * The handlers behind the CustomerEventBusState given to releaseEventDispatcher; loading, clip
     * start and release end are fired here.
     */
    private final HasValueChangeHandlers<CustomerEventBusStateChange> releaseStates = new HasValueChangeHandlersTrait<>();
    private final ReleaseEventDispatcherDefaultImpl releaseEventDispatcher;
    private final HasPlaybackStatusHandlerDefaultImpl statusHandler = new HasPlaybackStatusHandlerDefaultImpl();
    /**
     * Shares statusHandler with the builder, so the completion and error handlers added in the
     * constructor see this engine's playback.
     */
    private final ExoMediaPlayerControlWrapper mediaPlayerControl = new ExoMediaPlayerControlWrapper(statusHandler);
    private final SmilServiceServerImpl smilService = new SmilServiceServerImpl(new SmilSelectorParser());
    private final DemoPlayerBuilder demoPlayerBuilder;
    private EndUserTokenProvider endUserTokenProvider;
    /**
     * Non-null only while a release is active; endRelease clears it, so ENDING_RELEASE fires once
     * per release.
     */
    private Playlist playlist;
    /**
     * Not cleared when a release ends, so a late playback error still names the last clip's URL.
     */
    private Clip clip;
    /** The engine of the clip playing; released before the next one plays and on destroy. */
    private DemoPlayer demoPlayer;
    /** Set once the host destroys the player; a release that arrives later is dropped. */
    private boolean destroyed;
    /** Counts release requests; only the latest request's playlist is started. */
    private int releaseRequest;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void onPause() {
            // onResume does nothing, so playback stays paused until the host starts it through the
            // media control.
            mediaPlayerControl.pause();
        }

        @Override
        public void onResume() {
        }

        @Override
        public void destroy() {
            // Set first, so a SMIL result already posted to the main handler finds it and doesn't
            // start a release.
            destroyed = true;
            // Fires ENDING_RELEASE while the release dispatcher is still alive; that dispatcher is
            // destroyed just below.
            endRelease();
            if (demoPlayer != null) {
                demoPlayer.release();
            }
            releaseEventDispatcher.getLifecycle().destroy();
            smilService.getLifecycle().destroy();
            mediaPlayerControl.destroy();
            // Removes the surface and subtitle views the constructor added.
            container.removeAllViews();
        }
    };

    public Player(ViewGroup container) {
        this.container = container;
        SurfaceView surfaceView = new SurfaceView(container.getContext());
        // The surface fills the container; the subtitle view, added after it, is drawn on top.
        container.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SubtitleView subtitleView = new SubtitleView(container.getContext());
        container.addView(subtitleView);
        releaseEventDispatcher = new ReleaseEventDispatcherDefaultImpl(new CustomerEventBusState() {
            @Override
            public HasValueChangeHandlers<CustomerEventBusStateChange> getStateChangeHandlers() {
                return releaseStates;
            }
        }, eventDispatcher);
        demoPlayerBuilder = new DemoPlayerBuilder(new RendererBuilderFactory(container.getContext()), surfaceView.getHolder(),
                mediaPlayerControl, statusHandler, new TextTracksCuesHandler(subtitleView, container), null);
        // A clip that plays through ends the whole release, as only one clip per release is
        // played.
        statusHandler.getOnCompletionHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackCompletion>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackCompletion> event) {
                endRelease();
            }
        });
        statusHandler.getOnErrorHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackError>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackError> event) {
                // The framework's "what" code becomes part of the type, e.g. what 1 gives
                // "PLAYBACK_ERROR_1", and "extra" becomes the extra code.
                reportError(new PlayerError("playback of " + (clip != null ? clip.getURL() : null) + " failed",
                        "PLAYBACK_ERROR_" + event.getValue().getWhat(), event.getValue().getExtra()));
            }
        });
    }

    public EventDispatcher asEventDispatcher() {
        return eventDispatcher;
    }

    public MediaController.MediaPlayerControl asMediaPlayerControl() {
        return mediaPlayerControl;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void setEndUserTokenProvider(EndUserTokenProvider endUserTokenProvider) {
        this.endUserTokenProvider = endUserTokenProvider;
    }

    /**
     * Ends the release playing, if any, and plays this one; with a token provider, the release is
     * requested with the end user's token as its "auth" parameter.
     */
    public void playReleaseUrl(URL releaseUrl) {
        // Ends the current release before the request, so ENDING_RELEASE fires even if this
        // request later fails.
        endRelease();
        Uri uri = Uri.parse(releaseUrl.toString());
        String token = endUserTokenProvider != null ? endUserTokenProvider.getEndUserToken() : null;
        URL requested = releaseUrl;
        // A token is added only when the URL carries no "auth" yet, e.g. "…/r?f=1" with token "t"
        // becomes "…/r?f=1&auth=t", while a URL that already has auth is sent unchanged.
        if (token != null && uri.getQueryParameter("auth") == null) {
            try {
                requested = new URL(uri.buildUpon().appendQueryParameter("auth", token).build().toString());
            } catch (MalformedURLException e) {
                reportError(new PlayerError(e.getMessage(), "MALFORMED_URL", 0));
                return;
            }
        }
        // Each call takes a new number; when a newer call has been made before this one's answer
        // arrives, the check below drops the older playlist.
        final int request = ++releaseRequest;
        smilService.get(requested, new Callback() {
            @Override
            public void onSuccess(final SMILServiceValue value) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request == releaseRequest) {
                            startRelease(value.getPlaylist());
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Throwable throwable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getMessage may be null; String.valueOf then gives "null" as the message.
                        reportError(new PlayerError(String.valueOf(throwable.getMessage()), "RELEASE_ERROR", 0));
                    }
                });
            }

            @Override
            public void onCancelled(SMILServiceValue value) {
            }
        });
    }

    private void startRelease(Playlist releasePlaylist) {
        // A release can still arrive after destroy through a pending post, and must not rebuild an
        // engine.
        if (destroyed) {
            return;
        }
        playlist = releasePlaylist;
        // LOADING_RELEASE fires before the clip search, so a release without content still goes
        // through loading and then ending.
        releaseStates.fireEvent(new ValueChangeEvent<>(new CustomerEventBusStateChange(
                CustomerEventBusStateChange.State.LOADING_RELEASE, playlist, null)));
        clip = null;
        // Takes the first clip that is not an ad; ads and entries of other BaseClip kinds are
        // skipped.
        for (BaseClip baseClip : playlist.getBaseClips()) {
            if (baseClip instanceof Clip && !((Clip) baseClip).isAd()) {
                clip = (Clip) baseClip;
                break;
            }
        }
        if (clip == null) {
            reportError(new PlayerError("the release holds no content clip", "RELEASE_ERROR", 0));
            // The playlist is already set, so this fires ENDING_RELEASE for the release that
            // failed.
            endRelease();
            return;
        }
        releaseStates.fireEvent(new ValueChangeEvent<>(new CustomerEventBusStateChange(
                CustomerEventBusStateChange.State.STARTING_CLIP, playlist, clip)));
        if (demoPlayer != null) {
            // Frees the previous clip's engine before building a new one on the same surface.
            demoPlayer.release();
        }
        demoPlayer = demoPlayerBuilder.makeDemoPlayer(clip.getURL(), null, 0, true, true);
        mediaPlayerControl.load();
        // Goes to listeners registered under MediaStartEvent.getType().
        eventDispatcher.fireEvent(new MediaStartEvent(clip));
    }

    private void endRelease() {
        // Does nothing when no release is active, so it is safe to call twice (e.g. on completion
        // and then destroy).
        if (playlist != null) {
            Playlist ended = playlist;
            playlist = null;
            releaseStates.fireEvent(new ValueChangeEvent<>(new CustomerEventBusStateChange(
                    CustomerEventBusStateChange.State.ENDING_RELEASE, ended, clip)));
        }
    }

    private void reportError(PlayerError error) {
        // Iterates over a copy so a listener may add listeners while an error is reported.
        for (ErrorListener listener : new ArrayList<>(errorListeners)) {
            listener.onError(error);
        }
    }
}
