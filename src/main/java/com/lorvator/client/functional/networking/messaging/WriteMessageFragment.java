/*
 * A screen for writing one message to the user whose id arrives in the fragment arguments, built
 * by newInstance. onCreateView builds the navigation bar helper and wires the send button, and
 * onActivityCreated then reads the arguments and applies the theme colours to the bar, so it
 * relies on layoutHelper already existing. When the user sends, the trimmed text is posted through
 * RetrofitHelperInternal and the input stays disabled until the callback answers. On success the
 * field is cleared and the page is popped. A response without a body goes to onFailure, which
 * re-enables the input and shows a snackbar whose action retries the send.
 */
package com.lorvator.client.functional.networking.messaging;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.LorvatorPrimaryView;
import com.lorvator.client.MainActivity;
import com.lorvator.client.PrimaryLayoutHelper;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.response.SendMessageResponse;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WriteMessageFragment extends Fragment implements LorvatorPrimaryView {
    /**
     * Used both as the log tag and as the prefix inside each log message.
     */
    public static final String TAG = WriteMessageFragment.class.getSimpleName();
    private EditText messageEditText;
    private String fbUserId;
    private String textFullMessageToMe;
    private Button buttonSend;
    private static final String NAVIGATION_BAR_CAPTION = "Send Message";
    private PrimaryLayoutHelper layoutHelper;

    public WriteMessageFragment() {

    }

    /**
     * The bundle keys must match the ones read back in onActivityCreated, which calls getString on
     * getArguments() and so needs this bundle to be set.
     */
    public static WriteMessageFragment newInstance(String abFbUserId, String textFullMessageToMe) {

        WriteMessageFragment fragment = new WriteMessageFragment();
        Bundle args = new Bundle();

        args.putString("com.lorvator.PARAM_AB_FB_USER_ID_BUNDLE", abFbUserId);
        args.putString("com.lorvator.PARAM_FULL_TEXT_BUNDLE", textFullMessageToMe);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Empty: this screen takes its data only from the bundle set by newInstance, so a refresh
     * changes nothing.
     */
    @Override
    public void configureWithRefresh(Bundle arguments) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_write_message, null);

        // The cast means this fragment can only be hosted by MainActivity; any other host throws
        // ClassCastException here.
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity)getActivity())
                                        .setEnableNavbar(true);

        layoutHelper.showsBackButton();

        Bundle primaryArgs = new Bundle();
        primaryArgs.putBoolean("com.lorvator.PARAM_SHOWBACK", true);
        layoutHelper.setArguments(primaryArgs);

        layoutHelper.getNavbarView().setTitleText(NAVIGATION_BAR_CAPTION);

        // Sets buttonSend and messageEditText, which sendMessage and both callbacks use later, so
        // it must run before any send can happen.
        configureWriteMessageArea(rootView);
        return rootView;
    }


    private void configureWriteMessageArea(View rootView) {
        WriteMessageThemeCustomizer.customizeMessageBackgroundColor(rootView);

        buttonSend = (Button) rootView.findViewById(R.id.buttonSend);
        WriteMessageThemeCustomizer.customizeSendButtonColor(buttonSend);
        // Both controls start enabled on a fresh view; sendMessage disables them while a request
        // is pending.
        buttonSend.setEnabled(true);

        messageEditText = (EditText) rootView.findViewById(R.id.editTextMesssage);
        View trayContainer = rootView.findViewById( R.id.bottom_tray_ll );
        WriteMessageThemeCustomizer.customizeTrayContainerBackground(trayContainer);
        WriteMessageThemeCustomizer.customizeEditTextColors(messageEditText);
        messageEditText.setEnabled(true);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

    }

    /**
     * Validates the field, then sends it with a callback that decides between the success path and
     * onFailure, and locks the input until that callback runs.
     */
    private void sendMessage(){
        // Text that is empty after trimming, including whitespace-only text, is rejected.
        if( TextUtils.isEmpty( messageEditText.getText().toString().trim() ) ){
            String msg = getResources().getString(R.string.enter_a_message);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else{
            Callback<SendMessageResponse> requestListener = new Callback<SendMessageResponse>() {

                @Override
                public void onResponse(Call<SendMessageResponse> call,
                                          Response<SendMessageResponse> response) {
                    Log.v(TAG, TAG + " jj onRequestSuccess sendMessageResponse " + response.body());

                    // Only a non-null body counts as success; a body-less response is handled in
                    // the else branch below.
                    if (response.body() != null) {
                        // The reply can come after the user has left the screen, so views and
                        // getActivity() are touched only while LifeCycleUtils reports the fragment
                        // as valid.
                        if (LifeCycleUtils.isFragmentValid(WriteMessageFragment.this)) {
                            messageEditText.setText("");
                            messageEditText.setEnabled(true);
                            buttonSend.setEnabled(true);
                            Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_SHORT).show();

                            MainActivity mainActivity = (MainActivity)getActivity();

                            // Leaves this page after a successful send, so the cleared field is
                            // not shown again.
                            mainActivity.popPrimaryFragmentPage();
                        }

                    } else {

                        // Reading errorBody().string() can throw IOException, and then only the
                        // stack trace is printed without reaching onFailure. For example, a 404
                        // with no error body yields the message "error 404".
                        try {
                            // A response without a body is treated as a failure, carrying the error body
                            onFailure(call, new RuntimeException("error " + (response.errorBody() != null
                                    ? response.errorBody().string() : String.valueOf(response.code()))));
                        } catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                    String msg = WriteMessageFragment.TAG
                            + " jj onRequestFailure send message " + t.getMessage();

                    Log.v(TAG, msg);

                    if (LifeCycleUtils.isFragmentValid(WriteMessageFragment.this)) {
                        messageEditText.setEnabled(true);
                        buttonSend.setEnabled(true);

                        // The retry calls sendMessage again, which re-reads the current field text
                        // rather than reusing the text that failed.
                        ActionClickListener listener = new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {

                                sendMessage();
                            }
                        };

                        // Shown for every failure, including server error responses routed here
                        // from onResponse.
                        CommonUtilities.showSnackBarBadInternetConnection(getActivity(), listener);
                    }
                }
            };
            // The text is trimmed again, so the sent text has no outer whitespace: "  hi \n" is
            // sent as "hi".
            RetrofitHelperInternal.requestSendMessage(requestListener,
                    fbUserId, messageEditText.getText().toString().trim());

            // Hides the keyboard once the request is queued.
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            // Disabling both controls prevents a second send of the same text while the first
            // request is pending; only the callbacks enable them again.
            messageEditText.setEnabled(false);
            buttonSend.setEnabled(false);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() is non-null only when the fragment was made through newInstance or given
        // arguments some other way; a bare constructor call would throw here.
        fbUserId = getArguments().getString("com.lorvator.PARAM_AB_FB_USER_ID_BUNDLE");
        textFullMessageToMe = getArguments().getString("com.lorvator.PARAM_FULL_TEXT_BUNDLE");

        // This lookup passes no fallback colour, unlike customizeNavBarBackground below, which
        // reads the same key but applies it only when it is non-zero.
        layoutHelper.getNavbarView().setBackButtonBackgroundColor(
                LorvatorApplication.getInstance().getThemeManager().getColor(
                        ThemeManager.SendMessageThemeKeys.USER_NETWORK_MESSAGE_HEADER_BACKGROUND_COLOR
                )
        );

        layoutHelper.configureNavbar();

        // Runs after configureNavbar, so a themed bar background is applied last and is not
        // overwritten by that configuration.
        WriteMessageThemeCustomizer.customizeNavBarBackground(layoutHelper.getNavbarView());

    }
}
