/*
 * Works out which access actions still block a page and builds them into a chain. A page's
 * componentData JSON may hold a sequencedActionSteps array, which AccessActionFactory parses into
 * actions, and any action whose isSuccess is false counts as unfinished. Both the check and the
 * gathering handle parent pages before the page itself. generateSequenceSet collects the
 * unfinished actions of the whole parent line and links them with enqueueNext, so the first
 * element leads through the rest.
 */
package com.lorvator.client.functional.networking.actions.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.functional.networking.actions.AccessAction;
import com.lorvator.client.functional.networking.actions.AccessActionFactory;
import com.lorvator.client.functional.networking.actions.ActionsAccessActivity;
import com.lorvator.service.model.AvailablePage;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionsDataUtils {

    private static final String TAG = ActionsDataUtils.class.getSimpleName();

    private ActionsDataUtils(){throw new UnsupportedOperationException();}
    /*
    Data mappings
         o AvailablePage component data json string: sequencedActionSteps[...]
     */

    public static final String SEQUENCED_ACTIONS_JSON_ARRAY_NAME = "sequencedActionSteps";

    /**
     * Login counts as done when the current user has a non-empty Facebook token, or whenever the
     * environment's isCoppaCompliance flag is on.
     */
    public static boolean checkLoginActionComplete() {
        String currentFbToken = LorvatorApplication.getInstance().getUserManager()
                .getLorvatorUser().getFacebookToken();
        return !TextUtils.isEmpty(currentFbToken) ||
                LorvatorApplication.getInstance().getEnv().isCoppaCompliance();
    }

    /**
     * Launches ActionsAccessActivity with the page and the saved-state bundle as extras under
     * these keys; the outcome returns to the caller's onActivityResult with requestCode.
     */
    public static void startAccessActionsActivityForResult(Activity activity, AvailablePage pageToRequestFor, int requestCode, Bundle savedCallState) {
        Intent intent = new Intent(activity, ActionsAccessActivity.class);
        intent.putExtra("com.lorvator.PARAM_PAGE", pageToRequestFor);
        intent.putExtra("com.lorvator.PARAM_SAVES_STATE_BUNDLE", savedCallState);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Method checks is user completes all access actions of this and all parent pages
     * @param aPage page to check
     * @return true if all actions are completed
     */
    public static boolean checkActionsCompleteRecursively(AvailablePage aPage) {
        // Starts true, so a null page, a page without componentData, an absent or empty array, or
        // JSON that fails to parse all count as complete.
        boolean actionsCompleted = true;
        if (aPage != null) {
            AvailablePage pageToValidate = aPage.getParentPage();
            // Ancestors are checked first, and any incomplete ancestor ends the check before this
            // page's JSON is parsed.
            if (pageToValidate != null && !checkActionsCompleteRecursively(pageToValidate)) {
                return false;
            }
            if (!TextUtils.isEmpty(aPage.getComponentData())) {
                try {
                    JSONObject jsonObject = new JSONObject(aPage.getComponentData());
                    JSONArray jsonArray = jsonObject.optJSONArray(ActionsDataUtils.SEQUENCED_ACTIONS_JSON_ARRAY_NAME);
                    if (jsonArray != null && jsonArray.length() != 0) {
                        Set<AccessAction> actionSequence = AccessActionFactory.parseActions(jsonArray);
                        // One unfinished action is enough: actions [done, pending, done] give
                        // false at the second.
                        for (AccessAction accessAction : actionSequence) {
                            if (!accessAction.isSuccess()) {
                                actionsCompleted = false;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w(TAG, TAG+"Something went wrong during actions sequence array creating. Key "+SEQUENCED_ACTIONS_JSON_ARRAY_NAME+" componentData "+aPage.getComponentData());
                }
            }
        }
        return actionsCompleted;
    }

    /**
     * Links each action to the next in iteration order: for A, B, C it calls A.enqueueNext(B) and
     * B.enqueueNext(C). C gets no successor, and a set of zero or one action gets no links.
     */
    private static void makeChain(Set<AccessAction> sequenceSet) {
        AccessAction previousAction = null;
        for (AccessAction action : sequenceSet) {
            if (previousAction == null) {
                previousAction = action;
            } else {
                previousAction.enqueueNext(action);
                previousAction = action;
            }
        }
    }

    /**
     * Method gathers not accomplished actions from this and all parent pages and
     * adds to {@link java.util.LinkedHashSet} to save user defined order for chain
     * @param aPage root page
     * @return set of actions
     */
    public static Set<AccessAction> generateSequenceSet(AvailablePage aPage) {
        // LinkedHashSet keeps the order in which actions are found, so a parent's actions precede
        // its child's in the chain, and an action equal to one already gathered is not added
        // again.
        LinkedHashSet<AccessAction> actionsSet = new LinkedHashSet<AccessAction>();
        HashSet<AvailablePage> pagesTraversed = new HashSet<AvailablePage>();
        gatherIncompleteActions(pagesTraversed, actionsSet, aPage);
        makeChain(actionsSet);
        return actionsSet;
    }

    private static void gatherIncompleteActions(Set<AvailablePage> pagesTraversed, Set<AccessAction> actionsSet, AvailablePage aPage){
        AvailablePage pageToValidate = aPage.getParentPage();
        // A page already in pagesTraversed adds nothing.
        if(!pagesTraversed.contains(aPage)) {
            if (pageToValidate != null) {
                // Recursing before adding this page's actions is what puts ancestor actions first
                // in the final order.
                gatherIncompleteActions(pagesTraversed, actionsSet, pageToValidate);
            }

            pagesTraversed.add(aPage);
            if (!TextUtils.isEmpty(aPage.getComponentData())) {
                try {
                    JSONObject jsonObject = new JSONObject(aPage.getComponentData());
                    JSONArray jsonArray = jsonObject.optJSONArray(ActionsDataUtils.SEQUENCED_ACTIONS_JSON_ARRAY_NAME);
                    if (jsonArray != null && jsonArray.length() != 0) {
                        Set<AccessAction> tempActionsSet = AccessActionFactory.parseActions(jsonArray);
                        for (AccessAction accessAction : tempActionsSet) {
                            // Only unfinished actions join the chain; a parse error is logged and
                            // the page then contributes nothing.
                            if (!accessAction.isSuccess()) {
                                actionsSet.add(accessAction);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w(TAG, TAG + "Something went wrong during actions sequence array creating. Key " + SEQUENCED_ACTIONS_JSON_ARRAY_NAME + " componentData " + pageToValidate);
                }
            }
        }
    }


}
