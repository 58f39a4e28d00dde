package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.view.SurfaceHolder;

import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.HasDrmService;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;

/**
 * Class for building the DemoPlayer.
 */
public class DemoPlayerBuilder {
    private final DemoPlayer.CaptionListener captionListener;
    private final HasPlaybackStatusHandlerDefaultImpl hasPlaybackStatusHandler;
    private final HasDrmService hasDrmService;
    private final ExoMediaPlayerControlWrapper playerCtrlWrap;
    private final SurfaceHolder playerSurfaceHolder;
    private final RendererBuilderFactory rendererBuilderFactory;

    /**
     * Build class
     *
     * @param rendererBuilderFactory      - factory for the renderer builders
     * @param surfaceHolder               - holder of the surface to render on
     * @param playerCtrlWrap              - the player control wrapper
     * @param hasPlaybackStatusHandler    - the playback status handler
     * @param captionListener             - listener for captions
     * @param hasDrmService               - the DRM service provider
     */
    public DemoPlayerBuilder(final RendererBuilderFactory rendererBuilderFactory,
                             final SurfaceHolder surfaceHolder,
                             final ExoMediaPlayerControlWrapper playerCtrlWrap,
                             final HasPlaybackStatusHandlerDefaultImpl hasPlaybackStatusHandler,
                             final DemoPlayer.CaptionListener captionListener,
                             final HasDrmService hasDrmService) {
        // The control wrapper and status handler are shared with the error handler and ID3
        // listener built for each player.
        this.rendererBuilderFactory = rendererBuilderFactory;
        this.playerSurfaceHolder = surfaceHolder;
        this.playerCtrlWrap = playerCtrlWrap;
        this.hasPlaybackStatusHandler = hasPlaybackStatusHandler;
        this.captionListener = captionListener;
        this.hasDrmService = hasDrmService;
    }

    /**
     * Make a new DemoPlayer for playback
     *
     * @param videoUrl         - access to the video to play
     * @param format           - the format
     * @param offset           - the seek offset
     * @param playWhenReady    - go
     * @param enableAudio      - whether audio is enabled
     * @return the new DemoPlayer for playback, or null if it could not be made
     */
    public DemoPlayer makeDemoPlayer(final String videoUrl,
                                     final String format,
                                     final int offset,
                                     final boolean playWhenReady,
                                     final boolean enableAudio) {
        // Stays null if construction throws, so callers must handle a null return.
        DemoPlayer player = null;

        try {
            player =
                    new DemoPlayer(
                            rendererBuilderFactory.makeRenderer(videoUrl,
                                    format,
                                    enableAudio,
                                    playerCtrlWrap),
                            rendererBuilderFactory.getContext(),
                            hasDrmService,
                            hasPlaybackStatusHandler);
        } catch(Exception ex) {
            // Any exception from building the renderer or the player ends up here. Nothing below
            // runs and null is returned.
            return player;
        }

        // The same offset is passed to the control wrapper through initSeek below.
        player.seekTo(offset);
        final ExoEventLogger eventLogger =
                new ExoEventLogger(rendererBuilderFactory.getContext());
        final ExoErrorHandler errorHandler =
                new ExoErrorHandler(player, playerSurfaceHolder);

        // Both session clocks start here, so logged times count from player creation.
        eventLogger.startSession();
        errorHandler.startSession();

        // The error handler reads the control and status handler in its state and error callbacks,
        // so both are set before it is added as a listener.
        errorHandler.setPlayerControl(playerCtrlWrap);
        errorHandler.setStatusHandler(hasPlaybackStatusHandler);
        player.addListener(errorHandler);
        player.setCaptionListener(captionListener);
        player.setInfoListener(eventLogger);
        player.setInternalErrorListener(eventLogger);
        player.setMetadataListener(new ExoId3MetadataListener(hasPlaybackStatusHandler));

        // Listeners are attached before prepare so they see state changes and errors from the
        // start.
        player.prepare();

        player.setSurface(playerSurfaceHolder.getSurface());

        player.setPlayWhenReady(playWhenReady);

        // The wrapper is pointed at the new player only after it has been prepared and wired.
        playerCtrlWrap.setMediaPlayerControl(player.getPlayerControl());
        playerCtrlWrap.setDemoPlayer(player);
        playerCtrlWrap.initSeek(offset);

        return player;
    }
}
