/*
 * Implements an access action that counts as done once an entitlement for its policy id is cached
 * in shared preferences, and otherwise shows a fragment where the user enters a coupon code.
 * perform checks isSuccess and either defers to the base class or shows ActionCouponFragment. The
 * fragment first asks the server for existing entitlements and keeps the code form hidden until
 * that answer arrives. A matching entitlement, or the server's reply to a submitted code, is
 * handed to the activity's ActionsRequestListener. saveResult writes the entitlement id under the
 * policy id, which is the entry isSuccess reads.
 */
package com.lorvator.client.functional.networking.actions;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.api.AccessActionsApi;
import com.lorvator.retrofit_2.rest.apiinterface.response.AccessActionsResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.CouponCodeActionResponse;
import com.lorvator.retrofit_2.rest.apiinterface.response.EntitlementsResponse;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talvovex.SVProgressHUD;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Action which allows to upgrade campaign via Coupon code.
 */
public class CouponCodeAction extends AccessAction {

	/**
	 * Given as an int and widened to long; it keys the cached entitlement and is sent with both
	 * server requests.
	 */
	public final long mPolicyId;

	public CouponCodeAction(int policyId) {
		this.mPolicyId = policyId;
	}

	/**
	 * Equality uses only the policy id, so two actions for the same policy are equal; hashCode is
	 * derived from the same value to stay consistent with it.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof CouponCodeAction) {
			CouponCodeAction action = (CouponCodeAction) o;
			if (action.mPolicyId == mPolicyId) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(mPolicyId).hashCode();
	}

	@Override
	public void perform(ActionsAccessActivity actionsAccessActivity) {

		boolean isSuccess = isSuccess();

		// A cached entitlement means the coupon step is already satisfied, so only the base
		// behaviour runs; otherwise the coupon form is shown.
		if (isSuccess) {
			super.perform(actionsAccessActivity);
		} else {
			internalCouponCodeImpl(actionsAccessActivity);
		}

	}

	@Override
	public boolean isSuccess() {
		// Opens the preferences file named by getCacheKey in private mode (0). A missing key
		// yields the default "", so any non-empty stored value counts as success.
		SharedPreferences sPrefs = LorvatorApplication.getInstance()
				.getSharedPreferences(getCacheKey(), 0);
		String entitlementPolicyStr = sPrefs.getString(Long.toString(mPolicyId), "");
		return entitlementPolicyStr.length() > 0;
	}

	@Override
	public Class getResponseClass() {
		return CouponCodeActionResponse.class;
	}

	@Override
	public void saveResult(ActionsAccessActivity actionsAccessActivity, AccessActionsResponse accessActionsResponse) {
		CouponCodeActionResponse couponResponse = (CouponCodeActionResponse) accessActionsResponse;
		SharedPreferences sPrefs = actionsAccessActivity.getSharedPreferences(
				getCacheKey(), 0);
		SharedPreferences.Editor prefsEditor = sPrefs.edit();
		// The key is the response's policyId string exactly as received; isSuccess only finds it
		// when it equals Long.toString of the action's id, e.g. "42" for policy 42.
		prefsEditor.putString(couponResponse.policyId,
				couponResponse.policyEntitlementId);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		prefsEditor.apply();

	}

	private void internalCouponCodeImpl(final ActionsAccessActivity actionsAccessActivity) {

		ActionCouponFragment couponFragment = ActionCouponFragment
				.newInstance(mPolicyId);

		// The activity owns the fragment transaction; this action only builds the fragment.
		actionsAccessActivity.showFragment(couponFragment);
	}

	/**
	 * Coupon Code fragment tied with {@link CouponCodeAction}
	 */
	public static class ActionCouponFragment extends Fragment {

		private final static String TAG = ActionCouponFragment.class
				.getSimpleName();

		private static final String ARG_POLICY_ID = "ARG_POLICY_ID";

		private long policyId;

		private EditText editText;
		private Button activateBtn;

		/**
		 * Use this factory method to create a new instance of this fragment
		 * using the provided parameters.
		 * 
		 * @return A new instance of fragment {@link ActionCouponFragment}.
		 */
		public static ActionCouponFragment newInstance(long policyId) {
			ActionCouponFragment fragment = new ActionCouponFragment();
			Bundle args = new Bundle();
			args.putLong(ARG_POLICY_ID, policyId);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Created in onCreateView; receives both an already existing entitlement and the reply to
		 * a submitted code.
		 */
		private ActionsAccessActivity.ActionsRequestListener<CouponCodeActionResponse> actionBaseRequestListener;

		@Override
		public View onCreateView(LayoutInflater inflater,
				@Nullable ViewGroup container,
				@Nullable Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.action_access_code,
					container, false);

			// The id must be read before the listener and views are set up. The form starts as
			// GONE until the entitlement check decides whether it is needed.
			policyId = getArguments().getLong(ARG_POLICY_ID);
			initBaseRequestListener();
			initCouponCodeView(view);
			showAccessCodeLayout(view, false);
			return view;
		}

		private void initBaseRequestListener() {
			ActionsAccessActivity activity = (ActionsAccessActivity) getActivity();
			// ActionsRequestListener is an inner class of the activity, so it is built through the
			// activity instance; the host must be an ActionsAccessActivity or the cast throws.
			actionBaseRequestListener = activity.new ActionsRequestListener< CouponCodeActionResponse>();
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Clears any progress HUD still showing before the entitlement check shows its own.
			SVProgressHUD.dismiss(getActivity());
			SimpleDraweeView iv = (SimpleDraweeView) getView().findViewById(
					R.id.coupon_background_image_drawee);
			ThemeManager.ImageInfo imageInfo = ThemeManager.ImageInfo
					.configureWithThemeKey(ThemeManager.AccessCodeThemeKeys.ACCESS_CODE_FORM_BACKGROUND_IMAGE
							.getValue());

			// The themed placeholder is shown while the background image loads, then fades in over
			// 300 ms.
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
					getResources()).setFadeDuration(300)
					.setPlaceholderImage(imageInfo.placeholderDrawable)
					.build();

			iv.setHierarchy(hierarchy);

			iv.setImageURI(Uri.parse(imageInfo.imageUrl));
			// Look for an already existing entitlement before showing the code form
			checkIntrosEntitlements();

		}

		/**
		 * Requests the user's entitlements. A match for this policy is passed on as if a coupon
		 * had been accepted; no match, no body or a failure reveals the code form. A failure also
		 * offers a snackbar whose action calls this method again.
		 */
		private void checkIntrosEntitlements() {

			retrofit2.Callback<EntitlementsResponse> requestListener = new retrofit2.Callback<EntitlementsResponse>() {

				public void onResponse(
						Call<EntitlementsResponse> call,
						retrofit2.Response<EntitlementsResponse> response) {
					EntitlementsResponse entitlementsResponse = response.body();
					// The reply can arrive after the fragment is detached; returning early avoids
					// touching its views or activity.
					if (!LifeCycleUtils.isFragmentValid(ActionCouponFragment.this)) {
						return;
					}
					if (entitlementsResponse != null) {
						Log.v(TAG,
								ActionCouponFragment.TAG
										+ " entitlementsResponse "
										+ entitlementsResponse.entitlements);

						// check if entitlement exist
						SVProgressHUD.dismiss(getActivity());
						EntitlementsResponse.Entitlement foundedEntitlement = checkAppropriateEntitlement(entitlementsResponse.entitlements);
						if (foundedEntitlement != null) {
							// Pass the found entitlement on as a coupon response

							CouponCodeActionResponse couponResponse = new CouponCodeActionResponse();
							couponResponse.policyId = foundedEntitlement.policyId;
							couponResponse.policyEntitlementId = foundedEntitlement.entitlementId;
							// No coupon request was made here, so there is no call to pass.
							actionBaseRequestListener.onResponse(null,
									couponResponse);
						} else {
							// show access code view here
							showAccessCodeLayout(getView(), true);
						}

					} else {
						SVProgressHUD.dismiss(getActivity());
						showAccessCodeLayout(getView(), true);
					}
				}

				public void onFailure(Call<EntitlementsResponse> call,
						Throwable t) {
					Log.v(TAG, ActionCouponFragment.TAG + " onRequestFailure "
							+ t.getMessage());
					if (LifeCycleUtils.isFragmentValid(ActionCouponFragment.this)) {
						SVProgressHUD.dismiss(getActivity());

						showAccessCodeLayout(getView(), true);

						ActionClickListener snackListener = new ActionClickListener() {

							@Override
							public void onActionClicked(Snackbar snackbar) {
								checkIntrosEntitlements();
							}
						};

						CommonUtilities.showSnackBarBadInternetConnection(
								getActivity(), snackListener);
					}
				};
			};

			RetrofitHelperInternal.requestCheckEntitlements(requestListener);

			// Shown after the request is queued; each callback path that finds the fragment valid
			// dismisses it.
			SVProgressHUD.showInView(getActivity(), "Check entitlements", true);
		}

	

		/**
		 * GONE rather than INVISIBLE, so the hidden form takes no space in the layout.
		 */
		private void showAccessCodeLayout(View rootView, boolean toShown) {

			ViewGroup couponMainLayout = (ViewGroup) rootView
					.findViewById(R.id.coupon_main_layout);

			couponMainLayout.setVisibility(toShown ? View.VISIBLE : View.GONE);

		}

		/**
		 * Returns the first entitlement whose policyId parses to this fragment's id, or null for a
		 * null list or no match. Ids that fail to parse are logged and skipped. Example with id 42
		 * and policyIds "x", "042", "42": "x" is skipped and "042" parses to 42, so the second
		 * entry is returned.
		 */
		private EntitlementsResponse.Entitlement checkAppropriateEntitlement(
				ArrayList<EntitlementsResponse.Entitlement> entitlements) {
			EntitlementsResponse.Entitlement result = null;
			if (entitlements != null) {
				for (int i = 0; i < entitlements.size(); i++) {
					EntitlementsResponse.Entitlement entitlement = entitlements.get(i);
					try {
						long receivedPolicyId = Long
								.parseLong(entitlement.policyId);
						if (receivedPolicyId == policyId) {
							result = entitlement;
							break;
						}
					} catch (RuntimeException e) {
						Log.w(TAG,
								"checkAppropriateEntittlement exception for "
										+ entitlement.policyId);
						continue;
					}
				}
			}
			return result;
		}

		/**
		 * Sends the code with the current user's token and the active campaign's token. The
		 * activate button is disabled until a callback re-enables it, which blocks repeated
		 * submits while a request is in flight.
		 */
		private void sendCode(final String couponCode,
				final ActionsAccessActivity actionsActivity) {

			String abFbUserToken = LorvatorApplication.getInstance()
					.getUserManager().getLorvatorUser().getUserToken();
			String abCampaignToken = LorvatorApplication.getInstance()
					.getActiveOuterCampaignPackage().getToken();

			AccessActionsApi api = RetrofitHelperInternal
					.retrofit().create(AccessActionsApi.class);

			Call<CouponCodeActionResponse> call = api.acceptCouponCode(
					abFbUserToken, abCampaignToken, policyId, couponCode);

			activateBtn.setEnabled(false);

			retrofit2.Callback<CouponCodeActionResponse> actionRequestListenerWrapper = new retrofit2.Callback<CouponCodeActionResponse>() {
				@Override
				public void onResponse(Call<CouponCodeActionResponse> call,
						retrofit2.Response<CouponCodeActionResponse> response) {

					// If the fragment is gone the reply is dropped and nothing is passed to the
					// listener.
					if (LifeCycleUtils.isFragmentValid(ActionCouponFragment.this)) {

						activateBtn.setEnabled(true);

						// Hide a soft keyboard
						CommonUtilities.hideKeyboard(editText);

						// Retrofit gives a null body for non-success HTTP replies; it is forwarded
						// unchanged.
						CouponCodeActionResponse accessCouponCodeResponse = response
								.body();
						actionBaseRequestListener.onResponse(call,
								accessCouponCodeResponse);
					}
				}

				@Override
				public void onFailure(Call<CouponCodeActionResponse> call,
						Throwable t) {
					if (LifeCycleUtils.isFragmentValid(ActionCouponFragment.this)) {
						activateBtn.setEnabled(true);
						// On a network failure the snackbar's action resends the same code to the
						// same activity.
						String couponErrorMessage = getActivity().getString(R.string.un_coupon_error_message);
						String tryString = getActivity().getString(R.string.try_string);

						ActionClickListener snackListener = new ActionClickListener() {

							@Override
							public void onActionClicked(Snackbar snackbar) {
								sendCode(couponCode, actionsActivity);
							}
						};

						CommonUtilities.showSnackBarWithAction(getActivity(),
								couponErrorMessage, snackListener, tryString);
					}
				}
			};

			call.enqueue(actionRequestListenerWrapper);

		}

		/**
		 * Wires the close button, code field and activate button, then colours the labels, top
		 * line and close icon from the theme.
		 */
		private void initCouponCodeView(View view) {

			ThemeManager themeManager = LorvatorApplication
					.getInstance().getThemeManager();

			ImageButton closeButton = (ImageButton) view
					.findViewById(R.id.un_coupon_close_btn);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActionsAccessActivity actionsActivity = (ActionsAccessActivity) getActivity();
					if (actionsActivity != null) {
						// Closing the form ends the activity with a failed result.
						actionsActivity.finishResultFailed();
					} else {
						Log.e(TAG,
								"initCouponCodeView onClick activity is null");
					}

				}
			});

			// initiate enter code edit text

			editText = (EditText) view.findViewById(R.id.text_access_code);

			// Each theme lookup supplies a fallback colour for when the theme defines none.
			int editTextColor = themeManager
					.getColor(
							ThemeManager.AccessCodeThemeKeys.ACCESS_CODE_FORM_TEXT_FIELD_ENTER_TEXT_COLOR,
							Color.BLACK);

			int editTextBgColor = themeManager
					.getColor(
							ThemeManager.AccessCodeThemeKeys.ACCESS_CODE_FORM_TEXT_FIELD_ENTER_BACKGROUND_COLOR,
							Color.WHITE);

			editText.setTextColor(editTextColor);
			editText.setBackgroundColor(editTextBgColor);

			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handledResult = false;
					// Only the keyboard's Send action submits; any other action returns false so
					// the default handling still runs.
					if (actionId == EditorInfo.IME_ACTION_SEND) {

						// Hide a soft keyboard
						CommonUtilities.hideKeyboard(editText);

						sendCode(v.getText().toString(),
								(ActionsAccessActivity) LifeCycleUtils
										.ensureActivity(v.getContext()));

						handledResult = true;
					}
					return handledResult;
				}
			});

			activateBtn = (Button) view
					.findViewById(R.id.activate_btn);
			activateBtn.setEnabled(true);

			customizeThemeButtonActivate(activateBtn);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final String str = editText.getText().toString();

					CommonUtilities.hideKeyboard(editText);

					sendCode(str,
							(ActionsAccessActivity) LifeCycleUtils
									.ensureActivity(v.getContext()));
				}
			};
			activateBtn.setOnClickListener(listener);

			// init bottom tip label

			TextView bottomTipLabel = (TextView) view
					.findViewById(R.id.un_coupon_tip_bottom_label);

			// Falls back to the text field's colour, so the labels match it when the theme has no
			// label colour.
			int tipLabelColor = themeManager
					.getColor(
							ThemeManager.AccessCodeThemeKeys.ACCESS_CODE_FORM_LABEL_ENTER_COLOR,
							editTextColor);

			bottomTipLabel.setTextColor(tipLabelColor);

			// top label

			TextView topLabelEnterCode = (TextView) view
					.findViewById(R.id.un_coupon_enter_code_label);

			String topLabelStr = themeManager
					.getString(
							ThemeManager.AccessCodeThemeKeys.ACCESS_CODE_FORM_LABEL_ENTER_TEXT
									.getValue(), "");

			// An empty theme string keeps the text set in the layout.
			if (!TextUtils.isEmpty(topLabelStr)) {

				topLabelEnterCode.setText(topLabelStr);

			}

			topLabelEnterCode.setTextColor(tipLabelColor);

			// top networking in action bar label

			TextView topNetworkingLabel = (TextView) view
					.findViewById(R.id.top_bar_label_networking);

			// The AND keeps RGB and masks the alpha byte with 0xbe; an opaque 0xff336699 becomes
			// 0xbe336699, about 75% opacity.
			topNetworkingLabel.setTextColor(tipLabelColor & 0xbeffffff);

			// top line init

			View topLine = view.findViewById(R.id.un_coupon_top_line_view);
			// Same masking with 0x95; an opaque colour drops to alpha 149, about 58%.
			topLine.setBackgroundColor(tipLabelColor & 0x95ffffff);

			// close button color theme

			closeButton.setColorFilter(tipLabelColor);

		}

		/**
		 * Builds the button background as a fill colour with a 5 px border, both from the theme
		 * with black as the fallback.
		 */
		private void customizeThemeButtonActivate(Button btnActivate) {
			ThemeManager themeManager = LorvatorApplication
					.getInstance().getThemeManager();

			int btnBcakgroundColor = themeManager
					.getColor(
							ThemeManager.AccessCodeThemeKeys.ACCESS_CODE_FORM_BUTTON_ENTER_BACKGROUND_COLOR,
							Color.BLACK);

			int borderColor = themeManager.getColor(
					ThemeManager.AccessCodeThemeKeys.ACCESS_CODE_BUTTON_BORDER_COLOR,
					Color.BLACK);

			int btnTextColor = themeManager.getColor(
					ThemeManager.AccessCodeThemeKeys.ACCESS_CODE_FORM_BUTTON_ENTER_COLOR,
					Color.BLACK);

			GradientDrawable gradientBtnDrawable = new GradientDrawable();

			gradientBtnDrawable.setColor(btnBcakgroundColor);
			gradientBtnDrawable.setStroke(5, borderColor);

			btnActivate.setTextColor(btnTextColor);
			btnActivate.setBackgroundDrawable(gradientBtnDrawable);
		}

	}

}
