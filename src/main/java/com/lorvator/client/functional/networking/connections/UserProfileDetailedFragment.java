/*
 * Shows a detailed networking profile for one user and lets the viewer connect, ignore, un-ignore
 * or message them. The fragment's arguments bundle holds all of the input: the user id under
 * "_id", the avatar URL, the name, the per-field values and the connection status string. The
 * status string is parsed into currentStatus before any view is built. The two action buttons take
 * their text, enabled flag and icon from currentStatus, and their click handlers are looked up in
 * a map by that same text. A connect or ignore click sends a request through
 * RetrofitHelperInternal, and the returned status is written back to the arguments and to
 * currentStatus before the buttons and status label are rebuilt.
 */
package com.lorvator.client.functional.networking.connections;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.MainActivity;
import com.lorvator.client.PrimaryLayoutHelper;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectResponse;
import com.lorvator.service.model.UserProfileDefinition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talvovex.SVProgressHUD;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileDetailedFragment extends Fragment {

    private static final String TAG = UserProfileDetailedFragment.class.getSimpleName();
    /**
     * Argument key for the profiled user's id, which connectIgnoreUser parses as a long, so the
     * value must be a decimal number string.
     */
    private final String bundleFbUserIdKey = "_id";
    /**
     * These four strings are both the button labels and the keys of actionClickListeners, so a
     * label change must be made here to keep the lookup in initButtonsState working.
     */
    private final String connectStr = "connect";
    private final String ignoreStr = "ignore";
    private final String unIgnoreStr = "unignore";
    private final String messageStr = "message";
    private SimpleDraweeView userDrawee;
    private TextView statusLabel;
    private Button btnLeft;
    private Button btnRight;
    private String abFbUserId;
    /**
     * Maps a button label to its click handler, filled once per view creation by
     * generateActioListeners.
     */
    private Map<String, OnClickListener> actionClickListeners;
    /**
     * Set from the "connectionStatus" argument and replaced only by rewriteConnectionStatus after
     * a successful server response.
     */
    private ConnectionStates currentStatus = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: listeners and currentStatus must exist before initButtonsState
        // reads them, and customizeDetailedView assigns userDrawee before configureUserViews loads
        // the avatar into it.
        LorvatorApplication.trackBreadcrumb("UserProfileDetailedFragment:onCreateView() ");
        abFbUserId = getArguments().getString(bundleFbUserIdKey);
        generateActioListeners();
        initConnectionStatus();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_networking_user_profile, container, false);

        initButtonsState(rootView);
        customizeDetailedView(rootView);
        configureLayoutWithHelper(rootView);
        configureUserViews(rootView);
        return rootView;
    }

    /**
     * Rebuilds both buttons from currentStatus and is called again after each server reply. For
     * example, IGNORED gives an enabled left "unignore" button and a disabled right "message"
     * button, while PENDING_ME gives "ignore" on the left and "connect" with the yes icon on the
     * right.
     */
    private void initButtonsState(View rootView) {
        btnLeft = (Button) rootView.findViewById(R.id.un_left_btn);
        btnRight = (Button) rootView.findViewById(R.id.un_right_btn);
        boolean leftBtnEnabled, rightBtnEnabled;
        String leftBtnText, rightBtnText;
        int leftBtnDrawableId, rightBtnDrawableId;

        switch (currentStatus) {
            case NONE:
                leftBtnEnabled = true;
                rightBtnEnabled = true;
                leftBtnText = ignoreStr;
                leftBtnDrawableId = R.drawable.un_ignore_raw;
                rightBtnText = connectStr;
                rightBtnDrawableId = R.drawable.un_plus_raw;
                break;
            case IGNORED:
                leftBtnEnabled = true;
                rightBtnEnabled = false;
                leftBtnText = unIgnoreStr;
                leftBtnDrawableId = R.drawable.un_unignore_raw;
                rightBtnText = messageStr;
                rightBtnDrawableId = R.drawable.un_message_raw;
                break;
            case PENDING_ME:
                leftBtnEnabled = true;
                rightBtnEnabled = true;
                leftBtnText = ignoreStr;
                leftBtnDrawableId = R.drawable.un_ignore_raw;
                rightBtnText = connectStr;
                rightBtnDrawableId = R.drawable.un_yes_raw;
                break;
            case PENDING_THEM:
                leftBtnEnabled = true;
                rightBtnEnabled = false;
                leftBtnText = ignoreStr;
                leftBtnDrawableId = R.drawable.un_ignore_raw;
                rightBtnText = messageStr;
                rightBtnDrawableId = R.drawable.un_message_raw;
                break;
            case BLOCKED:
                leftBtnEnabled = false;
                rightBtnEnabled = false;
                leftBtnText = ignoreStr;
                leftBtnDrawableId = R.drawable.un_ignore_raw;
                rightBtnText = connectStr;
                rightBtnDrawableId = R.drawable.un_plus_raw;
                break;
            case CONNECTED:
                leftBtnEnabled = true;
                rightBtnEnabled = true;
                leftBtnText = ignoreStr;
                leftBtnDrawableId = R.drawable.un_ignore_raw;
                rightBtnText = messageStr;
                rightBtnDrawableId = R.drawable.un_message_raw;
                break;
            default:
                throw new RuntimeException("impossible state");
        }

        btnLeft.setText(leftBtnText);
        btnRight.setText(rightBtnText);

        btnLeft.setEnabled(leftBtnEnabled);
        btnRight.setEnabled(rightBtnEnabled);

        // The handler is found by the text just set, so "unignore" resolves to the connect
        // listener. Disabled buttons still get a listener attached.
        btnLeft.setOnClickListener(actionClickListeners.get(btnLeft.getText().toString()));
        btnRight.setOnClickListener(actionClickListeners.get(btnRight.getText().toString()));

        Drawable leftImageDrawable = getResources().getDrawable(leftBtnDrawableId);
        Drawable rightImageDrawable = getResources().getDrawable(rightBtnDrawableId);
        // Button colors are applied first because the icon tint below is read back from each
        // customized button.
        ProfileDetailsThemeCustomizer.customizeButtonsColor(btnLeft, btnRight);
        if (leftImageDrawable != null) {
            CommonUtilities.fillDrawableWithColor(leftImageDrawable,
                    ProfileDetailsThemeCustomizer.getCustomizedButtonColor(btnLeft));
        }
        if (rightImageDrawable != null) {
            CommonUtilities.fillDrawableWithColor(rightImageDrawable,
                    ProfileDetailsThemeCustomizer.getCustomizedButtonColor(btnRight));
        }
        // Icons are placed on the left of each button at their intrinsic size, with no top, right
        // or bottom drawable.
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(leftImageDrawable, null, null, null);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(rightImageDrawable, null, null, null);


    }

    private void configureUserViews(View rootView) {

        //add image view
        Bundle args = getArguments();
        String avatarUrl = args.getString("avatar");
        // Logs every argument key at verbose level, which shows exactly which profile fields
        // arrived in the bundle.
        for (String s : args.keySet()) {
            Log.v(TAG, TAG + " configureUserViews jj key " + s);
        }
        userDrawee.setImageURI(Uri.parse(avatarUrl));

        // add name
        String fullNameStr = args
                .getString("First Name") + " " + args.getString("Last Name");
        TextView tvFullName = (TextView) rootView.findViewById(R.id.full_name_tv);
        tvFullName.setText(fullNameStr);
        ProfileDetailsThemeCustomizer.customizeTextValuColor(tvFullName);

        // add user fields
        List<UserProfileDefinition> sortedUSerFields = LorvatorApplication
            .getInstance().getActiveOuterCampaignPackage().getSortedUserProfileDefinitions();
        LinearLayout uesrFieldsLayout = (LinearLayout) rootView.findViewById(R.id.container_info_textViews);
        // The name fields are already shown in full_name_tv above, so they are skipped in the
        // generic field list.
        Set<String> fieldsToSkip = new LinkedHashSet<>();
        fieldsToSkip.add("First Name");
        fieldsToSkip.add("Last Name");

        generateUserFields(uesrFieldsLayout, sortedUSerFields, fieldsToSkip);
    }

    /**
     * Adds a centered label and value pair for each definition, in the order of the sorted list,
     * unless the name is in fieldsToSkip. Each value is read from the arguments using the
     * definition name as its key.
     */
    private void generateUserFields(LinearLayout uesrFieldsLayout, List<UserProfileDefinition> sortedUSerFields,
                                    Set<String> fieldsToSkip) {

        Bundle arguments = getArguments();
        for (UserProfileDefinition fieldDefinition : sortedUSerFields) {
            String fieldName = fieldDefinition.getName();
            if (!fieldsToSkip.contains(fieldName)) {
                TextView tvKey = new TextView(getActivity());
                tvKey.setText(fieldName);
                tvKey.setGravity(Gravity.CENTER);
                uesrFieldsLayout.addView(tvKey);
                ProfileDetailsThemeCustomizer.customizeTextKeyColor(tvKey);

                String fieldValue = arguments.getString(fieldName);
                TextView tvValue = new TextView(getActivity());
                tvValue.setText(fieldValue);
                tvValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvValue.setGravity(Gravity.CENTER);
                ProfileDetailsThemeCustomizer.customizeTextValuColor(tvValue);
                // Turns web addresses, email addresses, phone numbers and map addresses in the
                // value into clickable links.
                Linkify.addLinks(tvValue, Linkify.ALL);
                uesrFieldsLayout.addView(tvValue);
            }
        }


    }

    private void configureLayoutWithHelper(View rootView) {
        // Works on a copy so that adding the show-back flag does not change this fragment's own
        // arguments, which are later reread for the connection status.
        Bundle clonedBundle = (Bundle) getArguments().clone();
        clonedBundle.putBoolean("com.lorvator.PARAM_SHOWBACK", true);
        PrimaryLayoutHelper layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity) getActivity())
                .setEnableNavbar(true)
                .setThemeHeaderBackgroundColorKey(ThemeManager.UserProfileThemeKeys.USER_PROFILE_BACK_HEADER_KEYLINE_COLOR.getValue());
        layoutHelper.setArguments(clonedBundle);
        layoutHelper.configureNavbar();
    }

    private void customizeDetailedView(View rootView) {

        ProfileDetailsThemeCustomizer.customizeBackground(rootView);
        final View userList = rootView.findViewById(R.id.userList);
        ProfileDetailsThemeCustomizer.customizeUserListBackground(userList);

        // initial GUI labels
        userDrawee = (SimpleDraweeView) rootView.findViewById(R.id.user_image_iv);
        ProfileDetailsThemeCustomizer.customizeDraweeColor(userDrawee);
        initStatusLabel(rootView);
    }

    /**
     * Hides the label when there is no status or the status has an empty display name.
     * PENDING_THEM, PENDING_ME and IGNORED each pick their own icon, and every other state passes
     * 0 as the resource id.
     */
    private void initStatusLabel(View rootView) {
        statusLabel = (TextView) rootView.findViewById(R.id.un_profile_status_label);
        if (currentStatus == null || TextUtils.isEmpty(currentStatus.statusDisplayName)) {
            statusLabel.setVisibility(View.GONE);
        } else {
            statusLabel.setText(currentStatus.statusDisplayName);
            int drawableResourceId;
            switch (currentStatus) {
                case PENDING_THEM:
                    drawableResourceId = R.drawable.un_ignore;
                    break;
                case PENDING_ME:
                    drawableResourceId = R.drawable.un_yes;
                    break;
                case IGNORED:
                    drawableResourceId = R.drawable.un_plus;
                    break;
                default:
                    drawableResourceId = 0;
                    break;
            }
            ProfileDetailsThemeCustomizer.customizeStatusColorLabel(statusLabel, currentStatus.statusDisplayName, drawableResourceId);
            statusLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new map on each call. Connect and unignore share one listener that sends a connect
     * request; ignore sends the opposite request, and message opens the write-message screen for
     * this user.
     */
    private void generateActioListeners() {
        actionClickListeners = new HashMap<>();

        OnClickListener connectListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                connectIgnoreUser(true);
            }
        };

        OnClickListener ignoreListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                connectIgnoreUser(false);
            }
        };

        OnClickListener messageListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message handler checks that the fragment is still valid before it casts the
                // activity and switches screens.
                if (LifeCycleUtils.isFragmentValid(UserProfileDetailedFragment.this)) {
                    MainActivity ma = (MainActivity) getActivity();
                    ma.selectWriteMessageFragment(abFbUserId, "");
                }
            }
        };
        actionClickListeners.put(connectStr, connectListener);
        actionClickListeners.put(unIgnoreStr, connectListener);
        actionClickListeners.put(ignoreStr, ignoreListener);
        actionClickListeners.put(messageStr, messageListener);
    }


    /**
     * Sends a connect (true) or ignore (false) request for abFbUserId. The callback updates state
     * on success and offers a retry of the same operation on failure.
     */
    private void connectIgnoreUser(final boolean isConnectOperation) {
        Callback<NetworkingConnectResponse> userConnectIgnoreRequestListener = new Callback<NetworkingConnectResponse>() {
            @Override
            public void onResponse(Call<NetworkingConnectResponse> asyncRequestResponseCall, Response<NetworkingConnectResponse> response) {
                NetworkingConnectResponse userConnectIgnoreResponse = response.body();
                // Retrofit gives a null body for unsuccessful HTTP responses, so those replies
                // leave the status and buttons unchanged.
                if (userConnectIgnoreResponse != null) {
                    // The status is stored even when the fragment is no longer valid, because it
                    // only touches the arguments and fields; the views are rebuilt only while the
                    // fragment is valid.
                    rewriteConnectionStatus(userConnectIgnoreResponse.connectionStatus);
                    if (LifeCycleUtils.isFragmentValid(UserProfileDetailedFragment.this)) {
                        initButtonsState(getView());
                        initStatusLabel(getView());
                    }
                }
            }

            @Override
            public void onFailure(Call<NetworkingConnectResponse> asyncRequestResponseCall, Throwable ex) {
                Log.i(TAG, "onRequestFailure with exception " + ex.getMessage());
                if (LifeCycleUtils.isFragmentValid(UserProfileDetailedFragment.this)) {
                    SVProgressHUD.dismiss(getActivity());
                    // Buttons are rebuilt from the unchanged currentStatus, so they show the state
                    // from before the failed request.
                    initButtonsState(getView());
                    ActionClickListener snackClickListener = new ActionClickListener() {
                        @Override
                        public void onActionClicked(Snackbar snackbar) {
                            // The snackbar retry repeats the same connect or ignore operation with
                            // a new callback.
                            connectIgnoreUser(isConnectOperation);
                        }
                    };
                    CommonUtilities.showSnackBarBadInternetConnection(getActivity(), snackClickListener);
                }
            }
        };
        RetrofitHelperInternal.requestConnect(userConnectIgnoreRequestListener, Long.parseLong(abFbUserId), isConnectOperation);
    }


    private void initConnectionStatus() {
        // Any value that getFromConnectionStatus cannot map leaves currentStatus null, which
        // initStatusLabel treats as "no label".
        String connectionStatus = getArguments().getString("connectionStatus");
        currentStatus = ConnectionStates.getFromConnectionStatus(connectionStatus);
    }

    /**
     * Unrecognized statuses are only logged, so currentStatus and the arguments keep their
     * previous value.
     */
    private void rewriteConnectionStatus(String newStatus) {
        ConnectionStates newConnectionState = ConnectionStates.getFromConnectionStatus(newStatus);
        if (newConnectionState == null) {
            Log.w(TAG, " wrong status for value " + newStatus);
        } else {
            // The full status name goes back into the arguments, so a later initConnectionStatus
            // on view recreation starts from the server's latest state.
            getArguments().putString("connectionStatus", newConnectionState.statusFullName);
            currentStatus = newConnectionState;
        }
    }
}
