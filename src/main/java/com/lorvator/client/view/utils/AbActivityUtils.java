/*
 * Shows a page fragment in an activity's container, but only once the page's actions are complete.
 * selectBrowserFragmentPage packs the optional page and the URL into an argument bundle and hands
 * a new CustomPageWebviewFragment to selectPrimaryFragmentPage. That method logs a view-content
 * event for the page. It then either sends the saved call to the access-actions activity, or
 * replaces the container's fragment, adjusts the back stack, sets the show-back flag in the
 * arguments, commits, flushes the crash reporter and applies the page's fullscreen mode.
 */
package com.lorvator.client.view.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lorvator.client.Constants;
import com.lorvator.client.CustomPageWebviewFragment;
import com.lorvator.client.facebook.LocalFacebookEventLoggerHelper;
import com.lorvator.client.functional.networking.actions.utils.ActionsDataUtils;
import com.lorvator.client.page_features.FullscreenSupport;
import com.lorvator.service.model.AvailablePage;
import com.bugsense.trace.BugSenseHandler;

public final class AbActivityUtils {

    private final static String TAG = AbActivityUtils.class.getSimpleName();

    private AbActivityUtils() {
        // restrict instantiation
    }

    /**
     * With resetStack and popStack both false, and no IS_EXIT_ON_BACK_FROM_DETAIL key in the
     * bundle built here, each browser page goes on the back stack under the tag "browser" and gets
     * the show-back flag.
     */
    public static void selectBrowserFragmentPage(AppCompatActivity activity, int replaceId, AvailablePage parentPage, String url, FragmentManager.OnBackStackChangedListener onBackStackChangedListener) {
        final String tagUrl = "browser";
        final Bundle params = new Bundle();

        if (parentPage != null) {
            params.putSerializable("com.lorvator.PARAM_PAGE", parentPage);
        }
        params.putString("com.lorvator.PARAM_URL", url);
        selectPrimaryFragmentPage(activity, replaceId, params, new CustomPageWebviewFragment(), tagUrl, false, false, onBackStackChangedListener);

    }

    private static void selectPrimaryFragmentPage(AppCompatActivity activity, int replacementIdInLayout, Bundle params, Fragment fragment,
                                                  String tagUrl, Boolean resetStack, Boolean popStack, FragmentManager.OnBackStackChangedListener onBackStackChangedListener) {
        // Null when no page was stored, as with a null parentPage; the view-content event is then
        // not logged.
        final AvailablePage page = (AvailablePage) params.getSerializable("com.lorvator.PARAM_PAGE");

        if (page != null) {
            LocalFacebookEventLoggerHelper.logViewContentEvent(activity, page);
        }

        // When the page's actions are not complete, nothing is shown. Everything needed to repeat
        // this call is saved in the extras: flags, tag, arguments and fragment class. It goes to
        // the access-actions activity under REQUEST_ACTIONS_ACTIVITY_CODE.
        if (!ActionsDataUtils.checkActionsCompleteRecursively(page)) {
            final Bundle state = new Bundle();
            state.putBoolean("EXTRA_ACTION_SAVE_RESET_STACK", resetStack);
            state.putBoolean("EXTRA_ACTION_SAVE_POP_STACK", popStack);
            state.putString("EXTRA_ACTION_SAVE_BUNDLE_TAG_URL", tagUrl);
            state.putBundle("EXTRA_ACTION_SAVE_BUNDLE", params);
            state.putSerializable("EXTRA_ACTION_SAVE_FRAGMENT_CLASS", fragment.getClass());
            ActionsDataUtils.startAccessActionsActivityForResult(activity, page, Constants.REQUEST_ACTIONS_ACTIVITY_CODE, state);
        } else {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();

            // Removing before adding keeps a single registration of the listener even when this
            // runs on every page change.
            if (onBackStackChangedListener != null) {
                fragmentManager.removeOnBackStackChangedListener(onBackStackChangedListener);
                fragmentManager.addOnBackStackChangedListener(onBackStackChangedListener);
            }

            final FragmentTransaction transaction = fragmentManager.beginTransaction();

            Log.i(TAG, String.format("Loading %s", fragment.getClass().getSimpleName()));
            if (resetStack) {
                // popBackStack only queues a pop, so the entry count does not shrink inside the
                // loop and one pop is queued for each entry present.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
            } else {
                if (popStack) {
                    fragmentManager.popBackStack();
                }
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }

            fragment.setRetainInstance(true);
            transaction.replace(replacementIdInLayout, fragment, tagUrl);

            // Pops queued above have not run yet, so the count still includes them. Example:
            // resetStack false, popStack true and one entry gives 1 > 0, so true; with an empty
            // stack it gives false, and the new fragment is not added to the stack.
            boolean needAddToBackStack = !resetStack && (fragmentManager.getBackStackEntryCount() > 0 || !popStack) ? true : false;

            // Detail pages that exit on back get the back button without a back-stack entry.
            if (params.getBoolean("IS_EXIT_ON_BACK_FROM_DETAIL", false)) {
                params.putBoolean("com.lorvator.PARAM_SHOWBACK", true);
            } else {
                if (!resetStack && needAddToBackStack) {
                    transaction.addToBackStack(tagUrl);
                    params.putBoolean("com.lorvator.PARAM_SHOWBACK", true);
                }
            }

            // Set after PARAM_SHOWBACK is written so the fragment sees the flag, and before the
            // commit adds the fragment.
            fragment.setArguments(params);

            // Commits even if the activity has already saved its state; such a transaction can be
            // lost when the activity is restored.
            transaction.commitAllowingStateLoss();

            BugSenseHandler.flush(activity);

            FullscreenSupport.fullScreenFromPage(activity, page);
        }
    }


}
