/*
 * Shows a profile form as one step of an access-action sequence, and lets that step be skipped
 * once it has been completed. ProfileFormAction.perform checks a SharedPreferences flag. If the
 * flag is absent, it hands ActionProfileFormFragment to the hosting ActionsAccessActivity. The
 * fragment builds one label and one EditText per user-profile definition of the active campaign
 * package, then fetches the user's current profile to fill them in. Only after that fetch succeeds
 * does the update button get its click listener. A successful update writes the flag and asks the
 * activity to run the next action.
 */
package com.lorvator.client.functional.networking.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.response.AccessActionsResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectionsResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.ProfileFormActionResponse;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.UserProfileDefinition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFormAction extends AccessAction {

    /**
     * Reports whether the form was already completed: true when the preferences file named by
     * getCacheKey() holds a key equal to this class's simple name. Only the key's presence is
     * checked, not its stored value.
     */
    @Override
    public boolean isSuccess() {
        LorvatorApplication lorvatorApp = LorvatorApplication.getInstance();
        SharedPreferences sPrefs = lorvatorApp.getSharedPreferences(getCacheKey(),
                Context.MODE_PRIVATE);
        boolean result = sPrefs.contains(ProfileFormAction.class.getSimpleName());
        return result;
    }

    @Override
    public Class getResponseClass() {
        return ProfileFormActionResponse.class;
   }

    /**
     * Writes a true boolean under the class's simple name into a preferences file with that same
     * name; writeToPRefsUserProfile writes the identical entry.
     */
    @Override
    public void saveResult(ActionsAccessActivity actionsAccessActivity, AccessActionsResponse accessActionsResponse) {
            //mark that action was performed
        LorvatorApplication lorvatorApp = LorvatorApplication.getInstance();
        SharedPreferences sPrefs = lorvatorApp.getSharedPreferences(ProfileFormAction.class
                .getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putBoolean(ProfileFormAction.class.getSimpleName(),true);
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }

    /**
     * Equality depends only on the runtime class: any two ProfileFormAction instances are equal,
     * while a subclass instance is not, because getClass() is compared exactly.
     */
    @Override
    public boolean equals(Object other) {
        Class outerClassTmp = other.getClass();
        boolean returnValue = outerClassTmp.equals(ProfileFormAction.class);
        return returnValue;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, derived from the class name, which keeps hashCode
        // consistent with the class-only equals above.
        int returnValue = ProfileFormAction.class.getName().hashCode();
        return returnValue;
    }

    @Override
    public void perform(ActionsAccessActivity actionsAccessActivity) {
        // When the flag already exists, the base class's perform runs instead of showing the form.
        if(isSuccess()) {
            super.perform(actionsAccessActivity);
        } else {
            internalProfileFormImpl(actionsAccessActivity);
        }
    }

    private void internalProfileFormImpl(ActionsAccessActivity actionsAccessActivity) {
        actionsAccessActivity.showFragment(new ActionProfileFormFragment());
    }

    /**
     * Fragment that renders the dynamic profile form, loads current values from the server and
     * submits edits.
     */
    public static class ActionProfileFormFragment extends Fragment {
        private final String TAG = ActionProfileFormFragment.class.getSimpleName();

        private ThemeManager themeManager;
        private SimpleDraweeView fbDraweeView;


        /**
         * Holds every value EditText in insertion order, which is the sorted definition order. Its
         * tags supply the field ids sent by updateProfile.
         */
        private LinkedHashSet<EditText> textEditsProfile = new LinkedHashSet<EditText>();
        private int profileFormBackgroundColor;
        /**
         * Maps the decimal string of each definition id to its EditText, so server field values
         * can be routed by id.
         */
        private Map<String, EditText> editTextViewMap;

        private final int editLayoutId = R.layout.action_profile_form;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {

            //Inflate the layout for this fragment
            LorvatorApplication app = LorvatorApplication.getInstance();
            // themeManager must be set before customizeThemeRootView and initEditTextLayout, since
            // both read colors from it.
            themeManager = app.getThemeManager();
            View view = inflater.inflate(editLayoutId, container, false);
            // This runs before initEditTextLayout because it stores profileFormBackgroundColor,
            // which configureAvatarDrawee passes to makeRoundImage.
            customizeThemeRootView(view);
            updateButton = (Button) view.findViewById(R.id.update_profile_button);
            initEditTextLayout(view);
            return view;
        }

        /**
         * Inserts views at the top of the profile container, shifting any children the layout
         * already holds. The caption goes at index 0, the avatar at 1, then a label/value pair per
         * definition. For example, with three definitions the pairs land at 2–3, 4–5 and 6–7.
         */
        private void initEditTextLayout(View rootView) {
            LorvatorApplication app = LorvatorApplication.getInstance();
            List<UserProfileDefinition> fieldDefinitions;
            CampaignPackage cPckg = app.getActiveOuterCampaignPackage();
            // User profiles are reset before the sorted definitions are read, and the map is sized
            // to the number of definitions.
            cPckg.resetUserProfiles();
            fieldDefinitions = cPckg.getSortedUserProfileDefinitions();
            editTextViewMap = new LinkedHashMap<>(fieldDefinitions.size());
            LinearLayout containerProfileInfo = (LinearLayout)rootView.findViewById(R
                    .id.profileInfoContainerContainer);
            int currentIndex = 0;
            Context context = rootView.getContext();

            TextView tvMainCaption = new TextView(context);
            tvMainCaption.setText(R.string.confirm_profile);
            tvMainCaption.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            containerProfileInfo.addView(tvMainCaption, currentIndex);
            currentIndex++;
            fbDraweeView = configureAvatarDrawee(context,containerProfileInfo,currentIndex);
            currentIndex++;
            for(UserProfileDefinition userProfileDefinition : fieldDefinitions) {
                addTextEditFieldValue(userProfileDefinition, containerProfileInfo, currentIndex);
                // Each definition adds two children, so the index advances by 2. The callee's own
                // increments only change its local copy.
                currentIndex += 2;
            }

        }

        /**
         * Adds a label and an EditText for one definition at currentIndex and currentIndex+1. Both
         * carry the definition id as their tag, and the label text is the definition name.
         */
        private void addTextEditFieldValue(UserProfileDefinition sortedFieldDefinitions,
                                           LinearLayout containerProfileInfo, int currentIndex) {

            TextView tvNameField = new TextView(containerProfileInfo.getContext());
            tvNameField.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            tvNameField.setText(sortedFieldDefinitions.getName());
            tvNameField.setTag(sortedFieldDefinitions.getId());
            containerProfileInfo.addView(tvNameField, currentIndex);
            currentIndex++;
            EditText tvValueField = new EditText(containerProfileInfo.getContext());
            tvValueField.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            // The tag holds the id as a number. Its toString() later yields the same decimal
            // string used as the editTextViewMap key.
            tvValueField.setTag(sortedFieldDefinitions.getId());

            containerProfileInfo.addView(tvValueField, currentIndex);
            currentIndex++;


            textEditsProfile.add(tvValueField);
            editTextViewMap.put(Long.toString(sortedFieldDefinitions.getId()), tvValueField);

            // Field colors fall back to black text on a white background, and the label color
            // falls back to white, when the theme defines none.
            int formEditTextColor = themeManager.getColor(ThemeManager
                    .ProfileEditFormThemeKeys.PROFILE_FORM_TEXT_FIELD_COLOR, Color.BLACK);
            int formEditTextBackgroundColor = themeManager.getColor(ThemeManager
                    .ProfileEditFormThemeKeys.PROFILE_FORM_TEXT_FIELD_BACKGROUND_COLOR, Color.WHITE);
            tvValueField.setTextColor(formEditTextColor);
            tvValueField.setBackgroundColor(formEditTextBackgroundColor);


            int profileFormLabelColor = themeManager.getColor(ThemeManager
                    .ProfileEditFormThemeKeys.PROFILE_FORM_LABEL_COLOR, Color.WHITE);
            tvNameField.setTextColor(profileFormLabelColor);
        }


        /**
         * Creates the round avatar view sized by R.dimen.drwawee_view_dimen. Its border color
         * comes from the networking theme and its fill from the form background.
         */
        private SimpleDraweeView configureAvatarDrawee(Context context, LinearLayout containerProfileInfo, int currentIndex) {
            SimpleDraweeView draweeAvatar = new SimpleDraweeView(context);

            Resources resources = context.getResources();
            int px = resources.getDimensionPixelSize(R.dimen.drwawee_view_dimen);
            draweeAvatar.setMinimumWidth(px);
            draweeAvatar.setMaxHeight(px);

            int rawBorderAvatarColor = LorvatorApplication.getInstance().getThemeManager().getColor
                    (ThemeManager
                            .UserNetworkingThemeKeys.USER_NETWORK_PROFILE_AVATAR_BORDER_COLOR,
                            Color.WHITE);
            CommonUtilities.makeRoundImage(draweeAvatar, profileFormBackgroundColor,
                    rawBorderAvatarColor);
            int pxDimension = context.getResources().getDimensionPixelSize
                    (R.dimen.drwawee_view_dimen);

            // addView must come first: only after it does the view get LinearLayout.LayoutParams
            // from the container, which the cast below relies on.
            containerProfileInfo.addView(draweeAvatar, currentIndex);
            LinearLayout.LayoutParams draweeParams = (LinearLayout.LayoutParams) draweeAvatar.getLayoutParams();
            // Width and height are forced to the same pixel size, making the avatar square.
            draweeParams.width = pxDimension;
            draweeParams.height = pxDimension;
            draweeAvatar.setLayoutParams(draweeParams);

            return draweeAvatar;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            // The profile is requested here, after onCreateView has built fbDraweeView and
            // editTextViewMap, which the response handler writes into.
            super.onActivityCreated(savedInstanceState);
            retrieveMyUserInfo();
        }

        private void customizeThemeRootView(View view) {
            // The root background defaults to R.color.light_blue. The resolved value is kept in
            // profileFormBackgroundColor for the avatar.
            int defaultRootViewBgColor = view.getResources().getColor(R.color.light_blue);
            profileFormBackgroundColor = themeManager.getColor(ThemeManager
                    .ProfileEditFormThemeKeys.PROFILE_FORM_BACKGROUND_COLOR,
                    defaultRootViewBgColor);
            view.setBackgroundColor(profileFormBackgroundColor);

            Button updateButton = (Button)view.findViewById(R.id.update_profile_button);
            int btnUpdateBgColor = themeManager.getColor(ThemeManager.ProfileEditFormThemeKeys.PROFILE_FORM_BUTTON_BACKGROUND_COLOR,
                    Color.WHITE);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(btnUpdateBgColor);
            int btnUpdateBorderColor = themeManager.getColor(ThemeManager
                    .ProfileEditFormThemeKeys.PROFILE_FORM_BUTTON_BORDER, Color.WHITE);
            gradientDrawable.setStroke(5, btnUpdateBorderColor);
            // The button gets a flat background color and a text color from the theme, falling
            // back to white and black.
            updateButton.setBackgroundColor(btnUpdateBgColor);
            int profileFormButtonColor = themeManager.getColor(ThemeManager
                            .ProfileEditFormThemeKeys.PROFILE_FORM_BUTTON_COLOR,
                    Color.BLACK);
            updateButton.setTextColor(profileFormButtonColor);

        }

        /**
         * Assigned in onCreateView. It has no click listener until updateProfileLayoutWithResponse
         * runs.
         */
        private Button updateButton;

        /**
         * Requests the signed-in user's profile. On success it fills the form; on failure it
         * offers a snackbar whose action repeats this same request.
         */
        private void retrieveMyUserInfo() {
            Callback<NetworkingConnectionsResponse.User> responseListener = new Callback<NetworkingConnectionsResponse.User>() {
                @Override
                public void onResponse(Call<NetworkingConnectionsResponse.User> call, Response<NetworkingConnectionsResponse.User> response) {
                    // A null body counts as failure: the error body text is wrapped in a
                    // RuntimeException and passed to onFailure. If reading that text throws an
                    // IOException, the IOException is passed instead.
                    if (response.body() != null) {
                        // Views are touched only while LifeCycleUtils.isFragmentValid reports this
                        // fragment as valid.
                        if (LifeCycleUtils.isFragmentValid(ActionProfileFormFragment.this) == true) {
                            updateProfileLayoutWithResponse(response.body());
                        }
                    } else {
                        try {
                            onFailure(call, new RuntimeException("error " + (response.errorBody() != null ? response.errorBody().string() : null)));
                        } catch (IOException e) {
                            e.printStackTrace();
                            onFailure(call, e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<NetworkingConnectionsResponse.User> call, Throwable t) {
                    Log.v(TAG, TAG + " jj onRequestFailure. " + t);
                    // The retry snackbar is shown only while the fragment is still valid.
                    // Otherwise the failure is just logged.
                    if (LifeCycleUtils.isFragmentValid(ActionProfileFormFragment.this) == true) {
                        ActionClickListener snackClickListener = new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                retrieveMyUserInfo();
                            }
                        };
                        CommonUtilities.showSnackBarBadInternetConnection(getActivity(), snackClickListener);
                    }
                }
            };
            RetrofitHelperInternal.requestGetProfile(responseListener);
        }

        /**
         * Loads the avatar from body.avatar and copies each returned field value into the EditText
         * whose key matches its id. Definitions missing from the response keep empty fields.
         */
        private void updateProfileLayoutWithResponse(NetworkingConnectionsResponse.User body) {
            String avatarUrl = body.avatar;
            fbDraweeView.setImageURI(Uri.parse(avatarUrl));
            Map<String, String> idFieldValueMap = new LinkedHashMap<>();
            List<NetworkingConnectionsResponse.ProfileFieldResponse> fieldValues = body.userProfileFields;
            for(NetworkingConnectionsResponse.ProfileFieldResponse fieldValue : fieldValues) {
                EditText targetEditText = editTextViewMap.get(fieldValue.id);
                // Ids with no matching definition are logged and skipped, so extra server fields
                // do not stop the loop.
                if (targetEditText == null) {
                    Log.i(TAG, " updateProfileLayoutWithResponse targetEditText is null for id " + fieldValue.id + " and value " + fieldValue.fieldValue);
                    continue;
                }
                targetEditText.setText(fieldValue.fieldValue);

            }
            // The listener is attached only here, so the form cannot be submitted before current
            // values have loaded.
            updateButton.setOnClickListener(updateBtnClickListener);
        }

        private View.OnClickListener updateBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionsAccessActivity actionsActivity = (ActionsAccessActivity) getActivity();
                // A detached fragment has no activity, so the click is logged and ignored.
                if (actionsActivity == null) {
                    Log.e(TAG, TAG + " jj initProfileForm onClick activity is null");
                    return;
                }
                // Nothing is sent when no definitions produced EditTexts.
                if(textEditsProfile.isEmpty() ==false) {
                    updateProfile();
                }
            }
        };

        /**
         * Sends every field as a map from id string to current text, ordered like the form.
         */
        private void updateProfile() {
            Map<String, String> idFieldValueMap = new LinkedHashMap<>();
            for (EditText editText : textEditsProfile) {
                idFieldValueMap.put(editText.getTag().toString(),editText.getText().toString());
            }

            Callback<NetworkingConnectResponse> requestListener = new Callback<NetworkingConnectResponse>() {
                @Override
                public void onResponse(Call<NetworkingConnectResponse> call, Response<NetworkingConnectResponse> response) {
                    Log.v(TAG, " updating profile succeed");
                    writeToPRefsUserProfile();
                    ActionsAccessActivity actionsActivity = (ActionsAccessActivity)getActivity();
                    // The activity may be gone by the time the reply arrives, so the call to
                    // runNextAction is skipped when it is null.
                    if(actionsActivity != null) {
                        actionsActivity.runNextAction();
                    }
                }

                @Override
                public void onFailure(Call<NetworkingConnectResponse> call, Throwable t) {
                    Log.w(TAG, " updating profile failed");
                    if (LifeCycleUtils.isFragmentValid(ActionProfileFormFragment.this) == true) {
                        ActionClickListener actionClickListener = new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                // Retry rebuilds the map from the EditTexts, so it picks up any
                                // edits made after the failure.
                                updateProfile();
                            }
                        };
                        CommonUtilities.showSnackBarBadInternetConnection(getActivity(), actionClickListener);
                    }
                }
            };
            RetrofitHelperInternal.requestUpdateProfile(requestListener, idFieldValueMap);
        }


        /**
         * Writes the same preferences file, key and value as saveResult, marking this form as
         * completed.
         */
        private void writeToPRefsUserProfile() {
            LorvatorApplication lorvatorApp = LorvatorApplication.getInstance();
            SharedPreferences sPrefs = lorvatorApp.getSharedPreferences(ProfileFormAction.class.getSimpleName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sPrefs.edit();
            editor.putBoolean(ProfileFormAction.class.getSimpleName(),true);
            editor.commit();
        }
    }
}
