package com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm;

/**
 * Gives the DRM service that protected content is played with.
 */
public interface HasDrmService {
}
