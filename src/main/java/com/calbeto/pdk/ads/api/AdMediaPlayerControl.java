package com.calbeto.pdk.ads.api;

import android.widget.MediaController;

/**
 * The media controls of an ad.
 */
public interface AdMediaPlayerControl extends MediaController.MediaPlayerControl {
}
