package com.lorvator.client.functional.networking.actions;

import com.lorvator.retrofit_2.rest.apiinterface.response.AccessActionsResponse;

import java.io.Serializable;

/**
 * An action to be performed by the user.
 * <p/>
 * {@link AccessAction} objects' {@link #perform(ActionsAccessActivity)}
 * contains logic of particular action to be performed by user.
 * <p/>
 * From the perspective of the performer ({@link com.lorvator.client.functional.networking.actions.ActionsAccessActivity}
 * and {@link com.lorvator.client.functional.networking.actions.AccessActionFactory}), these actions form a chain,
 * linked through {@link #enqueueNext(AccessAction)}.
 * <p/>
 */
public abstract class AccessAction implements Serializable {
    public static final String ACTION_COMPONENT_DATA_JSON_CAPTION = "sequencedActionSteps";

    private static final long serialVersionUID = -324593249742L;
    private AccessAction mNext;

    /**
     * The key is the simple class name, so every instance of one action class shares the same key.
     */
    public final String getCacheKey(){
        return getClass().getSimpleName();
    }

    /**
     * Lists the simple names of these four classes, the same values getCacheKey returns for them.
     */
    public static String[] getPrefsKeys() {
        Class[] actsClass = {ConfirmDialogAction.class, CouponCodeAction.class, LoginAccessAction.class, ProfileFormAction.class};
        String[] prefsKeys = new String[actsClass.length];
        for (int i=0; i<prefsKeys.length ; i++){
            prefsKeys[i] = actsClass[i].getSimpleName();
        }
        return prefsKeys;
    }

    /***
     * Adds next action into action chain.
     */
    public void enqueueNext(AccessAction next) {
        checkAcceptable(next);
        mNext = next;
    }

    /**
     * Walks the chain that starts at next and throws if this action is already in it, so linking
     * can never form a loop back to this action. A null next is accepted and clears the link.
     */
    private void checkAcceptable(AccessAction next) {
        if (next == null){
            return;
        }
        do {
            if (next == this){
                throw new IllegalArgumentException("next cannot be this");
            }
            next = next.getNext();
        } while (next != null);
    }

    public AccessAction getNext() {
        return mNext;
    }

    /**
     * The factory collects actions in a set, so equals and hashCode decide which parsed actions
     * count as duplicates and get dropped.
     */
    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + hashCode() + " {" +
                "mNext=" + mNext +
                '}';
    }

    /**
     * On success, finishes with an ok result when this is the last action, otherwise asks the
     * activity to advance. On failure only handleFail runs, and by default that does nothing, so
     * the chain stays on this action.
     */
    public void perform(ActionsAccessActivity actionsAccessActivity) {
        if (isSuccess()){
            if (mNext == null){
                actionsAccessActivity.finishResultOk();
            } else {
                actionsAccessActivity.runNextAction();
            }
        } else {
            handleFail(actionsAccessActivity);
        }
    }

    /**
     * Should be overridden in case there is specific handling of fail
     */
    protected void handleFail(ActionsAccessActivity actionsAccessActivity) {

    }

    public abstract Class<AccessActionsResponse> getResponseClass();
    public abstract void saveResult(ActionsAccessActivity actionsAccessActivity, AccessActionsResponse accessActionsResponse);
    public abstract boolean isSuccess();
}
