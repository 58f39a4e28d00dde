package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.util.Util;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DashRendererBuilder;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.ExtractorRendererBuilder;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.HlsRendererBuilder;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.RendererBuilder;
import com.calbeto.util.log.debug.Debug;

/**
 * Renderer factory class
 */
public class RendererBuilderFactory {

    /**
     * The same context is used for the user agent, every renderer builder, and the loggers made by
     * DemoPlayerBuilder.
     */
    private Context context;

    /**
     * Construct with the context
     * @param context - android context
     */
    public RendererBuilderFactory(final Context context) {
        this.context = context;
    }

    /**
     * Make a renderer for the given source
     * @param videoURL the url to the video
     * @param mimeType - the format
     * @param enableAudio - whether audio is enabled
     * @param playerCtrlWrap - the player control
     * @return the renderer
     */
    public RendererBuilder makeRenderer(final String videoURL,
                                         final String mimeType,
                                         final boolean enableAudio,
                                         final ExoMediaPlayerControlWrapper playerCtrlWrap) {

        // Only the MP4 path uses enableAudio, and only the HLS path uses playerCtrlWrap.
        RendererBuilder result;
        // The user agent is built on each call and passed to every renderer builder.
        String userAgent = Util.getUserAgent(context, "ThePlatform ADK");

        // An explicit mime type takes priority over the URL extension. Matching ignores case, so
        // VIDEO/MP4 also selects MP4.
        if(null != mimeType) {
            if ("video/mp4".equals(mimeType.toLowerCase())) {
                Debug.get().log("RendererBuilderFactory, makeRenderer, choosing MP4 " +
                        "renderer for mimetype video/mp4");
                return getMp4Renderer(userAgent, videoURL, enableAudio);
            } else if ("application/x-mpegurl".equals(mimeType.toLowerCase())) {
                Debug.get().log("RendererBuilderFactory, makeRenderer, choosing HLS renderer " +
                        "for mimetype application/x-mpegurl");
                return getHlsRenderer(userAgent, videoURL, playerCtrlWrap);
            } else if ("application/dash+xml".equals(mimeType.toLowerCase())) {
                Debug.get().log("RendererBuilderFactory, makeRenderer, choosing Dash renderer " +
                        "for mimetype application/dash+xml");
                return getDashRenderer(userAgent, videoURL);
            }
        }

        // Reached with a null or unrecognised mime type, and videoURL must be non-null from here.
        // The check ignores case, so master.M3U8 picks HLS. A URL with anything after the
        // extension, such as a.m3u8?x=1, does not match.
        if(videoURL.toLowerCase().endsWith(".m3u8")) {
            Debug.get().log("RendererBuilderFactory, makeRenderer, no mimetype, choosing HLS " +
                    "renderer because url ends with .m3u8");
            return getHlsRenderer(userAgent, videoURL, playerCtrlWrap);
        } else if(videoURL.toLowerCase().endsWith(".mpd")) {
            Debug.get().log("RendererBuilderFactory, makeRenderer, no mimetype, choosing Dash " +
                    "renderer because url ends with .mpd");
            return getDashRenderer(userAgent, videoURL);
        }

        // Anything not matched by mime type or extension, including an empty mime type, goes to
        // the MP4 extractor renderer.
        Debug.get().log("RendererBuilderFactory, makeRenderer, no mimetype, defaulting to MP4");
        result = getMp4Renderer(userAgent, videoURL, enableAudio);
        return result;
    }

    /**
     * Make a HLS renderer
     * @param userAgent the userAgent
     * @param videoURL - the url to the video
     * @param playerCtrlWrap - the player control
     * @return the renderer for HLS
     */
    private RendererBuilder getHlsRenderer(final String userAgent,
                                           final String videoURL,
                                           final ExoMediaPlayerControlWrapper playerCtrlWrap) {
        return new HlsRendererBuilder(context, userAgent,
                videoURL, playerCtrlWrap);
    }

    /**
     * Make a MP4 renderer
     * @param userAgent the userAgent
     * @param videoURL - the url to the video
     * @param enableAudio - whether audio is enabled
     * @return the renderer for MP4
     */
    private RendererBuilder getMp4Renderer(final String userAgent,
                                           final String videoURL,
                                           final boolean enableAudio) {
        // Only this builder takes a parsed Uri. The HLS and Dash builders take the URL string.
        return new ExtractorRendererBuilder(context, userAgent,
                Uri.parse(videoURL), enableAudio);
    }

    /**
     * Make a Dash renderer
     * @param userAgent the userAgent
     * @param videoURL - the url to the video
     * @return the renderer for dash
     */
    private RendererBuilder getDashRenderer(final String userAgent,
                                            final String videoURL) {
        return new DashRendererBuilder(context, userAgent,
                videoURL);
    }

    /**
     * Get the context
     * @return - the android context
     */
    public Context getContext() {
        return context;
    }
}
