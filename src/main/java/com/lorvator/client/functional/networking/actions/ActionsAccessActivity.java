/*
 * Hosts a sequence of access actions for a page and reports the outcome to its caller as an
 * activity result. onCreate builds the actions from the page in the launching intent and performs
 * the first. actionChainStart then tracks the current action, and runNextAction moves it along the
 * next links until the end, where the activity finishes with RESULT_OK. Login results, JS bridge
 * broadcasts and server call listeners all feed back into that pointer, and a failed login or
 * server call finishes with RESULT_CANCELED. The current action is saved across recreation
 * together with the actions linked after it.
 */
package com.lorvator.client.functional.networking.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorvator.client.Constants;
import com.lorvator.client.LoginActivity;
import com.lorvator.client.R;
import com.lorvator.client.functional.networking.actions.utils.ActionsDataUtils;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.retrofit_2.rest.apiinterface.response.AccessActionsResponse;
import com.lorvator.service.model.AvailablePage;
import com.talvovex.SVProgressHUD;

import java.util.Set;

import retrofit2.Call;

 /**
 * Runs the chain of {@link com.lorvator.client.functional.networking.actions.AccessAction} objects
 * generated for a page, one after another.
 * <p/>
 * {@link com.lorvator.client.functional.networking.actions.ActionsAccessActivity} communicates with
 * {@link com.lorvator.client.functional.networking.actions.AccessAction} objects, to make up "relay" between
 * actions of user and managing those users's actions. This is basically a container, which handles and
 * forwards successful/failure action's branches by finishing with the corresponding result flag.
 */
public class ActionsAccessActivity extends FragmentActivity implements ActionSequenceInterface {
    private static final String KEY_SAVED_STATE_CHAIN_ACTION_START = "KEY_SAVED_STATE_CHAIN_ACTION_START";
    private static final String TAG = ActionsAccessActivity.class.getSimpleName();
    /**
     * Holds the action being performed, which is no longer the first one once runNextAction has
     * advanced it. The actions after it are reachable through getNext.
     */
    private AccessAction actionChainStart;
    /**
     * Set in onDestroy and read by isDestroyed, so runNextAction does nothing once teardown has
     * begun.
     */
    private boolean onDestroyCalled;

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        Log.v(TAG, TAG + " jj setRequestedOrientation " + requestedOrientation + " this " + this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, TAG + " jj onActivityResult result is " + resultCode + " request code " + requestCode + " page access action " + actionChainStart );
        if(requestCode == LoginActivity.LOGIN_REQUEST_CODE){
            // When the current action is a PageAccessAction, the login result is left alone and
            // the chain does not advance.
            if (actionChainStart instanceof PageAccessAction) {
                Log.v(TAG, TAG + " jj onActivityResult prevent move forward login is from js");
                return;
            }
            // Any result other than RESULT_OK, including the user backing out, fails the whole
            // sequence.
            if (resultCode != RESULT_OK){
                finishResultFailed();
            } else {
                runNextAction();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions_access);
        onDestroyCalled = false;
        AvailablePage page = (AvailablePage) getIntent().getSerializableExtra("com.lorvator.PARAM_PAGE");
        if (savedInstanceState == null) {
            Set<AccessAction> actions = ActionsDataUtils.generateSequenceSet(page);
            // The first action in set order starts the sequence. An empty set makes next throw
            // NoSuchElementException.
            actionChainStart = actions.iterator().next();
            Log.v(TAG, TAG + " jj onCreate componentData " + actions + " actionChainStart " + actionChainStart);
            actionChainStart.perform(this);
            Log.v(TAG, TAG + " jj onCreate actions " + actionChainStart);

        } else {
            // A restored action is not performed again. The activity waits for a login result, a
            // broadcast or a response to move on.
            restoreActionChain(savedInstanceState);
            Log.v(TAG, TAG + " jj onCreate componentData restoring actionChainStart " + actionChainStart);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only while the activity is started, so bridge broadcasts sent
        // while it is stopped are not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter() {
                    {
                        addAction(Constants.JS_BRIDGE_CALLBACK_CLOSE_BTN);
                        addAction(Constants.JS_BRIDGE_CALLBACK_FACEBOOK_LOGIN_BTN);
                        addAction(Constants.JS_BRIDGE_CALLBACK_LINK_BTN);
                    }
                }
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, TAG + " jj onReceive in access actions activity " + intent.getAction());
            if (intent.getAction().equals(Constants.JS_BRIDGE_CALLBACK_CLOSE_BTN)) {
                // Closing the bridge page advances the chain. This throws IllegalStateException if
                // the current action has not succeeded.
                runNextAction();
            } else if (intent.getAction().equals(Constants.JS_BRIDGE_CALLBACK_FACEBOOK_LOGIN_BTN)) {
                // The close button is disabled when the required argument is "1" or "true". Any
                // other value, or none, leaves it enabled.
                boolean isCloseBtnDisabled = ("1".equals(intent.getStringExtra(Constants.JS_BRIDGE_EVENT_ARGUMENTS_IS_REQUIRED))
                        || "true".equals(intent.getStringExtra(Constants.JS_BRIDGE_EVENT_ARGUMENTS_IS_REQUIRED)));
                Log.v(TAG, TAG + " jj onReceive isRequired close " + isCloseBtnDisabled);
                LoginAccessAction act = AccessActionFactory.createLoginAction(isCloseBtnDisabled, true);
                // This login action is performed on its own and is not put into the chain, so
                // actionChainStart stays unchanged.
                act.perform(ActionsAccessActivity.this);

            } else if (intent.getAction().equals(Constants.JS_BRIDGE_CALLBACK_LINK_BTN)) {
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG,TAG + " jj onConfigurationChanged " + newConfig);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Serializing the current action also serializes every action after it, because the next
        // link is a field of the Serializable action.
        outState.putSerializable(KEY_SAVED_STATE_CHAIN_ACTION_START, actionChainStart);
        super.onSaveInstanceState(outState);
    }

    private void restoreActionChain(Bundle savedState) {
        actionChainStart = (AccessAction) savedState.getSerializable(KEY_SAVED_STATE_CHAIN_ACTION_START);
        // With nothing saved there is no action to resume, so the sequence is treated as complete.
        if (actionChainStart == null) {
            Log.v(TAG, TAG + " jj restoreActionChain is null. Activity finishes ok result");
            finishResultOk();
        }
    }

    /**
     * Moves the chain to the next action and performs it, or finishes with an ok result
     * when there is no next action. The current action must have succeeded.
     */
    @Override
    public void runNextAction() {
        if (!isDestroyed() && !isFinishing()) {
            // Example: with a chain A -> B and A current, a call makes B current and performs it.
            // Called again with B current, getNext is null and the activity finishes with
            // RESULT_OK.
            if (actionChainStart == null || actionChainStart.getNext() == null) {
                finishResultOk();
                return;
            }
            if (!actionChainStart.isSuccess()) {
                Log.e(TAG, TAG + " jj runNextAction trying to force finish ongoing action " + actionChainStart);
                throw new IllegalStateException("Current action should be finished successfully");
            }
            actionChainStart = actionChainStart.getNext();
            actionChainStart.perform(this);
        } else {
            Log.w(TAG, TAG + " runNextAction prevented due to activity's been destroyed.");
        }
    }

    public boolean isDestroyed() {
        return onDestroyCalled;
    }

    @Override
    protected void onDestroy() {
        onDestroyCalled = true;
        // When the activity is destroyed only to be recreated, the progress HUD and keyboard are
        // left alone. They are dismissed only when it is finishing.
        if (isFinishing()){
        SVProgressHUD.dismiss(this);
        CommonUtilities.hideKeyboard(this);
    }
        super.onDestroy();
    }

    public void finishResultOk() {
        Intent intent = new Intent();
        // The page and saved-state bundle from the launching intent are passed back, so the caller
        // receives them with the result.
        intent.putExtra("com.lorvator.PARAM_PAGE", getIntent().getSerializableExtra("com.lorvator.PARAM_PAGE"));
        intent.putExtra("com.lorvator.PARAM_SAVES_STATE_BUNDLE",
                getIntent().getBundleExtra("com.lorvator.PARAM_SAVES_STATE_BUNDLE"));
        setResult(RESULT_OK, intent);
        finish();
    }

    public void finishResultFailed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    public void showFragment(Fragment fragment) {
        // Uses commit, which throws IllegalStateException if called after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public String getCurrentActionCacheKey() {
        // Returns the simple class name of the current action, so all actions of one class share a
        // key.
        return actionChainStart.getCacheKey();
    }

    /**
     * Receives the result of an action's server call: a response is saved by the current action,
     * a failure finishes the activity with a failed result.
     */
    public final class ActionsRequestListener<T extends AccessActionsResponse> {
        /**
         * Hands the response to the current action.
         */
        private void saveSucceedResult(AccessActionsResponse accessActionsResponse) {
            // The response goes to whichever action is current when it arrives, read through the
            // enclosing activity.
            actionChainStart.saveResult(ActionsAccessActivity.this, accessActionsResponse);
        }

        public void onResponse(Call call,T response) {
            Log.v(TAG, TAG + " jj onResponse " + response);
            saveSucceedResult(response);
        }

        public void onFailure(Call call,Throwable t) {
            Log.v(TAG, TAG + " jj onFailure  " + (t !=null ? t.getMessage() : ""));
            // Any call failure ends the whole sequence with RESULT_CANCELED.
            finishResultFailed();
        }
    }
}
