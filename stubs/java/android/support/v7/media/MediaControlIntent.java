/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package android.support.v7.media;

public final class MediaControlIntent {
    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";
    public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";

    private MediaControlIntent() {
    }
}
