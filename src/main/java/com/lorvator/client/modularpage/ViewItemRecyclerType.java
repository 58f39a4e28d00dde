package com.lorvator.client.modularpage;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Recycler view holder type definitions for the child items of a modular page,
 * each bound to the layout identifier it is configured with.
 */
public enum ViewItemRecyclerType {
    /**
     * Each constant's layoutIdentifier is the exact string that typeByIdentifier matches against,
     * so a renamed identifier stops resolving.
     */
    SINGLE("singleWidthList"),
    /**
     * {@link com.lorvator.client.modularpage.holder.GridItemViewHolder}
     */
    GRID("grid"),
    /**
     * {@link com.lorvator.client.modularpage.holder.CarouselViewHolder}
     */
    CAROUSEL("carousel"),
    /**
     * {@link com.lorvator.client.modularpage.holder.StripViewHolder}
     */
    STRIP("strip"),
    /**
     * {@link com.lorvator.client.modularpage.holder.WebViewHolder}
     */
    WEB_VIEW("webview");

    public final String layoutIdentifier;
    public final int intType;

    ViewItemRecyclerType(String layoutTarget) {
        this.layoutIdentifier = layoutTarget;
        // intType mirrors declaration order, so GRID is 1 and WEB_VIEW is 4; reordering or
        // inserting constants changes every stored int type.
        this.intType = this.ordinal();
    }

    /**
     * Returns the {@link ViewItemRecyclerType} whose layout identifier matches
     * the given one.
     *
     * @throws RuntimeException if no type has that layout identifier
     */
    public static ViewItemRecyclerType typeByIdentifier(@NotNull String layoutTarget) {
        for (ViewItemRecyclerType itemType : ViewItemRecyclerType.values()) {
            // Case-sensitive exact match on the identifier.
            if (layoutTarget.equals(itemType.layoutIdentifier)) {
                return itemType;
            }
        }
        // An unknown identifier is an error rather than a fallback, and the message lists every
        // valid constant.
        throw new RuntimeException("ViewItemRecyclerType with layoutTarget " + layoutTarget + " does not exist in " + Arrays.toString(ViewItemRecyclerType.values()));
    }
}
