package com.calbeto.pdk.warming.view.api.shared;

/**
 * The play button laid over the player before the content starts.
 */
public interface PlayOverlayView {

    void show();

    void hide();

    void refresh();
}
