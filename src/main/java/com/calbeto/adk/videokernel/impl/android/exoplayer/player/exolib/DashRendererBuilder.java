/*
 * Builds a DASH media source for the url and hands it to DemoPlayer.onRenderers, with mainHandler
 * and the player as the event listener. The manifest is loaded through a data source factory made
 * on each build, and chunks are loaded through DefaultDashChunkSource using the factory made in
 * the constructor. Both factories report to the shared bandwidth meter.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class DashRendererBuilder extends RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final String url;
    private DataSource.Factory mediaDataSourceFactory;

    public DashRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        mediaDataSourceFactory = buildDataSourceFactory(true, userAgent, context);
    }

    @Override
    public void buildRenderers(DemoPlayer player, Handler mainHandler) {
        // The first factory loads the manifest, while the chunk source reuses the constructor's
        // factory.
        player.onRenderers(new DashMediaSource(Uri.parse(url), buildDataSourceFactory(true, userAgent, context), new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
        mainHandler, player));
    }
}
