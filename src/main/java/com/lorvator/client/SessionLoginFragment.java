/*
 * Shows a themed Facebook login screen and passes its outcome to the app's user manager. The login
 * button requests the environment's Facebook scopes and reports back to this fragment, whose
 * onActivityResult hands the result to a CallbackManager. A new access token triggers a profile
 * fetch, and the profile tracker then updates or resets the user. A local broadcast receiver
 * dismisses the progress HUD when the user update finishes or fails, and the close button sends a
 * close broadcast. Callbacks are built in onCreate, the view and receiver in onCreateView, and all
 * of them are torn down in onDestroy.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvator.client.coppa.CoppaCheckUtil;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.talvovex.BroadcastUtils;
import com.talvovex.SVProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class SessionLoginFragment extends Fragment {

    public static final String TAG = SessionLoginFragment.class.getSimpleName();

    /**
     * Argument key for an int flag: 0 means the close button is shown, and any other value hides
     * it.
     */
    public static final String IS_CLOSE_ENABLED = "isCloseEnabled";
    /**
     * These three are created together in initNewFacebookCallbacks during onCreate, and
     * onActivityResult relies on callbackManager already existing.
     */
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;

    /**
     * Dismisses the progress view once the user update has finished or failed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The registered filter also lets campaign update and login close actions reach this
            // receiver, but they fall through here without effect.
            if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_USEr") ||
                    intent.getAction().equals("com.lorvator.INTENT_UPDATE_USER_FAIL")) {
                // dismiss wait view
                SVProgressHUD.dismiss(getActivity());
            }
        }
    };
    /**
     * Rebuilt from the environment's Facebook scopes on each onCreateView, before the login button
     * reads it.
     */
    private List<String> scopesAndPrivileges;

    public SessionLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so the callback manager and trackers are
        // made once per fragment instance and not again each time the view is recreated.
        initNewFacebookCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs outside the try block, so anything it throws propagates to the caller instead of
        // being reported to BugSense.
        CoppaCheckUtil.checkCoppaThrowIfTrue(TAG);
        initPrivilegesList();

        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // facebook login stuff
        LoginButton loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        loginButton.setReadPermissions(scopesAndPrivileges);

        // Binding the button to this fragment routes the login activity's result to this
        // fragment's onActivityResult, which forwards it to callbackManager.
        loginButton.setFragment(this);
        rootView.setBackgroundColor(themeManager.getColor(ThemeManager.LoginThemeKeys.LOGIN_BACKGROUND_COLOR));

        // Any exception from here through the receiver registration is sent to BugSense, and the
        // view is still returned with the remaining steps skipped, the receiver registration among
        // them.
        try {
            // Decodes the inverted flag written by newInstance, where true is stored as 0, so
            // reading 0 gives true. Without arguments, getArguments() returns null and the
            // resulting exception skips the rest of this block.
            boolean isCloseEnabled = (getArguments().getInt(IS_CLOSE_ENABLED) == 0);

            // The empty default leaves the title view with its layout text unless the theme
            // supplies a title.
            String loginTitle = themeManager.getString(ThemeManager.LoginThemeKeys.LOGIN_TITLE.key, "");
            if (!TextUtils.isEmpty(loginTitle)) {
                TextView txvLoginTitle = (TextView) rootView.findViewById(R.id.txvLoginTitle);
                txvLoginTitle.setTextColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.NAME_COLOR));
                txvLoginTitle.setText(loginTitle);
            }

            //set images according to theme
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getActivity().getTheme();
            theme.resolveAttribute(R.attr.bundleimage, typedValue, true);
            int backgroundImage = typedValue.data;

            final ImageView imageViewBackground = (ImageView) rootView.findViewById(R.id.imageViewBackground);
            final TextView btnSignIn = (TextView) rootView.findViewById(R.id.btnSignIn);
            btnSignIn.setVisibility(View.GONE);
            if (imageViewBackground != null) {
                imageViewBackground.setImageResource(backgroundImage);
                // In portrait, the themed image just set is replaced by the fixed bundleimage
                // drawable.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    imageViewBackground.setImageResource(R.drawable.bundleimage);
                    if (btnSignIn.getVisibility() == View.VISIBLE)
                    {
                        // blur the background area behind the sign in button once it is laid out
                        ViewTreeObserver vto = imageViewBackground.getViewTreeObserver();
                        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                imageViewBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                                imageViewBackground.setDrawingCacheEnabled(true);
                                Bitmap bitmap = imageViewBackground.getDrawingCache();
                                Bitmap overlay = Bitmap.createBitmap(btnSignIn.getMeasuredWidth(), btnSignIn.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(overlay);
                                canvas.translate(-btnSignIn.getLeft(), -btnSignIn.getTop());
                                canvas.drawBitmap(bitmap, 0, 0, null);
                                overlay = CommonUtilities.fastBlur(overlay, 10);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    btnSignIn.setBackground(new BitmapDrawable(getResources(), overlay));
                                } else {
                                    btnSignIn.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
                                }
                                return true;
                            }
                        });
                    }
                }

            }

            btnSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(rootView,R.string.sign_in_btn_snack_bar_text, Snackbar.LENGTH_SHORT)
                            .setAction("close", new View.OnClickListener(){
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                }
            });
            // force the login text color
            TextView textLoginTerms = (TextView) rootView.findViewById(R.id.textLoginTerms);
            // The terms text, info text and close button all use the theme's loginTextColor, so
            // they stay readable against the themed login background.
            textLoginTerms.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("loginTextColor").intValue());

            TextView textInfo = (TextView) rootView.findViewById(R.id.textInfo);
            textInfo.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("loginTextColor").intValue());

            // close button on login fragment
            Button closeBtn = (Button) rootView.findViewById(R.id.buttonClose);
            closeBtn.setVisibility(isCloseEnabled ? View.VISIBLE : View.GONE);
            closeBtn.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("loginTextColor").intValue());
            closeBtn.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("loginBackgroundColor"));
            Drawable crossIcon = getResources().getDrawable(R.drawable.cross);

            // MULTIPLY tints the cross icon with the same text color so that it matches the button
            // label.
            crossIcon.setColorFilter(LorvatorApplication.getInstance().getThemeManager().getColor("loginTextColor").intValue(), PorterDuff.Mode.MULTIPLY);
            closeBtn.setCompoundDrawablesWithIntrinsicBounds(crossIcon, null, null, null);
            // Adds 5 dp of spacing between the icon and the label, converted to pixels for the
            // screen density.
            closeBtn.setCompoundDrawablePadding(LorvatorApplication.getInstance().dpToPx(5));
            closeBtn.setOnClickListener(view -> {
                Log.v(TAG, TAG + " jj login click close");
                // The close is only broadcast here, so dismissing the login screen is left to
                // whoever listens for this action.
                BroadcastUtils.send("com.lorvator.INTENT_LOGIN_USER_CLOSE");
            });
            // listen for local broadcasts about the user and campaign updates
            IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_CAMPAIGN");
            intentFilter.addAction("com.lorvator.INTENT_UPDATE_USEr");
            intentFilter.addAction("com.lorvator.INTENT_LOGIN_USER_CLOSE");
            intentFilter.addAction("com.lorvator.INTENT_UPDATE_USER_FAIL");
            // Registered on the activity's LocalBroadcastManager and removed again in onDestroy.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        } catch (Exception e) {
            BugSenseHandler.sendException(e);
        }
        return rootView;
    }

    private void initNewFacebookCallbacks() {
        // callbackManager receives the results forwarded from onActivityResult and dispatches them
        // to the LoginManager callback registered below.
        callbackManager = CallbackManager.Factory.create();

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {

                // fetch the profile once a new access token is available
                if (currentAccessToken != null) {
                    // The fetched profile arrives through profileTracker, which then updates the
                    // user. A null token fetches nothing here.
                    Profile.fetchProfileForCurrentAccessToken();
                }
            }
        };


        profileTracker = new ProfileTracker() {



            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                // A null current profile resets the user instead of updating it.
                if (currentProfile != null) {
                    Log.v(TAG, TAG + " jj onCurrentProfileChanged if oldProfile " + oldProfile + " currentProfile " + (currentProfile != null ? currentProfile.getName() : null));
                    // update our facebook user
                    LorvatorApplication.getInstance().getUserManager().updateFacebookUser(currentProfile);
                } else {
                    // reset user
                    LorvatorApplication.getInstance().getUserManager().resetUser();
                }
            }
        };

        // Success and cancel are only logged, because user updates flow through the trackers.
        // Errors show a toast only while the fragment is still valid.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.v(TAG, TAG + " jj registerCallback onSuccess " + loginResult.getRecentlyGrantedPermissions());

                    }

                    @Override
                    public void onCancel() {
                        Log.v(TAG, TAG + " jj registerCallback onCancel ");

                    }


                    @Override
                    public void onError(FacebookException exception) {
                        Log.v(TAG, TAG + " jj registerCallback onError " + exception.toString());
                        // Skips the toast once the fragment is no longer valid, when its activity
                        // may not give a usable context.
                        if (LifeCycleUtils.isFragmentValid(SessionLoginFragment.this)) {
                            Toast.makeText(SessionLoginFragment.this.getActivity(), R.string.error_logging, Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    private void initPrivilegesList() {

        // A fresh list on each call keeps the scopes from being added twice when the view is
        // recreated.
        scopesAndPrivileges = new ArrayList<String>();

        Log.v(TAG, TAG + " jj login test scopes " + LorvatorApplication.getInstance().getEnv().getFacebookScopes());
        scopesAndPrivileges.addAll(LorvatorApplication.getInstance().getEnv().getFacebookScopes());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the LoginManager callback would never receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, TAG + " jj onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + (data != null ? data.getData() : null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the receiver registered in onCreateView so that broadcasts stop reaching this
        // destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        // dismiss wait view and stop the facebook trackers
        SVProgressHUD.dismiss(getActivity());
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    /**
     * Stores the flag inverted, so true becomes 0 and false becomes 1, matching the == 0 check in
     * onCreateView.
     */
    public static SessionLoginFragment newInstance(final boolean isCloseEnabled) {
        SessionLoginFragment fragment = new SessionLoginFragment();
        Bundle args = new Bundle();
        args.putInt(IS_CLOSE_ENABLED, isCloseEnabled ? 0 : 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes an already encoded int: 0 gives newInstance(true), which stores 0 again, while any
     * other value such as 1 or 2 gives newInstance(false), which stores 1.
     */
    public static SessionLoginFragment newInstance(final int isCloseEnabled) {
        return newInstance(isCloseEnabled == 0);
    }


}
