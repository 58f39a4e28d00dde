/*
 * Decides whether each bootstrap action still needs showing, records when a page action is done,
 * and shows the action's screen. isActionCompleted and setPageActionCompleteCallback share one
 * per-id boolean in the "BOOTSTRAP_PAGE_ACTION_PREFS" store, so both must build the key with the
 * same prefix. perform builds a fragment for the action and puts it in the bootstrap frame. When
 * no fragment results, it broadcasts a local "go forward" intent so the sequence moves to its next
 * step. When COPPA compliance is on, every action counts as completed.
 */
package com.lorvator.client.bootstrap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.BootstrapActivity;
import com.lorvator.client.R;
import com.lorvator.client.SessionLoginFragment;
import com.lorvator.client.facebook.LorvatorFacebookUtils;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.BootstrapAction;

public class BootstrapActionResolverUtil {

  private static final String TAG = BootstrapActionResolverUtil.class.getSimpleName();

  /**
   * Compared by name with the action's include-mode string; only "always" changes behaviour here,
   * making a page action never count as completed.
   */
  public enum IncludeMode {
    once, untilSatisfied, always
  }

  /**
   * Constant names must match the action strings exactly, because matching uses toString().equals
   * and is case-sensitive.
   */
  public enum Action {

    page,
    login

  }

  private BootstrapActionResolverUtil() {}

  /**
   * @return true for if action WAS performed
   */
  public static boolean isActionCompleted(final BootstrapAction bootstrapAction) {

    // Stays false for an unknown action string or for a page action whose include mode is
    // "always", so those are reported as still to do.
    boolean isActionPerformed = false;

    // Facebook is off under COPPA compliance, so every action is treated as done and skipped.
    if(LorvatorFacebookUtils.isFacebookInteractionDenied()) {
      isActionPerformed = true;
    }
    else {

      final SharedPreferences sPrefs = LorvatorApplication.getInstance()
          .getSharedPreferences("BOOTSTRAP_PAGE_ACTION_PREFS", Context.MODE_PRIVATE);
      final String action = bootstrapAction.getAction();

      if (Action.login.toString().equals(action)) {

        Log.v(TAG, TAG + " jj isActionCompleted login");

        // A login action counts as done once the current user is Facebook-authenticated; no
        // preference is read for it.
        isActionPerformed = LorvatorApplication.getInstance().getUserManager().getLorvatorUser()
            .isFacebookAuthenticated();
      }
      else if (Action.page.toString().equals(action)) {

        if (!IncludeMode.always.toString().equals(bootstrapAction.getIncludeMode())) {

          final long id = bootstrapAction.getId();
          // The key is the prefix plus the numeric id, e.g. id 42 gives
          // "PREFS_BOOTSTRAP_AVAILABLE_PAGE_ID_PREFIX_42"; a missing key means not done.
          isActionPerformed = sPrefs.getBoolean("PREFS_BOOTSTRAP_AVAILABLE_PAGE_ID_PREFIX_" + id, false);

          Log.v(TAG, TAG + " jj isActionCompleted page is done " + isActionPerformed);
        }
      }
    }


    return isActionPerformed;
  }

  /**
   * Only page actions are stored, because login completion is derived from the user's state
   * instead.
   */
  public static void setPageActionCompleteCallback(final BootstrapAction bootstrapAction, final boolean isSatisfied) {

    if (Action.page.toString().equals(bootstrapAction.getAction())) {

      final SharedPreferences sPrefs = LorvatorApplication.getInstance()
          .getSharedPreferences("BOOTSTRAP_PAGE_ACTION_PREFS", Context.MODE_PRIVATE);
      final SharedPreferences.Editor sharedEditor = sPrefs.edit();

      final long id = bootstrapAction.getId();

      sharedEditor.putBoolean("PREFS_BOOTSTRAP_AVAILABLE_PAGE_ID_PREFIX_" + id, isSatisfied);
      // commit() writes synchronously, so a later isActionCompleted call reads the new value.
      sharedEditor.commit();
    }
  }

  public static void perform(final BootstrapAction bootstrapAction,
                             final FragmentManager supportFragmentManager) {

    final String action = bootstrapAction.getAction();

    Fragment fragmentForBootstrapAction = null;

    final Bundle bootstrapArgs = new Bundle();
    bootstrapArgs.putBoolean("BUNDLE_IS_BOOTSTRAP_ACTION", true);

    Log.v(TAG, TAG + " jj bottstrap perform getDismissOnTouch " + bootstrapAction.getDismissOnTouch());

    // Only the exact string "0" turns dismiss-on-touch off; null or any other value, "false"
    // included, turns it on.
    bootstrapArgs.putBoolean("BUNDLE_IS_DISMISS_ON_TOUCH", !"0".equals(bootstrapAction.getDismissOnTouch()));


    if (Action.login.toString().equals(action)) {

      final Boolean isRequired = bootstrapAction.getIsRequired();

      // A null isRequired counts as false, so isCloseEnabled is 1 only when the action is
      // explicitly required.
      final int isCloseEnabledInt = (isRequired != null) && isRequired ? 1 : 0;
      Log.v(TAG, TAG + " jj BootstrapActionResolverUtil isRequired " + isRequired);
      fragmentForBootstrapAction = new SessionLoginFragment();
      bootstrapArgs.putInt("isCloseEnabled", isCloseEnabledInt);

    }
    else if (Action.page.toString().equals(action)) {

      final AvailablePage availablePage = AvailablePage.findOneByRemoteId(bootstrapAction.getAvailablePageId(), LorvatorApplication.getSession());
      bootstrapArgs.putSerializable("com.lorvator.PARAM_PAGE", availablePage);

      // The page's fragment class is created through its no-argument constructor. Any failure is
      // caught and leaves the fragment null, including the NullPointerException raised when the
      // lookup finds no page, and the step is then skipped.
      try {
        fragmentForBootstrapAction = (Fragment)availablePage.getFragmentClass().newInstance();

        Log.v(TAG, TAG + " jj fragmentForBootstrapAction class is " + fragmentForBootstrapAction);
      } catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG, "Reflection error while instantiating fragment object");
      }
    }

    // Reached for an unknown action or a failed fragment creation; the broadcast moves the
    // sequence forward rather than leaving an empty frame.
    if (fragmentForBootstrapAction == null) {

      final Intent bootstrapNewActionIntent = new Intent();
      Log.v(TAG, TAG + " jj onTouch go next bootstrap step");
      bootstrapNewActionIntent.setAction("INTENT_BOOTSTRAP_SEQUENCE_GO_FORWARD");

      LocalBroadcastManager.getInstance(LorvatorApplication.getInstance())
              .sendBroadcast(bootstrapNewActionIntent);
    }
    else {

      // commitAllowingStateLoss lets the replace run even after the activity has saved its state.
      // The tag lets the activity find this fragment as the custom-action step.
      fragmentForBootstrapAction.setArguments(bootstrapArgs);

      //noinspection ConstantConditions
      supportFragmentManager
              .beginTransaction()
              .replace(R.id.bootstrap_frame,
                      fragmentForBootstrapAction,
                      BootstrapActivity.SequenceState.sequenceCustomActionSteps.toString())
              .commitAllowingStateLoss();

    }



  }
}
