/*
 * Shows one stream message in detail and lets the user write a reply to its sender. onCreateView
 * sets up the navigation bar, copies the fragment arguments into fields, then fills and themes the
 * views from those fields. The message picture is scaled to the screen width using the size parsed
 * from the arguments. A tap on the picture or on the link button goes through gotoLink, which
 * either starts an activity for the URI or sends a local broadcast for an in-app browser. Sending
 * disables the input until the Retrofit callback enables it again; success pops the page, and
 * failure offers a retry through a snackbar.
 */
package com.lorvator.client.functional.networking.messaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.AppLinksUriAnalyzer;
import com.lorvator.client.MainActivity;
import com.lorvator.client.PrimaryLayoutHelper;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.articletext.UrlBoldSpan;
import com.lorvator.client.facebook.LocalFacebookEventLoggerHelper;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.response.SendMessageResponse;
import com.lorvator.service.model.StreamMessageDao;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageDetailedFragment extends Fragment {

    private static final String TAG = MessageDetailedFragment.class.getSimpleName();

    @SuppressWarnings("UnusedDeclaration")
    private final String bundleFbUserIdKey = "_id";

    /**
     * Source picture height, parsed from the arguments; it stays 0 when parsing fails.
     */
    private int pictureHeight;

    /**
     * Source picture width; countWidthHeightDraweeParams divides it by the screen width to get the
     * scale factor.
     */
    private int pictureWidth;
    /**
     * Bound in configureDetailedMessageView, then enabled and disabled by sendMessage and its
     * callbacks.
     */
    private EditText messageEditText;

    private Button buttonSend;
    /**
     * Id of the message sender, used as the recipient in requestSendMessage.
     */
    private String abFbUserId;

    private String userFullName;

    private String avatarUrl;

    /**
     * Raw time string from the arguments, shown through CommonUtilities.configureTimePretty.
     */
    private String timeSpent;

    private String fullMessageText;

    private String pictureUrl;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initFieldsFromArgs must run before configureDetailedMessageView, because the latter
        // reads the fields it sets.
        View rootView = inflater.inflate(R.layout.fragment_message_detail, container, false);
        configureNavigationBar(rootView);
        initFieldsFromArgs();
        configureDetailedMessageView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalFacebookEventLoggerHelper.logEvent(getActivity(),
                "fb_mobile_content_view");
    }

    /**
     * Reads each value under its StreamMessageDao column name, so the caller must put the
     * arguments under the same keys; getArguments must not be null.
     */
    private void initFieldsFromArgs() {

        Bundle bundle = getArguments();
        avatarUrl = bundle.getString(StreamMessageDao.Properties.AvatarUrl.columnName);
        userFullName  = bundle.getString(StreamMessageDao.Properties.Name.columnName);
        abFbUserId  = bundle.getString(StreamMessageDao.Properties.AbFbUserId.columnName);
        timeSpent  = bundle.getString(StreamMessageDao.Properties.TimePosted.columnName);
        fullMessageText  = bundle.getString(StreamMessageDao.Properties.TextFull.columnName);
        pictureUrl = bundle.getString(StreamMessageDao.Properties.Picture.columnName);

        // Integer.parseInt throws NumberFormatException, a RuntimeException, for null or
        // non-numeric text. If the width fails, neither field is assigned; if only the height
        // fails, the width is kept and the height stays 0.
        try {
            pictureWidth = Integer.parseInt(bundle.getString(StreamMessageDao.Properties.PictureWidth.columnName));
            pictureHeight = Integer.parseInt(bundle.getString(StreamMessageDao.Properties.PictureHeight.columnName));
        }
        catch(RuntimeException runExc) {
            runExc.printStackTrace();
            Log.w(TAG, TAG + " pictureWidth and pictureHeight are 0");
        }

    }

    /**
     * Fills the author block, time, text, picture and optional link from the fields and arguments,
     * then applies theme colors to the picture, text and reply bar.
     */
    private void configureDetailedMessageView(View rootView) {

        SimpleDraweeView profileDrawee = (SimpleDraweeView) rootView.findViewById(R.id.profile_image_drawee);
        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
         // Loads the avatar image from avatarUrl into the profile view through the theme manager.
         LorvatorApplication.getInstance().getThemeManager().load(profileDrawee, avatarUrl);

        TextView tvFirstSecondName = (TextView) rootView.findViewById(R.id.first_second_name_tv);
        View authorDetailsContainer = rootView.findViewById(R.id.author_details_container);

                authorDetailsContainer.setBackgroundColor(
                        themeManager.getColor(ThemeManager.DetailsThemeKeys.UPPER_CONTENT_BLOCK_COLOR));

                tvFirstSecondName.setText(userFullName);
                tvFirstSecondName.setTextColor(
                        themeManager.getColor(ThemeManager.DetailsThemeKeys.NAME_COLOR,
                                Color.BLACK));


        TextView timeSpentTv = (TextView) rootView.findViewById(R.id.time_spent_tv);
        timeSpentTv.setText(CommonUtilities.configureTimePretty(timeSpent));
        timeSpentTv.setTextColor(
                themeManager.getColor(ThemeManager.DetailsThemeKeys.TIMESTAMP_COLOR));

        // Must be bound before sendMessage runs, since that method and its callbacks toggle this
        // button.
        buttonSend = (Button) rootView.findViewById(R.id.send_message_btn);
        buttonSend.setOnClickListener(sendMessageListener);

        messageEditText = (EditText) rootView.findViewById(R.id.write_message_et);

        TextView messageDetailsTv = (TextView) rootView.findViewById(R.id.message_details_tv);
        messageDetailsTv.setText(fullMessageText);
        // Lets long message text scroll inside the TextView itself.
        messageDetailsTv.setMovementMethod(new ScrollingMovementMethod());
        UrlBoldSpan.decorateWithLinks(messageDetailsTv);


        final SimpleDraweeView draweeViewMessagePicture = (SimpleDraweeView) rootView.findViewById(R.id.image_message_details_iv);
        final String linkType = getArguments().getString(StreamMessageDao.Properties.LinkType.columnName);
        final String linkValue = getArguments().getString(StreamMessageDao.Properties.LinkValue.columnName);
        final String linkText = getArguments().getString(StreamMessageDao.Properties.LinkText.columnName);
        // Link handling is wired only when both the link type and the value are non-empty. The
        // bottom button additionally needs non-empty link text, which addButtonViewAtTheBottom
        // checks.
        if (!TextUtils.isEmpty(linkType) && !TextUtils.isEmpty(linkValue)) {
            draweeViewMessagePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity can return null once the fragment is detached; gotoLink checks
                    // for null before it starts an activity.
                    Activity activity = getActivity();
                    gotoLink(activity, linkValue);
                }
            });

            addButtonViewAtTheBottom(rootView, linkText, linkValue);
        }


        ViewGroup.LayoutParams simpleDraweeViewParams = draweeViewMessagePicture.getLayoutParams();

        // Sets the params in place; passing them back to setLayoutParams below makes the view
        // apply the new size.
        countWidthHeightDraweeParams(simpleDraweeViewParams);


        draweeViewMessagePicture.setLayoutParams(simpleDraweeViewParams);

        LorvatorApplication.getInstance().getThemeManager().load(draweeViewMessagePicture,
                pictureUrl);


        WriteMessageThemeCustomizer.customizeSendButtonColor(buttonSend);
        ViewGroup bottomBarContainer = (ViewGroup) rootView.findViewById(R.id.message_send_bottom_bar);
        WriteMessageThemeCustomizer.customizeTrayContainerBackground(bottomBarContainer);
        // The reply bar is themed and then hidden, so its controls keep theme colors but are not
        // shown on this page.
        bottomBarContainer.setVisibility(View.GONE);

        WriteMessageThemeCustomizer.customizeEditTextColors(messageEditText);
        WriteMessageThemeCustomizer.customizeDetailedMessagePageBackground(rootView);
        WriteMessageThemeCustomizer.customizeDetailedMessagePageTextColor(messageDetailsTv);
    }

    /**
     * Shows the goto-link button with linkText as its label and makes it open linkValue; otherwise
     * the button keeps its layout visibility.
     */
    private void addButtonViewAtTheBottom(View rootView, final String linkText, final String linkValue) {
        if (!TextUtils.isEmpty(linkText) && !TextUtils.isEmpty(linkValue)) {
            Button gotoLinkBtn = (Button) rootView.findViewById(R.id.goto_link_button);
            gotoLinkBtn.setVisibility(View.VISIBLE);
            gotoLinkBtn.setText(linkText);
            gotoLinkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves the activity from the button's context through
                    // LifeCycleUtils.ensureActivity instead of getActivity.
                    gotoLink(LifeCycleUtils.ensureActivity(v.getContext()), linkValue);
                }
            });
        }
    }

    /**
     * Opens linkValue in one of two ways: if AppLinksUriAnalyzer reports an app link, it starts an
     * ACTION_VIEW activity for the URI; otherwise it sends a local broadcast that carries the URL
     * as a string.
     */
    private void gotoLink(Activity activity, String linkValue) {
        Uri uri = Uri.parse(linkValue);
        AppLinksUriAnalyzer appLinkAnalizer = new AppLinksUriAnalyzer(activity, uri);
        if (appLinkAnalizer.isAppLink()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (activity != null) {
                try {
                    // A RuntimeException here, such as no activity able to handle the URI, is
                    // logged so the tap does nothing and the app keeps running.
                    activity.startActivity(browserIntent);
                }
                catch (RuntimeException e) {
                    Log.e(TAG, TAG + " jj error while openning activity for link " + linkValue);
                }
            }
        }
        else {
            // Only receivers registered with LocalBroadcastManager for this action get the URL,
            // under the PARAM_URL extra.
            Intent intent = new Intent("com.lorvator.INTENT_CUSTOM_BROWSER");
            intent.putExtra("com.lorvator.PARAM_URL", uri != null ? uri.toString() :
                    null);
            LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
        }
    }

    /**
     * Scales the picture to fill the screen width and keeps its aspect ratio. Example: a 1200x800
     * picture on a 1080-pixel-wide screen gives ratioScale 1200/1080 ≈ 1.111, width 1080 and
     * height 800/1.111 = 720. When both parsed sizes are 0, 0/0 gives NaN, which the int cast
     * turns into a height of 0.
     */
    private void countWidthHeightDraweeParams(ViewGroup.LayoutParams simpleDraweeViewParams) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        float ratioScale = 1.0f * pictureWidth / dm.widthPixels;
        simpleDraweeViewParams.width = dm.widthPixels;

        simpleDraweeViewParams.height = (int) (pictureHeight / ratioScale);
    }

    /**
     * Casts the host to MainActivity, so this fragment must be hosted by one.
     */
    private void configureNavigationBar(View rootView) {
        PrimaryLayoutHelper primaryHelper = new PrimaryLayoutHelper(rootView, (MainActivity) getActivity());

        Bundle b = new Bundle();
        // Tells the helper to show a back button in the header.
        b.putBoolean("com.lorvator.PARAM_SHOWBACK", true);
        primaryHelper.setArguments(b);

        primaryHelper.setEnableNavbar(true);
        primaryHelper.setThemeHeaderBackgroundColorKey(ThemeManager.DetailsThemeKeys.INTERACTION_BLOCK_COLOR.getValue());
        primaryHelper.setThemeHeaderButtonForegroundColorKey(ThemeManager.DetailsThemeKeys.DETAIL_PAGE_TITLE_COLOR.getValue());
        primaryHelper.setThemeHeaderBottomKeylineColorKey(ThemeManager.DetailsThemeKeys.DETAIL_PAGE_BACKGROUND_HEADER_KEYLINE_COLOR
                .getValue());
        // Called last, so the navbar is built with all the settings made above.
        primaryHelper.configureNavbar();

    }

    /**
     * onClickListener for 'Send' user message button
     */
    private final View.OnClickListener sendMessageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendMessage();

        }
    };

    /**
     * Sends the trimmed reply text to abFbUserId. While the request runs, the keyboard is hidden
     * and the input and button are disabled; the callbacks enable them again.
     */
    private void sendMessage() {
        // Empty text only shows a toast, and no request is made.
        if (TextUtils.isEmpty(messageEditText.getText())) {
            String msg = getResources().getString(R.string.enter_a_message);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        else {

            Callback<SendMessageResponse> requestListener = new Callback<SendMessageResponse>() {
                @Override
                public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                    Log.v(TAG, TAG + " jj onRequestSuccess sendMessageResponse " + response.body());
                    // Only a non-null response body counts as a successful send.
                    if (response.body() != null) {
                        // The callback can arrive after the fragment is detached; the views and
                        // activity are touched only while it is still valid.
                        if (LifeCycleUtils.isFragmentValid(MessageDetailedFragment.this)) {
                            messageEditText.setText("");
                            messageEditText.setEnabled(true);
                            buttonSend.setEnabled(true);

                            Toast.makeText(getActivity(), R.string.message_sent,
                                    Toast.LENGTH_SHORT).show();
                            MainActivity mainActivity = (MainActivity) getActivity();
                            // Closes this detail page after a successful send.
                            mainActivity.popPrimaryFragmentPage();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendMessageResponse> call, Throwable t) {
                    Log.v(TAG, TAG + " jj onRequestFailure send message " + t.getMessage());
                    if (LifeCycleUtils.isFragmentValid(MessageDetailedFragment.this)) {
                        messageEditText.setEnabled(true);
                        buttonSend.setEnabled(true);

                        // The retry action calls sendMessage again, which reads the current
                        // contents of the edit text.
                        ActionClickListener snackListener = new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                sendMessage();
                            }
                        };
                        CommonUtilities.showSnackBarBadInternetConnection(getActivity(), snackListener);
                    }
                }
            };

            // The emptiness check above uses the untrimmed text, so whitespace-only input passes
            // it and is sent as an empty string.
            RetrofitHelperInternal.requestSendMessage(requestListener, abFbUserId,
                    messageEditText.getText().toString().trim());

            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            // Disabling the input and button blocks a second send while the request is in flight.
            messageEditText.setEnabled(false);
            buttonSend.setEnabled(false);
        }
    }


    @Override
    public void onDestroy() {
        // Hides the keyboard tied to the edit text only while the fragment is still valid.
        if (LifeCycleUtils.isFragmentValid(MessageDetailedFragment.this)) {
            CommonUtilities.hideKeyboard(messageEditText);
        }
        super.onDestroy();

    }


}
