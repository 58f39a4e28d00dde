/*
 * Base class for the media-source builders: each subclass implements buildRenderers to pass a
 * source to DemoPlayer.onRenderers. The helpers make a DefaultDataSourceFactory that resolves URIs
 * through the context and delegates HTTP requests to a DefaultHttpDataSourceFactory with the user
 * agent. The bandwidth meter is either the shared DemoPlayer.BANDWIDTH_METER or null.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

public abstract class RendererBuilder {
    abstract void buildRenderers(DemoPlayer player, Handler mainHandler);

    protected DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter, String userAgent, Context context) {
        // true picks the shared meter and false passes null, so nothing is measured.
        return buildDataSourceFactory((useBandwidthMeter ? DemoPlayer.BANDWIDTH_METER : null), userAgent, context);
    }

    /**
     * Returns a {@link DataSource.Factory}.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter, String userAgent, Context context) {
        // The same meter goes to both the outer and the HTTP factory.
        return new DefaultDataSourceFactory(context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter, userAgent));
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }


}
