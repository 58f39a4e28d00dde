/*
 * Shows a stack of two user cards for a networking page, filled with random candidates fetched
 * from the server, and lets the user connect with or ignore the top card by button or by touch.
 * onCreateView hides the buttons and cards, and onActivityCreated restores the page argument, sets
 * up the nav and tab bars, then starts the fetch. On success the sorted users go into one
 * RandomUserDataController, which the view binder and the touch listener share. Each accept or
 * ignore sends a connect request, and a success advances the controller and rotates the cards.
 * Failures show a snackbar whose action repeats the same request.
 */
package com.lorvator.client.functional.networking.connections.random;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectionsResponse;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.NetworkUser;
import com.lorvator.service.model.NetworkUserComparator;
import com.lorvator.service.model.UserProfileDefinition;
import com.talvovex.SVProgressHUD;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps exactly two card views in floatingContainer: firstCard is the one the touch listener
 * reacts to, and secondCard waits behind it.
 */
public class SwipeRandomCardFragment extends Fragment {
    private static final String TAG = SwipeRandomCardFragment.class.getSimpleName();
    private LinearLayout firstCard;
    private LinearLayout secondCard;
    private RandomUserDataController dataGenerator;
    private AvailablePage page;
    private PrimaryLayoutHelper layoutHelper;
    private ViewGroup floatingContainer;
    private Button connectBtn;
    private Button ignoreBtn;
    private RandomPageViewBinder randomPageViewBinder;
    private OnTouchViewFloaterListener touchListener;
    private ViewGroup noContentLayout;
    /**
     * Set just before requestConnect and cleared in both connect callbacks; while it is true,
     * acceptNetworkUser ignores further calls, so a double tap or a tap during a swipe cannot send
     * a second request for the same user.
     */
    private boolean connectInFlight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swipe_random_card, container, false);
        floatingContainer = (ViewGroup) rootView.findViewById(R.id.floating_card_container);
        firstCard = (LinearLayout) rootView.findViewById(R.id.first_card);
        secondCard = (LinearLayout) rootView.findViewById(R.id.second_card);
        connectBtn = (Button) rootView.findViewById(R.id.connect_btn);
        ignoreBtn = (Button) rootView.findViewById(R.id.ignore_btn);
        // buttons stay hidden until users are loaded
        connectBtn.setVisibility(View.GONE);
        ignoreBtn.setVisibility(View.GONE);
        firstCard.setVisibility(View.GONE);
        secondCard.setVisibility(View.GONE);
        noContentLayout = (ViewGroup) rootView.findViewById(R.id.no_items_ll);
        // Taps are ignored until configureUsersData has built dataGenerator, so pressing a button
        // before the users load does nothing. Both buttons go through the same
        // acceptIgnoreCallback that the touch listener uses.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataGenerator != null) {
                    if (view.getId() == R.id.connect_btn) {
                        acceptIgnoreCallback.acceptNetworkUser(true);
                    } else if (view.getId() == R.id.ignore_btn) {
                        acceptIgnoreCallback.acceptNetworkUser(false);
                    }
                }
            }
        };
        connectBtn.setOnClickListener(onClickListener);
        ignoreBtn.setOnClickListener(onClickListener);
        customizeRootView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page may be null, and then the candidate request is sent with a null remote id.
        page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            // The page arrives through serialization, so the DAO session is attached to it again
            // before the layout helper uses it.
            page.__setDaoSession(LorvatorApplication.getSession());
        }
        // Needs getView(), which exists only after onCreateView has returned; that is why this
        // setup and the first load run here and not in onCreate.
        layoutHelper = new PrimaryLayoutHelper(getView(), (MainActivity) getActivity())
                .setEnableNavbar(true).setEnableTabbar(true);
        layoutHelper.setPage(page);
        layoutHelper.configureNavbar();
        layoutHelper.configureTabbar();
        loadUsersNetwork();
    }

    private void loadUsersNetwork() {

        Callback<NetworkingConnectionsResponse> requestListener = new Callback<NetworkingConnectionsResponse>() {
            @Override
            public void onResponse(Call<NetworkingConnectionsResponse> call,
                                   Response<NetworkingConnectionsResponse> response) {
                Log.v(TAG, TAG + " jj onRequest Success " + String.valueOf(response.body()));
                // A response with no body is sent into onFailure with its HTTP code, so the user
                // gets the same retry snackbar as for a network error.
                if (response.body() != null) {
                    // Users are saved and sorted even if the fragment has gone away meanwhile;
                    // only the UI work below is skipped then.
                    List<NetworkUser> networkUsers = NetworkUser.saveUsers(response.body());
                    Collections.sort(networkUsers, new NetworkUserComparator(
                            NetworkUserComparator.ComparingStrategy.LAST_NAME));
                    // The response can arrive after the fragment was detached, so getActivity()
                    // and the views are touched only while the fragment is still valid.
                    if (LifeCycleUtils.isFragmentValid(SwipeRandomCardFragment.this)) {
                        SVProgressHUD.dismiss(getActivity());
                        configureUsersData(networkUsers);
                    }
                } else {
                    onFailure(call, new RuntimeException("error " + response.code()));
                }
            }


            @Override
            public void onFailure(Call<NetworkingConnectionsResponse> call, Throwable t) {
                Log.v(TAG, TAG + " jj onRequest Failure " + t.getMessage());
                if (LifeCycleUtils.isFragmentValid(SwipeRandomCardFragment.this)) {
                    SVProgressHUD.dismiss(getActivity());
                    ActionClickListener snackClickListener = new ActionClickListener() {
                        @Override
                        public void onActionClicked(Snackbar snackbar) {
                            // Retrying runs the whole load again, including a fresh progress HUD.
                            loadUsersNetwork();
                        }
                    };
                    CommonUtilities.showSnackBarBadInternetConnection(
                            getActivity(), snackClickListener);
                }
            }
        };
        // The HUD is shown after the request is queued, and each callback dismisses it.
        RetrofitHelperInternal.requestRandomCandidates(requestListener,
                page != null ? page.getRemoteId() : null);
        SVProgressHUD.showInView(getActivity(), "Loading users", true);
    }

    /**
     * An empty user list leaves the controller with no current user, so the no-content layout is
     * shown and the buttons stay hidden.
     */
    private void configureUsersData(List<NetworkUser> sortedUsers) {
        CampaignPackage campaignPackage = LorvatorApplication.getInstance()
                .getActiveOuterCampaignPackage();
        List<UserProfileDefinition> definitions = campaignPackage.getSortedUserProfileDefinitions();
        dataGenerator = new RandomUserDataController(definitions, sortedUsers);
        randomPageViewBinder = new RandomPageViewBinder(getView(), dataGenerator);
        // The listener is given the top card's id; moveNextCard updates that id each time the
        // cards rotate, so the same listener object is reused rather than replaced.
        touchListener = new OnTouchViewFloaterListener(firstCard.getId(),
                acceptIgnoreCallback, noContentLayout, dataGenerator);
        // do not reset the listener every time
        // instead update the listener when view changes
        firstCard.setOnTouchListener(touchListener);
        secondCard.setOnTouchListener(touchListener);
        if (dataGenerator.getCurrentUser() != null) {
            connectBtn.setVisibility(View.VISIBLE);
            ignoreBtn.setVisibility(View.VISIBLE);
        } else {
            noContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the current user card is accepted or ignored
     */
    public interface AcceptIgnoreCallback {
        /**
         * isAccept is true for connect and false for ignore.
         */
        public void acceptNetworkUser(boolean isAccept);
    }

    /**
     * Must run after the controller has advanced. Example: with users A, B and C, the top card
     * shows A and the second shows B; after A is accepted the controller's current user is B, the
     * A card is removed, the B card is promoted, and a new card is bound to whatever getNextUser
     * now returns. The removed card's id is given to the new card, so the two views only ever use
     * two ids.
     */
    private void moveNextCard() {
        if (getView() == null) {
            Log.v(TAG, TAG + " moveNextCard root view is null");
        } else {
            floatingContainer.removeView(firstCard);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout newView = (LinearLayout) inflater
                    .inflate(R.layout.networking_random_card, null, false);
            int generatedId = firstCard.getId();
            firstCard = secondCard;
            touchListener.setTouchableViewId(firstCard.getId());
            firstCard.setOnTouchListener(touchListener);
            secondCard = newView;
            secondCard.setId(generatedId);
            randomPageViewBinder.wireUserAndView(dataGenerator, dataGenerator.getNextUser(),
                    secondCard);
            int cardWidth = getResources().getDimensionPixelSize(R.dimen.random_user_card_width);
            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
                    cardWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            viewParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Index 0 puts the new card first in the FrameLayout's drawing order, so it is drawn
            // beneath the promoted card.
            floatingContainer.addView(secondCard, 0, viewParams);
            // Only the buttons are hidden here; the caller decides whether to show the no-content
            // layout.
            if (dataGenerator.getCurrentUser() == null) {
                connectBtn.setVisibility(View.GONE);
                ignoreBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the buttons and the touch listener, so every accept or ignore goes through the
     * same in-flight guard.
     */
    private AcceptIgnoreCallback acceptIgnoreCallback = new AcceptIgnoreCallback() {
        @Override
        public void acceptNetworkUser(final boolean isAccept) {
            if (LifeCycleUtils.isFragmentValid(SwipeRandomCardFragment.this) && !connectInFlight) {
                // The user is captured now, so the callback updates the user that the request was
                // sent for.
                final NetworkUser changingUser = dataGenerator.getCurrentUser();
                Callback<NetworkingConnectResponse> requestListener
                        = new Callback<NetworkingConnectResponse>() {
                    @Override
                    public void onResponse(Call<NetworkingConnectResponse> call,
                                           Response<NetworkingConnectResponse> response) {
                        Log.v(TAG, TAG + " jj onRequestSuccess connect success " +
                                String.valueOf(response.body()));
                        // Cleared first, so a later tap works again even if the fragment was
                        // detached meanwhile.
                        connectInFlight = false;
                        if (response.body() != null) {
                            // The new status is stored and persisted even when the fragment is no
                            // longer valid.
                            changingUser.setConnectionStatus(response.body().connectionStatus);
                            changingUser.update();
                            if (!LifeCycleUtils.isFragmentValid(
                                    SwipeRandomCardFragment.this)) {
                                Log.v(TAG, TAG + " acceptNetworkUser onRequestSuccess activity is null");
                            } else {
                                // The controller advances before the cards rotate, because
                                // moveNextCard binds the new card from the controller's state
                                // after the move.
                                dataGenerator.moveNextUserUser();
                                moveNextCard();
                                if (dataGenerator.getCurrentUser() == null) {
                                    noContentLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noContentLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            try {
                                // A response with no body is routed into onFailure so the user
                                // gets the same retry snackbar. If reading the error body throws,
                                // the same snackbar is shown.
                                onFailure(call, new RuntimeException("error " +
                                        (response.errorBody() != null ?
                                                response.errorBody().string() : null)));
                            } catch (IOException e) {
                                e.printStackTrace();
                                onFailure(call, e);
                            }
                        }
                    }


                    @Override
                    public void onFailure(Call<NetworkingConnectResponse> call, Throwable t) {
                        Log.d(TAG, TAG + " jj onRequestFailure connect " + t);
                        connectInFlight = false;
                        if (LifeCycleUtils.isFragmentValid(SwipeRandomCardFragment.this)) {
                            ActionClickListener snackListener = new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // Retries with the same isAccept. Because the controller only
                                    // advances on success, acceptNetworkUser reads the same
                                    // current user again.
                                    acceptNetworkUser(isAccept);
                                }
                            };
                            CommonUtilities.showSnackBarBadInternetConnection(
                                    getActivity(), snackListener);
                        }
                    }
                };
                // Set before the request is sent, so the guard is already in place if a callback
                // runs right away.
                connectInFlight = true;
                RetrofitHelperInternal.requestConnect(requestListener, changingUser.getAbFbUserId(), isAccept);
            }
        }
    };

    /**
     * Removes the progress HUD when the fragment stops, so it does not outlive the visible screen
     * if a load is still pending.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (LifeCycleUtils.isFragmentValid(this)) {
            SVProgressHUD.dismiss(getActivity());
        }
    }

    /**
     * Applies theme colors, each with a fallback for when the theme has no value for that key.
     */
    private void customizeRootView(View rootView) {
        if (rootView != null) {
            ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
            // Fully transparent, so whatever lies behind the fragment shows through.
            rootView.setBackgroundColor(0x00000000);
            int noContentTextColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_NO_DATA_MESSAGE_COLOR,
                    Color.BLACK);
            TextView textNoContentView = (TextView) rootView.findViewById(R.id.no_tems_tv);
            textNoContentView.setTextColor(noContentTextColor);

            // These locals hide the fields but point to the same button views that onCreateView
            // found.
            Button ignoreBtn = (Button) rootView.findViewById(R.id.ignore_btn);
            Button connectBtn = (Button) rootView.findViewById(R.id.connect_btn);
            int btnTextColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_BUTTON_COLOR,
                    Color.BLACK);
            int btnBgColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_BUTTON_BACKGROUND_COLOR,
                    0xFFfafafa);

            // One drawable object is set on both buttons, so any later change to it shows on both.
            // The stroke is 2 pixels wide and uses the avatar border color.
            GradientDrawable bgDrawable = new GradientDrawable();
            int rawBorderAvatarColor = LorvatorApplication.getInstance().getThemeManager().getColor(
                    ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_AVATAR_BORDER_COLOR,
                    Color.WHITE);
            bgDrawable.setStroke(2, rawBorderAvatarColor);
            bgDrawable.setColor(btnBgColor);
            ignoreBtn.setBackgroundDrawable(bgDrawable);
            connectBtn.setBackgroundDrawable(bgDrawable);

            ignoreBtn.setTextColor(btnTextColor);
            connectBtn.setTextColor(btnTextColor);
        }

    }

}
