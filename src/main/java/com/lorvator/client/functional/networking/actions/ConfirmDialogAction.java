/*
 * Confirm-dialog action that counts as confirmed as soon as it is performed. It then lets the base
 * perform either advance the chain or finish with RESULT_OK, and it ignores server responses.
 */
package com.lorvator.client.functional.networking.actions;

import android.util.Log;

import com.lorvator.retrofit_2.rest.apiinterface.response.AccessActionsResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.ConfirmationActionResponse;

public class ConfirmDialogAction extends AccessAction {
    private static final String TAG = ConfirmDialogAction.class.getSimpleName();
    private boolean isConfirmed;

    @Override
    public boolean equals(Object o) {
        // Equality is by exact class, so any two instances are equal and a set keeps only one of
        // them. hashCode matches this.
        return o != null && o.getClass().equals(ConfirmDialogAction.class);
    }

    @Override
    public int hashCode() {
        return ConfirmDialogAction.class.getName().hashCode();
    }

    @Override
    public boolean isSuccess() {
        return isConfirmed;
    }

    @Override
    public Class getResponseClass() {
        return ConfirmationActionResponse.class;
    }

    @Override
    public void saveResult(ActionsAccessActivity actionsAccessActivity, AccessActionsResponse accessActionsResponse) {

    }

    @Override
    public void perform(ActionsAccessActivity actionsAccessActivity) {
        isConfirmed = true;
        Log.v(TAG, TAG + " jj perform");
        super.perform(actionsAccessActivity);
    }
}
