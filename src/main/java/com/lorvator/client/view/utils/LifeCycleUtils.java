/*
 * Static helpers for Android lifecycle and threading checks: finding the Activity behind a
 * Context, testing whether a Fragment is attached and shown, and running work on the main thread.
 */
package com.lorvator.client.view.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class LifeCycleUtils {

    /**
     * Throwing here stops even reflective instantiation from producing an instance.
     */
    private LifeCycleUtils() throws Exception {
        throw new Exception("Can't instantiate LifeCycleUtils");
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity appears; a chain that ends in
     * any other Context yields null, so callers must check the result.
     */
    public static Activity ensureActivity(Context cont) {
        if(cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            // search base context
            return ensureActivity(((ContextWrapper) cont).getBaseContext());
        }
        return null;
    }

    public static boolean isFragmentValid(Fragment fragment) {
        // True only when the fragment is non-null, has a view, is attached to an activity and is
        // not hidden.
        return fragment != null && fragment.getView() != null
                && fragment.getActivity() != null && !fragment.isHidden();
    }

    public static boolean isMainThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * On the main thread the runnable runs synchronously before this returns; elsewhere it is
     * posted, so activity must then be non-null.
     */
    public static void ensureUiThread(Activity activity, Runnable runnable) {
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
    }


}
