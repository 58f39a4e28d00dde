/*
 * Stand-in for the cast device libraries (Google Cast SDK, the Cast Companion Library and the
 * support MediaRouter), which no registry serves: no cast device is ever found, and every call
 * is accepted and does nothing.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {

    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    public static final class Builder {
        private final List<String> controlCategories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            controlCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(controlCategories);
        }
    }
}
