package com.calbeto.adk;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.api.data.PlayerEvent;
import com.calbeto.adk.player.event.api.data.PlayerEventListener;
import com.calbeto.adk.player.event.api.data.ReleaseEndEvent;
import com.calbeto.adk.player.event.api.data.ReleaseStartEvent;
import com.calbeto.adk.token.api.EndUserTokenProvider;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.Rendition;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player that a host lays into a container view: it plays a release URL, tells its
 * listeners when the release starts, when its media starts and when it ends, and hands its
 * errors to the error listeners.
 */
public class Player {

    public interface ErrorListener {
        void onError(PlayerError playerError);
    }

    /**
     * Hands each event to the listeners registered for its type.
     */
    public static class EventDispatcher {
        private final Map<PlayerEvent.Type<?>, List<PlayerEventListener<?>>> listeners = new HashMap<>();

        public <T extends PlayerEvent> void addEventListener(PlayerEvent.Type<T> type, PlayerEventListener<T> listener) {
            List<PlayerEventListener<?>> forType = listeners.get(type);
            if (forType == null) {
                forType = new ArrayList<>();
                listeners.put(type, forType);
            }
            forType.add(listener);
        }

        @SuppressWarnings("unchecked")
        void fireEvent(PlayerEvent event) {
            List<PlayerEventListener<?>> forType = listeners.get(event.getAssociatedType());
            if (forType != null) {
                for (PlayerEventListener<?> listener : new ArrayList<>(forType)) {
                    ((PlayerEventListener<PlayerEvent>) listener).onPlayerEvent(event);
                }
            }
        }
    }

    private final ViewGroup container;
    private final VideoView videoView;
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final List<ErrorListener> errorListeners = new ArrayList<>();
    private EndUserTokenProvider endUserTokenProvider;
    private boolean releasePlaying;
    private Playlist playlist;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void onPause() {
            videoView.pause();
        }

        @Override
        public void onResume() {
        }

        @Override
        public void destroy() {
            endRelease();
            videoView.stopPlayback();
            container.removeView(videoView);
        }
    };

    public Player(ViewGroup container) {
        this.container = container;
        this.videoView = new VideoView(container.getContext());
        container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public EventDispatcher asEventDispatcher() {
        return eventDispatcher;
    }

    public MediaController.MediaPlayerControl asMediaPlayerControl() {
        return videoView;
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
     * Ends the release playing, if any, and plays this one; with a token provider, the URL is
     * requested with the end user's token as its "auth" parameter.
     */
    public void playReleaseUrl(final URL releaseUrl) {
        endRelease();
        Uri uri = Uri.parse(releaseUrl.toString());
        String token = endUserTokenProvider != null ? endUserTokenProvider.getEndUserToken() : null;
        if (token != null && uri.getQueryParameter("auth") == null) {
            uri = uri.buildUpon().appendQueryParameter("auth", token).build();
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                eventDispatcher.fireEvent(new MediaStartEvent(new Clip(releaseUrl.toString(), false, 0, 0, mp.getDuration(), new Rendition[0])));
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                endRelease();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                PlayerError error = new PlayerError("release " + releaseUrl + " failed to play", "MEDIA_ERROR_" + what, extra);
                for (ErrorListener listener : new ArrayList<>(errorListeners)) {
                    listener.onError(error);
                }
                endRelease();
                return true;
            }
        });
        releasePlaying = true;
        playlist = new Playlist(Collections.<BaseClip>emptyList(), Collections.<String, String>emptyMap(), false);
        eventDispatcher.fireEvent(new ReleaseStartEvent(playlist));
        videoView.setVideoURI(uri);
    }

    private void endRelease() {
        if (releasePlaying) {
            releasePlaying = false;
            eventDispatcher.fireEvent(new ReleaseEndEvent(playlist));
        }
    }
}
