/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.List;

public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private String contentType;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> tracks) {
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
