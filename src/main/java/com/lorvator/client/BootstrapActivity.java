/*
 * Runs the startup screen flow. It walks an ordered list of SequenceState values, skips each state
 * whose check says so, and swaps fragments in the bootstrap frame until it starts MainActivity and
 * finishes. Local broadcasts registered in onStart drive it: a campaign payload builds a
 * BootstrapSequencer whose actions run as custom steps, a payload error queues a file-based
 * campaign sync, and user, close and login callbacks move the steps forward or overlay a login
 * fragment. requiredState is the target and currentDisplayState is what is shown;
 * displayCurrentFragment acts only when they differ and then makes them equal.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorvator.client.bootstrap.BootstrapActionResolverUtil;
import com.lorvator.client.bootstrap.BootstrapSequencer;
import com.lorvator.client.coppa.CoppaCheckUtil;
import com.lorvator.client.facebook.LorvatorFacebookUtils;
import com.lorvator.client.functional.networking.actions.ActionSequenceInterface;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.service.task.CampaignPackageSync;
import com.lorvator.service.model.BootstrapAction;
import com.facebook.AccessToken;
import com.facebook.applinks.AppLinkData;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class BootstrapActivity extends FragmentActivity implements
        SimulatorControl, 
        ActionSequenceInterface,
        OnBackListenerHolder {

    /**
     * The order of these constants is not the flow order, which init builds; sequenceInit is only
     * the starting display value and a reset value that makes the next displayCurrentFragment call
     * see a change.
     */
    public enum SequenceState {
        sequenceInit,
        sequenceBundleImage,
        sequenceSimulator,
        sequenceWelcomePage,
        sequenceFacebookLogin,
        sequenceMainActivity,

        // Adding bootstrap custom action steps
        sequenceCustomActionSteps
    }

    public static final String CURRENT_DISPLAY_STATE = "currentDisplayState";

	/**
	 * Tag of the login fragment that pasteJsBridgeLoginFragmentO adds over a step;
	 * handleUserDoneAction looks it up to decide between popping it and moving forward.
	 */
	private static final String JS_LOGIN_TAG = "JS_LOGIN_TAG";

    private static final String TAG = BootstrapActivity.class.getSimpleName();
	public static final String BUNDLE_BOOTSTRAP_SEQUENCER = "BUNDLE_BOOTSTRAP_SEQUENCER";

    /**
     * Set before the sequence is started from a campaign payload and cleared only in the catch of
     * tryInitBootstrapSequence, so a later payload can retry after a failed start.
     */
    private boolean isInitedComponentsAfterReceive;

    /**
     * Starting at sequenceInit means the first state chosen always differs from it, so the first
     * displayCurrentFragment call always acts.
     */
    private SequenceState currentDisplayState = SequenceState.sequenceInit;
    private SequenceState requiredState;

	/**
	 * Each setNextRequiredState call takes one state from this iterator; once it is used up,
	 * requiredState keeps its last value and the fall-through checks run again from there.
	 */
	private Iterator<SequenceState> sequenceRequiredStateIterator;


	/**
	 * Null until the first campaign payload. Completed steps are removed from its list, so
	 * isBootstrapActionStepsEnabled turns false once the list is empty.
	 */
	private BootstrapSequencer bootstrapActionSequencer;
    /**
     * The action step being shown; null means no pending step was found by the last forward move.
     */
    private BootstrapAction currentBootstrapActionStep;

    private AppLinksUriAnalyzer appLinkAnalyser;

    /**
     * Set by a fragment through setOnBackListener and asked first when back is pressed.
     */
    private OnBackListener mOnBackListener;

    /**
     * One receiver handles every local action. It is registered in onStart and unregistered in
     * onStop, so broadcasts sent while the activity is stopped are not seen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_CAMPAIGN")) {
                // The campaign payload starts the sequence only once per activity instance;
                // the flag is reset only if starting it fails. In the simulator every payload restarts it.
                if (LorvatorApplication.getInstance().isSimulator() || !isInitedComponentsAfterReceive) {
                    isInitedComponentsAfterReceive = true;
                    logv("jj received INTENT_UPDATE_CAMPAIGN isInitedComponentsAfterReceive is " + isInitedComponentsAfterReceive);
                    initialPayloadReceived();
                } else {
                    logv("jj onReceive isInitedComponentsAfterReceive is true");
                }

            } else if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_CAMPAIGN_ERROR")) {
                // On a payload error the campaign is loaded again in file mode, using the client
                // code carried by the intent.
                initialPayloadFromDisk(intent.getStringExtra("com.lorvator.PARAM_CLIENT_CODE"));
            } else if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_USEr")
                    || intent.getAction().equals("com.lorvator.INTENT_LOGIN_USER_CLOSE")) {
                logv("jj bootstrap new INTENT_UPDATE_USER " + intent.getAction());
                // A user update and a login close are handled alike, except that only the close
                // counts as skipping a login step.
                handleUserDoneAction(intent);
            } else if (intent.getAction().equals("INTENT_BOOTSTRAP_SEQUENCE_GO_FORWARD")
                    || intent.getAction().equals(Constants.JS_BRIDGE_CALLBACK_CLOSE_BTN)) {
                logv("jj bootstrap receiver " + intent.getAction());
                // Going forward and the JS close button both complete the current step without
                // treating it as a login skip.
                bootstrapCustomSequenceStepForward(false);

            } else if (intent.getAction().equals(Constants.JS_BRIDGE_CALLBACK_FACEBOOK_LOGIN_BTN)) {
                // The JS login button overlays a login fragment on top of the current step instead
                // of moving the sequence.
                pasteJsBridgeLoginFragmentO();

            }
        }
    };

    /**
     * When the JS login fragment is on the back stack, the user event only pops it, so the step
     * below stays on screen. Otherwise the sequence moves forward, and only the login-close action
     * sets isLoginSkipAction, so a pending login step is passed over.
     */
    private void handleUserDoneAction(Intent intent) {
        Fragment jsLoginFragment = getSupportFragmentManager().findFragmentByTag(JS_LOGIN_TAG);
        logv("jj onReceive action is " + intent.getAction() + " jsLoginFragment " + jsLoginFragment);
        if (jsLoginFragment != null) {
            getSupportFragmentManager().popBackStack();
            logv("jj onReceive next  jsLoginFragment is not null");
        } else {
            logv("jj onReceive next step forwaard");
            bootstrapCustomSequenceStepForward(intent.getAction().equals("com.lorvator.INTENT_LOGIN_USER_CLOSE"));
        }
    }

    private void pasteJsBridgeLoginFragmentO() {
        // This check runs before the logged-in test, so it applies even to users who are already
        // logged in.
        CoppaCheckUtil.checkCoppaThrowIfTrue("Social interaction is not allowed with COPPA");

        if (LorvatorUser.isLoggedIn()) {
            logv("pasteJsBridgeLoginFragmentO user is already logged in");
            return;
        }

        Bundle bootstrapArgs = new Bundle();
        bootstrapArgs.putBoolean("BUNDLE_IS_BOOTSTRAP_ACTION", true);

        Boolean isRequired = currentBootstrapActionStep == null ? null :
                currentBootstrapActionStep.getIsRequired();

        // isCloseEnabled is 1 only when the current step exists and its isRequired is
        // Boolean.TRUE; a null step, a null flag or false all give 0.
        int valueIsClosed = isRequired != null && isRequired ?  1 : 0;
        logv("jj pasteJsBridgeLoginFragmentO isRequired " + isRequired);
        bootstrapArgs.putInt("isCloseEnabled", valueIsClosed);

        Fragment fragmentForBootstrapAction = new SessionLoginFragment();
        fragmentForBootstrapAction.setArguments(bootstrapArgs);

        // The fragment is added to the back stack so that popBackStack in handleUserDoneAction
        // brings back the fragment it replaced. commitAllowingStateLoss lets the commit run even
        // when a broadcast arrives after the state was saved.
        getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.bootstrap_frame, fragmentForBootstrapAction, JS_LOGIN_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Marks the current step complete through its callback and removes it from the sequencer list.
     * It then picks the first remaining action that is not completed and is not a login action
     * that may be passed. A login action is passed when a Facebook access token exists, when
     * isLoginSkipAction is true, or when Facebook interaction is denied. Example: with actions
     * [login, survey] and a token present, login is passed and survey becomes current. If no
     * action qualifies, the target becomes the main activity.
     */
    private void bootstrapCustomSequenceStepForward(boolean isLoginSkipAction) {

        logv("jj onReceive test bootstrapCustomSequenceStepForward  isLoginSkipAction " + isLoginSkipAction);

        if (currentBootstrapActionStep != null) {
            BootstrapActionResolverUtil.setPageActionCompleteCallback(
                currentBootstrapActionStep, true/*isCompleted*/);

            // drop the completed step from the collection
            bootstrapActionSequencer.getBootstrapActions().remove(currentBootstrapActionStep);
        }
        // Cleared so that a loop with no match leaves it null, which selects the main activity
        // below.
        currentBootstrapActionStep = null;

        boolean isToNextStep;

        for (BootstrapAction bootstrapAction : bootstrapActionSequencer.getBootstrapActions()) {
            isToNextStep = BootstrapActionResolverUtil.Action.login.toString().equals(bootstrapAction.getAction()) &&
                    (AccessToken.getCurrentAccessToken() != null || isLoginSkipAction);
            logv("jj bootstrapCustomSequenceStepForward isToNextStep 1 " + isToNextStep);

            isToNextStep |= BootstrapActionResolverUtil.Action.login.toString().equals(bootstrapAction.getAction())
                    && LorvatorFacebookUtils.isFacebookInteractionDenied();

            logv("jj bootstrapCustomSequenceStepForward isToNextStep 2 " + isToNextStep);

            if (!isToNextStep && !BootstrapActionResolverUtil.isActionCompleted(bootstrapAction)) {
                currentBootstrapActionStep = bootstrapAction;
                break;
            }
        }

        logv("bootstrapCustomSequenceStepForward currentBootstrapActionStep " + currentBootstrapActionStep + "current state " + currentDisplayState + " required " + requiredState);

        if (currentBootstrapActionStep == null) {
            // go to next step of sequence
            requiredState = SequenceState.sequenceMainActivity;
        } else {
            // Resetting the shown state makes displayCurrentFragment see a change even when custom
            // steps are already displayed, so the newly chosen step is performed.
            currentDisplayState = SequenceState.sequenceInit;
            if (!LorvatorApplication.getInstance().isSimulator()) {
                requiredState = SequenceState.sequenceCustomActionSteps;
            } else {
                requiredState = SequenceState.sequenceCustomActionSteps;
            }
        }

        // With the main activity as target, this starts MainActivity and finishes this activity.
        displayCurrentFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i(TAG, "onCreate");



        // The layout provides bootstrap_frame, where every fragment goes, and imvBackground, which
        // the welcome page uses.
        setContentView(R.layout.activity_bootstrap);

        // activate on create
        LorvatorFacebookUtils.activateAppIfAllowed(this);

        // When a target_url key sits anywhere in the intent extras, init is delayed until the
        // deferred app link has been fetched.
        if (isHintDeferredAppLink()) {
            logv("jj onCreate isHintDeferredAppLink true ");
            initializeDeferred(savedInstanceState);
        } else {
            init(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the deactivate call in onPause, each behind the same allow check.
        LorvatorFacebookUtils.activateAppIfAllowed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LorvatorFacebookUtils.deactivateAppIfAllowed(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        LorvatorFacebookUtils.onContextStopIfAllowed();

        // Paired with the registration in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    // deferred link
    private void initializeDeferred(final Bundle savedInstanceState) {

        // Nothing is set up until the fetch callback runs, so fields such as appLinkAnalyser stay
        // null until then.
        logv("initializeDeferred");

        AppLinkData.fetchDeferredAppLinkData(BootstrapActivity.this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {

                // init is posted to the UI thread because it may replace fragments and show the
                // first state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appLinkData != null) {
                            // Writing the fetched URI into this activity's intent lets
                            // AppLinksUriAnalyzer, built from getIntent() in init, see it, and
                            // lets configAppLinksIntent pass it to MainActivity.
                            getIntent().setData(appLinkData.getTargetUri());
                        }
                        init(savedInstanceState);
                    }
                });

                logv("jj deferred link " + (appLinkData == null ? null : appLinkData.getTargetUri()));
            }
        });
    }

    private void init(Bundle savedInstanceState) {

        // Built here because displayCurrentFragment reads it when it starts MainActivity.
        appLinkAnalyser = new AppLinksUriAnalyzer(this, getIntent());

        ArrayList<SequenceState> sequenceRequiredStates = new ArrayList<SequenceState>() {
            {
                add(SequenceState.sequenceSimulator);
                add(SequenceState.sequenceCustomActionSteps);

                add(SequenceState.sequenceBundleImage);
                add(SequenceState.sequenceWelcomePage);
                add(SequenceState.sequenceFacebookLogin);
                add(SequenceState.sequenceMainActivity);
            }
        };

        // The order is simulator, custom steps, bundle image, welcome page, Facebook login, main
        // activity. setNextRequiredState can pass several of them in one call.
        sequenceRequiredStateIterator = sequenceRequiredStates.iterator();
        // Only a fresh start in the simulator moves forward at once. Otherwise the first move
        // waits for the campaign payload broadcast, and after a restore nothing is shown here.
        if (savedInstanceState == null
                && LorvatorApplication.getInstance().isSimulator()) {
            setNextRequiredState();
            displayCurrentFragment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver is registered again on every start because onStop unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
            new IntentFilter() {
                {
                    addAction("com.lorvator.INTENT_UPDATE_CAMPAIGN");
                    addAction("com.lorvator.INTENT_UPDATE_CAMPAIGN_ERROR");
                    addAction("com.lorvator.INTENT_UPDATE_USEr");
                    addAction("com.lorvator.INTENT_LOGIN_USER_CLOSE");
                    addAction("INTENT_BOOTSTRAP_SEQUENCE_GO_FORWARD");
                    addAction(Constants.JS_BRIDGE_CALLBACK_CLOSE_BTN);
                    addAction(Constants.JS_BRIDGE_CALLBACK_FACEBOOK_LOGIN_BTN);
                    addAction(Constants.JS_BRIDGE_CALLBACK_LINK_BTN);
                }
            });

        // In the simulator this call is skipped; the sequence there starts from init with the
        // simulator fragment.
        if (!LorvatorApplication.getInstance().isSimulator()) {
	        LorvatorApplication.getInstance().syncAppAndAuthenticate();
        }
    }

    /**
     * Returns false when the intent has no extras; otherwise it searches the extras and every
     * nested Bundle for target_url.
     */
    private boolean isHintDeferredAppLink() {
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        if (bundle == null) return false;

        // The set records the bundles already visited during the search.
        return isRecursiveFoundBundleKey("target_url", bundle, new LinkedHashSet<Bundle>(){});
    }

    /**
     * Searches depth first: true when this bundle holds the key or any Bundle value at any depth
     * holds it. Example: extras {a: Bundle{target_url: x}} fail at the top level, then succeed
     * through key a. A bundle already in lookedUp returns false, so a bundle reached twice is not
     * searched twice. A null set turns this check off.
     */
    private boolean isRecursiveFoundBundleKey(String key, Bundle where, Set<Bundle> lookedUp) {
        if (lookedUp != null && lookedUp.contains(where)) {
            Log.w(TAG, TAG + " jj digging bundle is already contained in set");
            return false;
        }

        if (lookedUp != null) {
            logv("jj digging add bundle to set");
            lookedUp.add(where);
        }

        if (where.containsKey(key)) {
            logv("jj digging key's found");
            return true;
        }

        // search the nested bundles
        for (String innerKey: where.keySet()) {
            Object innerBundleObject = where.get(innerKey);
            if (innerBundleObject instanceof Bundle
                    && isRecursiveFoundBundleKey(key, (Bundle) innerBundleObject, lookedUp)) {
                logv("jj digging deeper -> " + innerKey);
                return true;
            }
        }

        Log.d(TAG, TAG + " jj digging no key found");
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No fields are written to outState, so the sequencer, the iterator and the states are not
        // saved across a restore.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        logv("after restore bootstrapActionSequencer " + bootstrapActionSequencer);
    }

    /**
     * Takes the next state from the iterator, if there is one, then falls through the switch. Each
     * case either stops with break nextRequired, which displays that state, or replaces
     * requiredState and runs the next case body. Example off the simulator with no actions:
     * sequenceSimulator is skipped, then custom steps, then bundle image if an outer campaign
     * package is active, then the welcome page if it was already shown, then Facebook login if it
     * is skipped, ending at sequenceMainActivity. That state has no case, so it stays as the
     * result.
     */
    protected void setNextRequiredState() {
        final SequenceState originalState = currentDisplayState;

        if (sequenceRequiredStateIterator.hasNext()) {
            logv("jj setNextRequiredState sequenceRequiredStateIterator hasNext req state " + requiredState);
            requiredState = sequenceRequiredStateIterator.next();
        }

        logv("jj setNextRequiredState originalState " + originalState + " requiredState " + requiredState);
        nextRequired:
        {
            switch (requiredState) {

                case sequenceInit:
                case sequenceSimulator:
                    if (shouldSkipSimulator()) {
                        requiredState = SequenceState.sequenceCustomActionSteps;
                    } else break nextRequired;

                case sequenceCustomActionSteps:
                    if (!shouldSkipActionSteps()) {
                        // display
                        logv("sequenceCustomActionSteps should be going on");
                        break nextRequired;
                    } else {
                        // do next
                        logv("sequenceCustomActionSteps should be skipped req state isBootstrapActionStepsEnabled " + isBootstrapActionStepsEnabled());
                        // Fall-through runs the sequenceBundleImage body next without checking
                        // requiredState again. The sequenceMainActivity chosen here therefore
                        // holds only when shouldSkipBundleImagePage is false; otherwise the later
                        // checks overwrite it.
                        requiredState = isBootstrapActionStepsEnabled() ?
                                SequenceState.sequenceMainActivity : SequenceState.sequenceBundleImage;
                    }

                case sequenceBundleImage:
                    if (shouldSkipBundleImagePage()) {
                        requiredState = SequenceState.sequenceWelcomePage;
                    } else break nextRequired;
                case sequenceWelcomePage:
                    if (shouldSkipWelcomePage()) {
                        requiredState = SequenceState.sequenceFacebookLogin;
                    } else break nextRequired;
                case sequenceFacebookLogin:
                    if (shouldSkipUpfrontFacebook()) {
                        requiredState = SequenceState.sequenceMainActivity;
                    } else break nextRequired;
            }
        }

        Log.i(TAG, String.format("original curreent state %s -> required %s", originalState, requiredState));
    }

    /**
     * Custom steps are skipped when there are no actions at all or when every action is completed.
     */
    private boolean shouldSkipActionSteps() {
        return !isBootstrapActionStepsEnabled() || isAllStepsDone();
    }

    private boolean isBootstrapActionStepsEnabled() {
        boolean isStepsEnabled = bootstrapActionSequencer != null &&
                bootstrapActionSequencer.getBootstrapActions() != null &&
                bootstrapActionSequencer.getBootstrapActions().size() > 0;

        logv("bootstrap isBootstrapActionStepsEnabled " + isStepsEnabled
            + " bootstrapActionSequencer " + bootstrapActionSequencer
            + " bootstrapActionSequencer.getBootstrapActions " + (bootstrapActionSequencer != null ? bootstrapActionSequencer.getBootstrapActions() : ""));

        return isStepsEnabled;
    }

    /**
     * Starts true, so an absent or empty list counts as done; otherwise it is the AND of
     * isActionCompleted over every action.
     */
    private boolean isAllStepsDone() {
        boolean isStepsOver = true;
        if (isBootstrapActionStepsEnabled()) {
            for (BootstrapAction bootstrapAction : bootstrapActionSequencer.getBootstrapActions()) {
                isStepsOver &= BootstrapActionResolverUtil.isActionCompleted(bootstrapAction);

                logv("bootstrap isAllStepsDone isStepsOver " + isStepsOver
                    + " bootstrap action " + bootstrapAction);
            }
        }

        logv("bootstrap isAllStepsDone " + isStepsOver);

        return isStepsOver;
    }


    /**
     * Does nothing when the required state is already shown. Otherwise it acts for the required
     * state and records it as shown. The bundle image state only clears the frame. The welcome
     * page clears the frame and loads the themed background, passing welcomePageClose as the
     * callback to the image loader. Facebook login shows the session login fragment unless
     * interaction is denied.
     */
    protected void displayCurrentFragment() {
		SimulatorFragment simulatorFragment;
        SessionLoginFragment sesionLoginFragment;

        if (requiredState != currentDisplayState) {
            Log.i(TAG, String.format("displayCurrentFragment req %1s curr %2s", requiredState, currentDisplayState));
            LorvatorApplication.trackBreadcrumb("BootstrapActivity:displayCurrentFragment() "+requiredState);
            FragmentManager fragmentManager = getSupportFragmentManager();
		    switch (requiredState) {

		    case sequenceSimulator:
                simulatorFragment = new SimulatorFragment();
                fragmentManager.beginTransaction()
                    .replace(R.id.bootstrap_frame, simulatorFragment, requiredState.name())
                    .commitAllowingStateLoss();

		        break;

            case sequenceCustomActionSteps:
                logv("displayCurrentFragment sequenceCustomActionSteps " + currentBootstrapActionStep);

                if (currentBootstrapActionStep != null) {
                    // With no current step, the state is still recorded as shown, but nothing is
                    // displayed.
                    BootstrapActionResolverUtil.perform(currentBootstrapActionStep, fragmentManager);
                }
                break;

            case sequenceBundleImage:

                Fragment simulatorFragment3 = fragmentManager.findFragmentById(R.id.bootstrap_frame);
                if (simulatorFragment3 != null) {
                    fragmentManager.beginTransaction().remove(simulatorFragment3).commitAllowingStateLoss();
                }

                break;

            case sequenceWelcomePage:

                Fragment closeFragment = fragmentManager.findFragmentById(R.id.bootstrap_frame);
                if (closeFragment != null) {
                    fragmentManager.beginTransaction().remove(closeFragment).commitAllowingStateLoss();
                }
                final SimpleDraweeView imvBackground = (SimpleDraweeView) findViewById(R.id.imvBackground);
                final Drawable backgroundDrawable = getResources().getDrawable(R.drawable.bundleimage);
                final ThemeManager.ImageInfo imageInfo = ThemeManager.ImageInfo.
                        configureWithThemeKey("welcomePageBackgroundImage");
                final Runnable wrappedAction = new Runnable() {
                    @Override
                    public void run() {
                        welcomePageClose();
                    }
                };
                CommonUtilities.loadImageWithProgressTransition(imvBackground,
                        backgroundDrawable, imageInfo.imageUrl, wrappedAction);

                break;

		    // When interaction is denied there is no break, so control falls into
		    // sequenceMainActivity and the app moves straight on.
		    case sequenceFacebookLogin:

                // when facebook interaction is denied, fall through to the main activity
                if (!LorvatorFacebookUtils.isFacebookInteractionDenied())  {
                    sesionLoginFragment = SessionLoginFragment.newInstance(LorvatorApplication.getInstance().getEnv().
                            getBoolean("upfrontLoginDismissEnabled", Boolean.FALSE));

                    fragmentManager.beginTransaction()
                        .replace(R.id.bootstrap_frame, sesionLoginFragment, requiredState.name())
                        .commitAllowingStateLoss();
		            break;
                }

		    case sequenceMainActivity:
                Intent intent = new Intent(this, MainActivity.class);
                // App-link data is copied only when the analyzer sees an app link, so a normal
                // launch starts MainActivity with a plain intent.
                if (appLinkAnalyser.isAppLink()) {
                    logv("jj start MainActivity with App Links");
                    configAppLinksIntent(intent);
                }
		    	startActivity(intent);
		        finish();
		        break;

		    default:
		        break;
			}

			// The state is recorded even after finish(), so later calls with the same target do
			// nothing.
			currentDisplayState = requiredState;
		}
	}

    /**
     * Copies the data, action and categories so MainActivity receives the link as if it had been
     * launched with it directly.
     */
    private void configAppLinksIntent(Intent intent) {
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        if (getIntent().getCategories() != null) {
            for (String c : getIntent().getCategories())
                intent.addCategory(c);
        }
    }

	private Boolean shouldSkipSimulator() {
		return !(LorvatorApplication.getInstance().isSimulator());		
	}

	/**
	 * The bundle image page is shown only while no outer campaign package is active.
	 */
	private Boolean shouldSkipBundleImagePage() {
		return LorvatorApplication.getInstance().getActiveOuterCampaignPackage() != null;		
	}

    /**
     * Skipped when upfront login is off (default on), in COPPA compliance, when the user is
     * already Facebook-authenticated, or when disable_login is set. Example: both env flags true
     * and isFirstEverBootstrapCompleted true makes the last term true, so the page is skipped.
     */
    private Boolean shouldSkipUpfrontFacebook() {
        boolean needsUpfront = LorvatorApplication.getInstance().getEnv().getBoolean("upfrontLoginEnabled", true);
        boolean dissmissableUpfront = LorvatorApplication.getInstance().getEnv().getBoolean("upfrontLoginDismissEnabled", true);
        boolean firstEverBoostrap =  LorvatorApplication.getInstance().getUserPreferenceBool("isFirstEverBootstrapCompleted", false);
        boolean isCoppaCompliance = LorvatorApplication.getInstance().getEnv().isCoppaCompliance();

        return !needsUpfront || isCoppaCompliance
                || LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isFacebookAuthenticated()
                || LorvatorApplication.getInstance().getEnv().getBoolean("disable_login", false)

                // a dismissable upfront login is skipped once the first bootstrap has completed
                || (firstEverBoostrap && dissmissableUpfront);
    }

	/**
	 * Skipped once shownWelcomePage is stored, or unless the theme sets welcomePageEnabled; that
	 * flag defaults to false, so a theme without it skips the page.
	 */
	private Boolean shouldSkipWelcomePage() {
		final boolean shownWelcomePage = LorvatorApplication.getInstance().getUserPreferenceBool("shownWelcomePage", false);

		final Boolean result = (shownWelcomePage
				|| !LorvatorApplication.getInstance().getThemeManager().getBoolean("welcomePageEnabled", false));
		Log.i(TAG, String.format("shouldSkip welcome page %s", result));

		return result;
	}

    public void initialPayloadReceived() {
        LorvatorApplication.trackBreadcrumb("BootstrapActivity:initialPayloadReceived()");
        logv("jj initialPayloadReceived bootstrapActionSequencer " + bootstrapActionSequencer);
        tryInitBootstrapSequence();
    }

    /**
     * Builds a new sequencer for each payload, replacing any earlier one. With actions it moves to
     * the first pending step, which displays it, or starts MainActivity. Without actions it runs
     * the normal state checks instead. Any exception clears isInitedComponentsAfterReceive so the
     * next campaign payload starts again.
     */
    private void tryInitBootstrapSequence() {
        try {
            bootstrapActionSequencer = new BootstrapSequencer();
            if (bootstrapActionSequencer.getBootstrapActions().size() > 0) {
                bootstrapCustomSequenceStepForward(false);
                // These assignments run after the step has been displayed, so the fields then read
                // init and custom steps no matter what that display recorded.
                currentDisplayState = SequenceState.sequenceInit;
                requiredState = SequenceState.sequenceCustomActionSteps;
            } else {
                setNextRequiredState();
                displayCurrentFragment();
            }

            logv("initialPayloadReceived bootstrap sequencer initialized curr " + currentDisplayState + " required " + requiredState);

            // When the checks stopped at the bundle image page, the state checks run once more in
            // case an outer campaign package is now active.
            if (currentDisplayState == SequenceState.sequenceBundleImage) {
                setNextRequiredState();
                displayCurrentFragment();
            } else if (currentDisplayState == SequenceState.sequenceCustomActionSteps) {
                logv("jj currentDisplayState " + currentDisplayState + " and required is " + requiredState);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, TAG + " jj tryInitBootstrapSequence exception " + e + " while trying to init bootstrap sequence");
            isInitedComponentsAfterReceive = false;
        }
    }

    /**
     * Queues a campaign package sync in file mode for the given client code. The user token is
     * attached only when the user's role is set.
     */
    private void initialPayloadFromDisk(String clientCode) {
        logv("jj initialPayloadFromDisk clientCode " + clientCode);
        CampaignPackageSync task = new CampaignPackageSync();
        task.setClientCode(clientCode);
        if (!LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isRoleUnset()) {
            task.setHasUserToken(LorvatorApplication.getInstance().getUserManager().getLorvatorUser().getUserToken());
        }
        task.setUseFile(true);
        
        SoiDataSyncManager.getInstance().enqueueDownload(task);
    }

    public void welcomePageClose() {
        // The preference is stored before moving on so that shouldSkipWelcomePage returns true
        // during the fall-through and the page is not chosen again.
        LorvatorApplication.getInstance().putUserPreference("shownWelcomePage", true);
        LorvatorApplication.trackBreadcrumb("BootstrapActivity:welcomePageClose()");

		// Calls made while another state is shown only store the preference.
		if (currentDisplayState == SequenceState.sequenceWelcomePage) {
            setNextRequiredState();
            displayCurrentFragment();            
        }
	}

    public void authenticationComplete() {
        LorvatorApplication.trackBreadcrumb("BootstrapActivity:authenticationComplete()");

		// Moves on only while the Facebook login state is shown; in any other state the call only
		// records a breadcrumb.
		if (currentDisplayState == SequenceState.sequenceFacebookLogin) {
            setNextRequiredState();
            displayCurrentFragment();            
        }
	}

	@Override
	public void switchOut(String input) {
        LorvatorApplication.trackBreadcrumb("BootstrapActivity:switchOut()");

		Log.v(TAG, String.format("SwitchOut %s", input));
        
        // Only while the simulator fragment is shown: stores the input as client code and
        // couponCode, then reloads the theme map from the active outer campaign package. It does
        // not move the sequence forward.
        if (currentDisplayState == SequenceState.sequenceSimulator) {
            LorvatorApplication.getInstance().setClientCode(input);
            LorvatorApplication.getInstance().putUserPreferenceString("couponCode", input);
            LorvatorApplication.getInstance().getThemeManager().setMap(LorvatorApplication.getInstance().getActiveOuterCampaignPackage());
        }
	}

    @Override
    public void runNextAction() {
        // Unlike welcomePageClose and authenticationComplete, this moves forward without checking
        // which state is shown.
        setNextRequiredState();
        displayCurrentFragment();
    }

    @Override
    public void setOnBackListener(OnBackListener onBackListener) {
        mOnBackListener = onBackListener;
    }

    @Override
    public void onBackPressed() {
        // A listener returning true consumes the back press; false or no listener gives the
        // default behaviour.
        if (mOnBackListener != null) {
            if (!mOnBackListener.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();
    }

    // verbose log line prefixed with the class tag
    private static void logv(String message) {
        Log.v(TAG, TAG + " " + message);
    }
}
