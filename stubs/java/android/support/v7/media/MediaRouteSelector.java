/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package android.support.v7.media;

public final class MediaRouteSelector {

    private MediaRouteSelector() {
    }

    /** The categories are not kept: no device is ever found to match them. */
    public static final class Builder {
        public Builder addControlCategory(String category) {
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector();
        }
    }
}
