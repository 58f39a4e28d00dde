/*
 * Caches child-view lookups per parent view, so repeated lookups by id hit a SparseArray stored as
 * the parent's tag instead of walking the hierarchy with findViewById.
 */
package com.lorvator.client.view.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderHelper {

    private ViewHolderHelper() {
        throw new RuntimeException("Can't be instantiate");
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View parentView, int id) {
        // The parent's tag must be unused or already this cache; any other tag object makes this
        // cast throw.
        SparseArray<View> viewsHolderArray = (SparseArray)parentView.getTag();
        if (viewsHolderArray == null) {
            viewsHolderArray = new SparseArray<>();
            parentView.setTag(viewsHolderArray);
        }
        View childView = viewsHolderArray.get(id);
        // A missing id is stored as null, so it is searched for again on every call.
        if (childView == null) {
            childView = parentView.findViewById(id);
            viewsHolderArray.put(id, childView);
        }
        return (T) childView;
    }

}
