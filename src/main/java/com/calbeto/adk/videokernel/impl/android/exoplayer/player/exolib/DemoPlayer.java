/*
 * Wraps one engine instance. prepare asks the renderer builder for a media source, which comes
 * back through onRenderers and is handed to the engine, together with any seek requested while the
 * engine was idle. Engine callbacks fan out: state changes reach every Listener and then the
 * optional InfoListener, player errors reach the Listeners, and load errors go only to the
 * InternalErrorListener. A MediaPlayerControl view lets standard media controls drive the same
 * engine, and release ends it.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.MediaController;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.HasDrmService;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kernel player: it plays the media source that its renderer builder makes for the content on the engine, and passes the engine events on to its listeners.
 */
public class DemoPlayer implements ExoPlayer.EventListener, MediaSourceEventListener, ExtractorMediaSource.EventListener {

    /**
     * Static, so a single meter is shared by every player in the process.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Follows the playback: its states, the video format and size, and its errors.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onVideoInputFormatChanged(Format format, int trackSelectionReason);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Gets the text cues to show.
     */
    public interface CaptionListener {
        void onCues(List<Cue> cues);

        void setPlaybackEventsListener(HasPlaybackStatusHandler hasPlaybackStatusHandler);
    }

    /**
     * Gets the ID3 metadata carried in the content.
     */
    public interface Id3MetadataListener {
        void onId3Metadata(Metadata metadata);
    }

    /**
     * Gets each state of the playback, for the log.
     */
    public interface InfoListener {
        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    /**
     * Gets the errors the player recovers from by itself.
     */
    public interface InternalErrorListener {
        void onInternalError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * Handler on the main thread's looper, handed to the renderer builder in prepare.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created together with this object; the constructor registers this object as its event
     * listener.
     */
    private final ExoPlayer player = ExoPlayerFactory.newInstance();
    /**
     * Copy-on-write, so each fan-out loop iterates over a snapshot, and a listener added or
     * removed during a callback does not break the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Optional and null until set; every callback checks for null before using it, as it does for
     * the internal error listener below.
     */
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    /**
     * Position in ms of a seek asked for while the engine was idle, or -1 for none. Only the
     * latest such request is kept.
     */
    private long pendingSeek = -1;

    /**
     * Adapts the engine to Android's MediaPlayerControl so a standard MediaController can drive
     * it; the engine's long durations and positions are narrowed to int.
     */
    private final MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            player.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            player.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return (int) player.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) player.getCurrentPosition();
        }

        @Override
        public void seekTo(int position) {
            player.seekTo(position);
        }

        @Override
        public boolean isPlaying() {
            // Reports playing only when play is wanted and the engine is READY, so buffering while
            // wanting to play counts as not playing.
            return player.getPlayWhenReady() && player.getPlaybackState() == ExoPlayer.STATE_READY;
        }

        @Override
        public int getBufferPercentage() {
            return player.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            // Seeking is offered only for content that isLive does not report as live.
            return !isLive();
        }

        @Override
        public boolean canSeekForward() {
            return !isLive();
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };

    public DemoPlayer(RendererBuilder rendererBuilder, Context context, HasDrmService hasDrmService,
                      HasPlaybackStatusHandlerDefaultImpl hasPlaybackStatusHandler) {
        this.rendererBuilder = rendererBuilder;
        // Without this registration the engine's state and error callbacks would never reach
        // onPlayerStateChanged or onPlayerError.
        player.addListener(this);
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** The engine decodes no text, so there are no cues to pass on. */
    public void setCaptionListener(CaptionListener captionListener) {
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setInternalErrorListener(InternalErrorListener internalErrorListener) {
        this.internalErrorListener = internalErrorListener;
    }

    /** The engine decodes no metadata, so there is none to pass on. */
    public void setMetadataListener(Id3MetadataListener metadataListener) {
    }

    /** The engine draws nothing on the surface. */
    public void setSurface(Surface surface) {
    }

    /**
     * Builds the media source for the content; the renderer builder hands it to onRenderers.
     */
    public void prepare() {
        // The builder gets this player and the main handler; the media source arrives later
        // through onRenderers.
        rendererBuilder.buildRenderers(this, mainHandler);
    }

    /**
     * Gets the built source. Example: seekTo(30000) called before preparation leaves pendingSeek
     * at 30000, so after prepare the engine seeks to 30000 and pendingSeek goes back to -1.
     */
    public void onRenderers(MediaSource mediaSource) {
        player.prepare(mediaSource);
        // Applied after prepare so the engine has a source to seek in, then reset so a later
        // preparation does not apply it again.
        if (pendingSeek >= 0) {
            player.seekTo(pendingSeek);
            pendingSeek = -1;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * A seek asked for before the content is prepared waits for it.
     */
    public void seekTo(long positionMs) {
        // IDLE means no source is prepared yet, so the position is stored for onRenderers to
        // apply.
        if (player.getPlaybackState() == ExoPlayer.STATE_IDLE) {
            pendingSeek = positionMs;
        } else {
            player.seekTo(positionMs);
        }
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /** Ends the engine: it plays and reports nothing more. */
    public void release() {
        player.release();
    }

    public boolean isLive() {
        // Live means the current window is dynamic, so it can still change while it plays.
        return player.isCurrentWindowDynamic();
    }

    public Format getFormat() {
        return player.getVideoFormat();
    }

    public int getTrackCount(int type) {
        return player.getTrackCount(type);
    }

    public void setSelectedTrack(int type, int index) {
    }

    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Not an engine callback here: each call tells every Listener the new size and aspect
        // data.
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Every Listener is told first, then the optional InfoListener, such as the event logger.
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
        if (infoListener != null) {
            infoListener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(Exception error) {
        // Player errors go only to the Listeners, not to the internal error listener.
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }

    @Override
    public void onLoadError(IOException error) {
        // Load errors count as recoverable: they go only to the internal error listener and are
        // dropped when none is set.
        if (internalErrorListener != null) {
            internalErrorListener.onInternalError(error);
        }
    }
}
