/*
 * Builds an HLS media source for the url and hands it to DemoPlayer.onRenderers, with mainHandler
 * and the player as the event listener. Playlists and segments load through one data source
 * factory that reports to the shared bandwidth meter and sends the given user agent.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;

public class HlsRendererBuilder extends RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final String url;

    private ExoMediaPlayerControlWrapper playerCtrlWrap;

    public HlsRendererBuilder(Context context, String userAgent, String url, ExoMediaPlayerControlWrapper playerCtrlWrap) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.playerCtrlWrap = playerCtrlWrap;
    }

    @Override
    void buildRenderers(DemoPlayer player, Handler mainHandler) {
        // A new data source factory is made on every build call.
        player.onRenderers(new HlsMediaSource(Uri.parse(url), buildDataSourceFactory(true, userAgent, context), mainHandler, player));
    }
}
