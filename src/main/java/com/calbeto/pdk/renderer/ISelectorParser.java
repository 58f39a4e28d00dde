package com.calbeto.pdk.renderer;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Parses a release document into its playlist.
 */
public interface ISelectorParser {

    /**
     * Gets the result of parsing a release document.
     */
    interface ICallback {
        void onComplete(Playlist playlist);

        void onFail(Playlist playlist);
    }

    void parseAsync(String xml, String releaseUrl, ICallback callback);
}
