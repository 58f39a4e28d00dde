/*
 * Turns JSON action descriptions into AccessAction instances. parseActions reads each entry's
 * "action" field and hands the entry to one static create method per kind, keeping the results in
 * array order. The create methods can also be called directly, as the activity does when it builds
 * a login action from a bridge event. The class holds no state and cannot be instantiated.
 */
package com.lorvator.client.functional.networking.actions;

import android.util.Log;

import com.lorvator.client.Constants;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessActionFactory {
    private static final String TAG = AccessActionFactory.class.getSimpleName();
    private static final String actionFieldName = "action";
    private static final String actionCouponCodeKind = "accessCode";
    private static final String actionLoginKind = "login";
    private static final String actionConfirmDialogKind = "confirmDialog";
    private static final String actionProfileKind = "profileForm";
    private static final String actionPageKind = "page";
    private static final String availablePageId = "availablePageId";

    private AccessActionFactory(){
        // Instantiation is refused even through reflection, because the class only offers static
        // methods.
        throw new UnsupportedOperationException();
    }

    public static CouponCodeAction createCouponCodeAction(String jsonObjectStr) {
        int pId;
        try {
            // policyId is read as a string and then converted. A missing key is rethrown as a
            // RuntimeException and a non-numeric value raises NumberFormatException. Neither is a
            // JSONException, so parseActions does not catch them and they leave its loop.
            pId = Integer.valueOf(new JSONObject(jsonObjectStr).getString("policyId"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        return new CouponCodeAction(pId);
    }

    public static ConfirmDialogAction createConfirmDialogAction(String jsonObjectStr) {
        // The JSON is not read, so every confirm dialog action starts out the same.
        return new ConfirmDialogAction();
    }



    public static ProfileFormAction createProfileFormAction(String jsonObjectStr) {
        return new ProfileFormAction();
    }

    public static LoginAccessAction createLoginAction(String jsonObjectStr) {
        return new LoginAccessAction(jsonObjectStr,false);
    }

    public static LoginAccessAction createLoginAction(boolean isCloseBtnDisabled, boolean isInitedFromJs) {
        return new LoginAccessAction(isCloseBtnDisabled, isInitedFromJs);
    }

    public static PageAccessAction createPageAccessAction(String targetPageId, String includeMode) {
        return new PageAccessAction(targetPageId,includeMode);
    }

    public static Set<AccessAction> parseActions(JSONArray jsonArr) {
        // A LinkedHashSet keeps the array order and drops any entry equal to one already added.
        // Because ConfirmDialogAction instances all compare equal, only the first confirmDialog
        // entry survives.
        Set<AccessAction> actions = new LinkedHashSet<>(jsonArr.length());
        for (int i = 0; i < jsonArr.length(); i++) {
            // A malformed entry is skipped, so the entries after it are still parsed.
            try {
                JSONObject jsonObject = jsonArr.getJSONObject(i);
                // An entry whose kind matches none of the cases below falls through every check
                // and is ignored.
                String actionKind = jsonObject.getString(actionFieldName);
                if (actionKind.equals(actionCouponCodeKind)) {
                    actions.add(createCouponCodeAction(jsonObject.toString()));
                    continue;
                }
                if (actionKind.equals(actionLoginKind)) {
                    actions.add(createLoginAction(jsonObject.toString()));
                    continue;
                }

                if (actionKind.equals(actionConfirmDialogKind)) {
                    actions.add(createConfirmDialogAction(jsonObject.toString()));
                    continue;
                }

                if (actionKind.equals(actionProfileKind)) {
                    actions.add(createProfileFormAction(jsonObject.toString()));
                    continue;
                }

                if (actionKind.equals(actionPageKind)) {
                    // Both the include mode key and availablePageId are required. A missing one
                    // throws JSONException, so the page entry is skipped.
                    String includeMode = jsonObject.getString(Constants.PAGE_ACTION_INCLUDE_MODE_JSON_KEY);
                    actions.add(createPageAccessAction(jsonObject.getString(availablePageId), includeMode));
                    continue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.v(TAG, TAG + " parseActions list " + actions);
        return actions;
    }
}
