/*
 * Fills the rows of a stream inbox list from a cursor of stream messages. newView inflates a row
 * and gives it a themed background, and bindView then fills in the avatar, name, relative time,
 * text and read marker, and picks a button layout from the SUB_TYPE column. Read state lives in a
 * private SharedPreferences file, where the presence of a message's primary key means the message
 * is read. The primary key is also stored as a view tag under the btns_container id. This lets
 * network callbacks and click handlers check that a recycled row still shows the same message
 * before they change it.
 */
package com.lorvator.client.functional.networking.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.MainActivity;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.articletext.UrlBoldSpan;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.client.view.utils.ViewHolderHelper;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectResponse;
import com.lorvator.service.model.NetworkUser;
import com.lorvator.service.model.StreamMessageDao;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StreamMessageViewBinder {

    /**
     * Name of the preferences file that holds read markers; it is public so the same file can be
     * opened by name elsewhere.
     */
    public static final String SHARED_READ_UNREAD_PREFS = "SHARED_READ_UNREAD_PREFS";
    private static String TAG = StreamMessageViewBinder.class.getSimpleName();
    private static String TEXT_FULL = "TEXT_FULL";
    /**
     * Cursor column names that bindView and configureTextViews look up with getColumnIndex, so the
     * cursor given to bindView must expose columns with exactly these names.
     */
    private static String TIME_POSTED = "TIME_POSTED";
    private static String TEXT = "TEXT";
    private static String AVATAR_URL = "AVATAR_URL";
    private static String NAME = "NAME";
    public static String PRIMARY_KEY = "PRIMARY_KEY";
    private static String TYPE = "TYPE";
    private static String SUB_TYPE = "SUB_TYPE";
    private static String AB_FB_USER_ID = "AB_FB_USER_ID";
    /**
     * Keys are message primary keys; only whether a key exists is checked, and its stored boolean
     * is never read, so removing a key is the only way to make a message unread again.
     */
    private SharedPreferences sharedPrefs;

    /**
     * Constant names must equal the SUB_TYPE strings exactly, because configureItemForType matches
     * them through toString and then valueOf; renaming a constant changes which rows it matches.
     */
    enum MessageTypes {
        userToUserMessage,
        userToUserMessageSent,
        connectionRequest,
        connectionApproval,
        dashboard,
        group,
        user,
        message
    }

    /**
     * The preferences come from the application instance rather than from a passed context, so
     * every binder reads and writes the same read-state file.
     */
    public StreamMessageViewBinder() {
        super();
        Context context = LorvatorApplication.getInstance();
        sharedPrefs = context.getSharedPreferences(SHARED_READ_UNREAD_PREFS, Context.MODE_PRIVATE);
    }

    public int getLayoutItemId() {
        return R.layout.stream_inbox_item;
    }

    /**
     * The read marker is set before the type layout on purpose: some layouts, such as sent
     * messages and already handled connection requests, call changeReadIndicator and hide the
     * marker again, so doing these in the other order would undo that.
     */
    public void bindView(View view, Context context, Cursor cursor) {
        int columnsCount = cursor.getColumnCount();
        configureProfileImage(view, cursor.getString(cursor.getColumnIndex(AVATAR_URL)));
        configureTextViews(view, cursor);
        configureReadUnReadIndicator(view, cursor.getString(cursor.getColumnIndex(PRIMARY_KEY)));
        configureMessageLayoutType(view, cursor.getString(cursor.getColumnIndex(PRIMARY_KEY)),
                cursor.getString(cursor.getColumnIndex(SUB_TYPE)),
                cursor.getString(cursor.getColumnIndex(AB_FB_USER_ID)),
                cursor.getString(cursor.getColumnIndex(StreamMessageDao.Properties.LinkText.columnName)),
                cursor.getString(cursor.getColumnIndex(StreamMessageDao.Properties.LinkType.columnName)),
                cursor.getString(cursor.getColumnIndex(StreamMessageDao.Properties.LinkValue.columnName))
        );
        provideSpacing(view);

    }

    /**
     * Uses one margin size from DisplayUtils for the activity as both the horizontal padding of
     * the arrow and the margins on all four sides of the avatar container. The cast below requires
     * the avatar container to sit inside a LinearLayout.
     */
    private void provideSpacing(View view) {
        View arrayLeftImageDrawee = view.findViewById(R.id.arrow_right);
        View profileImageDrawee = view.findViewById(R.id.profile_image_drawee);
        View textDataContainerLayout = view.findViewById(R.id.text_info_container_ll);
        View imageAvatarContainer = view.findViewById(R.id.image_avatar_container);
        View containerRl = view.findViewById(R.id.main_containerr_rl);


        LinearLayout.LayoutParams paramsImageAvatarContainer = (LinearLayout.LayoutParams) imageAvatarContainer.getLayoutParams();
        int hspace = (int) DisplayUtils.countItemMarginSize(LifeCycleUtils.ensureActivity(view.getContext()));
        paramsImageAvatarContainer.rightMargin = hspace;
        paramsImageAvatarContainer.leftMargin = hspace;
        arrayLeftImageDrawee.setPadding(hspace, arrayLeftImageDrawee.getPaddingTop(), hspace, arrayLeftImageDrawee.getPaddingBottom());

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) containerRl.getLayoutParams();
        paramsImageAvatarContainer.topMargin = hspace;
        paramsImageAvatarContainer.bottomMargin = hspace;
    }


    /**
     * Shows the left marker only when the primary key has no entry in the read-state preferences.
     */
    private void configureReadUnReadIndicator(View rootItemView, String primaryKey) {
        View leftMarkIndicatorV = ViewHolderHelper.get(rootItemView, R.id.read_unread_left_indicator);
        if (isMessageRead(primaryKey)) {
            leftMarkIndicatorV.setVisibility(View.GONE);
        } else {
            leftMarkIndicatorV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The type layout runs before the theme step, so the theme colors are applied to the buttons
     * and icon after the layout has set their visibility and text.
     */
    private void configureMessageLayoutType(final View view, final String messagePrimaryKey, String subType, final String abFbUserId,
                                            String linkText,
                                            String linkType,
                                            String linkValue
    ) {
        Log.v(TAG, TAG + " jj configureMessageLayoutType subtype " + subType);
        configureItemForType(view, messagePrimaryKey, subType, abFbUserId, linkText, linkType, linkValue);
        configureCellTheme(view);
    }

    /**
     * Runs on every bind, so a recycled row gets the theme colors again whatever an earlier
     * binding did to its buttons, icon or text.
     */
    private void configureCellTheme(View view) {
        Button connectButton = (Button) ViewHolderHelper.get(view, R.id.accept_send_reply_btn);
        StreamMessageThemeCustomizer.customizeCellActionButtonBackgroundColor(connectButton);
        StreamMessageThemeCustomizer.customizeStreamCellActionButtonColor(connectButton);
        Button dismissBtn = (Button) ViewHolderHelper.get(view, R.id.dismiss_btn);
        StreamMessageThemeCustomizer.customizeCellActionButtonBackgroundColor(dismissBtn);
        StreamMessageThemeCustomizer.customizeStreamCellActionButtonColor(dismissBtn);
        StreamMessageThemeCustomizer.customizeStreamCellUnreadIndicatorColor(ViewHolderHelper.get(view, R.id.read_unread_left_indicator));
        StreamMessageThemeCustomizer.customizeStreamCellTypeIconBackgroundColor((ImageView) ViewHolderHelper.get(view, R.id.action_circle_user_done_iv));
        StreamMessageThemeCustomizer.customizeStreamCellTypeIconColor((ImageView) ViewHolderHelper.get(view, R.id.action_circle_user_done_iv));
        StreamMessageThemeCustomizer.customizeStreamTimestampColor((TextView) ViewHolderHelper.get(view, R.id.time_spent_tv));
        StreamMessageThemeCustomizer.customizeStreamNameColor((TextView) ViewHolderHelper.get(view, R.id.first_second_name_tv));
        StreamMessageThemeCustomizer.customizeStreamTextMessageColor((TextView) ViewHolderHelper.get(view, R.id.message_tv));
        StreamMessageThemeCustomizer.customizeStreamCellBackgroundColor(view);
        StreamMessageThemeCustomizer.customizeArrowColor((ImageView) ViewHolderHelper.get(view, R.id.arrow_right));
    }

    /**
     * The message text must be set before UrlBoldSpan.decorateWithLinks runs, since that call
     * works on the text view's current contents.
     */
    private void configureTextViews(View view, Cursor cursor) {
        TextView tvName = (TextView) ViewHolderHelper.get(view, R.id.first_second_name_tv);
        tvName.setText(cursor.getString(cursor.getColumnIndex(NAME)));

        TextView tvTimeSpent = (TextView) ViewHolderHelper.get(view, R.id.time_spent_tv);
        String configuredTime = configureTimePast(cursor.getString(cursor.getColumnIndex(TIME_POSTED)));
        tvTimeSpent.setText(configuredTime);

        TextView tvMessage = (TextView) ViewHolderHelper.get(view, R.id.message_tv);
        tvMessage.setText(cursor.getString(cursor.getColumnIndex(TEXT)));

        UrlBoldSpan.decorateWithLinks(tvMessage);
    }

    /**
     * The column holds seconds as a decimal string, so it is multiplied by 1000 to get the
     * milliseconds Date needs: for example "120" gives 120000 ms, and PrettyTime then words that
     * instant relative to now. A null or empty value gives an empty string, and a non-numeric
     * value makes Long.parseLong throw out of bindView.
     */
    private String configureTimePast(String timeLastUpdated) {
        String s;
        if (TextUtils.isEmpty(timeLastUpdated)) {
            s = "";
        } else {
            long millisLastUpdated = Long.parseLong(timeLastUpdated) * 1000;

            PrettyTime t = new PrettyTime();
            s = t.format(new Date(millisLastUpdated));
        }
        return s;
    }

    /**
     * Rounds the avatar using two theme colors: the stream cell background, falling back to the
     * milky color, and the avatar border, falling back to white.
     */
    private void configureProfileImage(View view, String avatarUrl) {
        SimpleDraweeView uProfileAvatarIv = (SimpleDraweeView) ViewHolderHelper.get(view, R.id.profile_image_drawee);
        uProfileAvatarIv.setImageURI(Uri.parse(avatarUrl));
        int colorMilkyResourceId = view.getResources().getColor(R.color.milky);
        int containersColor = LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.StreamMessagingThemeKeys.STREAM_CELL_BACKGROUND_COLOR, colorMilkyResourceId);
        int rawBorderAvatarColor = LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_PROFILE_AVATAR_BORDER_COLOR, Color.WHITE);
        CommonUtilities.makeRoundImage(uProfileAvatarIv, containersColor,
                rawBorderAvatarColor
        );

        // The row background is set to the milky color on every bind, which replaces the theme
        // color that newView applied.
        view.setBackgroundColor(colorMilkyResourceId);
    }

    /**
     * Makes a new inflated view to represent a stream message.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates without attaching to the parent, so the list can attach and recycle the row
        // itself.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(getLayoutItemId(), parent, false);
        // Theme color looked up by key and used as the row's first background until bindView sets
        // its own.
        final int color = LorvatorApplication.getInstance().getThemeManager().getColor("streamLowerContentBlockColor");
        v.setBackgroundColor(color);
        return v;
    }

    /**
     * Chooses the button layout for a row from its subType, with unknown or null subtypes falling
     * back to the external-link layout.
     */
    public void configureItemForType(final View rootItemView,
                                     final String messagePrimaryKey,
                                     String subType,
                                     final String abFbUserId,
                                     String linkText,
                                     String linkType,
                                     final String linkValue
    ) {
        boolean isSubTypeDetected = false;
        // The tag must be set before any layout code, so that callbacks still pending from an
        // earlier binding of this recycled view see a different key and leave the row alone.
        rootItemView.setTag(R.id.btns_container, messagePrimaryKey);
        // Checking membership first stops MessageTypes.valueOf from throwing
        // IllegalArgumentException for an unknown subType; a null subType never matches, because
        // equals(null) is false.
        for (MessageTypes type : MessageTypes.values()) {
            if (type.toString().equals(subType)) {
                isSubTypeDetected = true;
                break;
            }
        }
        if (isSubTypeDetected) {
            switch (MessageTypes.valueOf(subType)) {
                case userToUserMessage:
                    replyLayout(rootItemView, messagePrimaryKey, abFbUserId, true);
                    break;
                case connectionApproval:
                    replyLayout(rootItemView, messagePrimaryKey, abFbUserId, false);
                    break;
                // There is no break on purpose: a sent message is marked read and then falls
                // through to the same link layout as dashboard, group, user and message rows.
                case userToUserMessageSent:
                    changeReadIndicator(rootItemView, messagePrimaryKey);
                case dashboard:
                case group:
                case user:
                case message:
                    noneDashboardLayout(rootItemView, messagePrimaryKey, linkText, linkType, linkValue);
                    break;
                case connectionRequest:
                    acceptIgnoreLayout(rootItemView, messagePrimaryKey, abFbUserId);
                    break;
            }
        } else {
            noneDashboardLayout(rootItemView, messagePrimaryKey, linkText, linkType, linkValue); // we just configure external link buttons
        }
    }

    /**
     * Hides the type icon and shows one button only when linkText, linkType and linkValue are all
     * non-empty and linkType is "external". Any other input hides the whole button container, so
     * passing three nulls, as the ignored-request path does, always clears the buttons.
     */
    private void noneDashboardLayout(final View rootItemView, final String messagePrimaryKey, final String linkText,
                                     final String linkType,
                                     final String linkValue) {
        final ViewGroup buttonContainer = ((ViewGroup) ViewHolderHelper.get(rootItemView, R.id.btns_container));
        final ImageView circleView = (ImageView) ViewHolderHelper.get(rootItemView, R.id.action_circle_user_done_iv);
        circleView.setVisibility(View.GONE);
        boolean shouldShowExternalButton = !TextUtils.isEmpty(linkText) &&
                !TextUtils.isEmpty(linkType) &&
                !TextUtils.isEmpty(linkValue) &&
                "external".equals(linkType);
        if (shouldShowExternalButton) {
            buttonContainer.setVisibility(View.VISIBLE);
            final Button dismissBtn = (Button) ViewHolderHelper.get(rootItemView, R.id.dismiss_btn);
            final Button acceptBtn = (Button) ViewHolderHelper.get(rootItemView, R.id.accept_send_reply_btn);
            acceptBtn.setVisibility(View.VISIBLE);
            acceptBtn.setText(linkText);
            dismissBtn.setVisibility(View.GONE);
            // A click marks the message read and then asks the system to view linkValue as a URI.
            // Nothing opens if no activity can be found from the context, and a RuntimeException
            // from startActivity is logged rather than thrown.
            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeReadIndicator(rootItemView, messagePrimaryKey);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkValue));
                    Activity activity = LifeCycleUtils.ensureActivity(v.getContext());
                    if (activity != null){
                        try {
                            activity.startActivity(browserIntent);
                        }catch (RuntimeException e){
                            Log.e(TAG, TAG + " jj error while openning activity for link "+ linkValue);
                        }

                    }
                }
            });
        } else {
            buttonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the reply layout when the request is already marked read or the user is
     * already connected. Since a click marks the message read before the request is sent, a row
     * bound again while the request is still pending also shows the reply layout.
     */
    private void acceptIgnoreLayout(final View rootItemView, final String messagePrimaryKey, final String abFbUserId) {
        if (isMessageRead(messagePrimaryKey) || NetworkUser.checkConnected(abFbUserId)) {
            changeReadIndicator(rootItemView, messagePrimaryKey);
            replyLayout(rootItemView, messagePrimaryKey, abFbUserId, true);
            return;
        }
        final ViewGroup buttonContainer = ((ViewGroup) ViewHolderHelper.get(rootItemView, R.id.btns_container));
        buttonContainer.setVisibility(View.VISIBLE);
        final Button connectButton = (Button) ViewHolderHelper.get(rootItemView, R.id.accept_send_reply_btn);
        final Button dismissBtn = (Button) ViewHolderHelper.get(rootItemView, R.id.dismiss_btn);
        final ImageView circleView = (ImageView) ViewHolderHelper.get(rootItemView, R.id.action_circle_user_done_iv);
        circleView.setVisibility(View.VISIBLE);
        circleView.setImageResource(R.drawable.connect);
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setText("accept");
        dismissBtn.setVisibility(View.VISIBLE);
        // Both the accept and the dismiss button use this callback. Responses with a null body are
        // ignored, and a response for a row that has since been rebound to another message is
        // dropped. A "connected" status switches the row to the reply layout, while "ignored"
        // hides its buttons.
        final Callback<NetworkingConnectResponse> requestListener = new Callback<NetworkingConnectResponse>() {
            @Override
            public void onResponse(Call<NetworkingConnectResponse> call, Response<NetworkingConnectResponse> response) {
                if (response.body() != null){
                    Log.v(TAG, TAG + " jj onRequestSuccess " + String.valueOf(response.body()));
                    if (!isBoundTo(rootItemView, messagePrimaryKey)) {
                        return;
                    }
                    if (response.body().connectionStatus.equals("connected")) {
                        replyLayout(rootItemView, messagePrimaryKey, abFbUserId, true);
                        // replyLayout with true hides the circle icon, so it is shown again here
                        // to display the accepted mark.
                        circleView.setVisibility(View.VISIBLE);
                        circleView.setImageResource(R.drawable.accepted);
                    } else if (response.body().connectionStatus.equals("ignored")) {
                        noneDashboardLayout(rootItemView, messagePrimaryKey, null, null, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<NetworkingConnectResponse> call, Throwable t) {
                Log.e(TAG, TAG + " jj onRequestFailure " + t.getMessage());
                // Removing the key makes the message unread again, so the next bind shows the
                // accept and dismiss buttons once more. The marker is shown again only if the row
                // still belongs to this message.
                sharedPrefs.edit().remove(messagePrimaryKey).commit();
                if (isBoundTo(rootItemView, messagePrimaryKey)) {
                    ViewHolderHelper.get(rootItemView, R.id.read_unread_left_indicator).setVisibility(View.VISIBLE);
                }
            }
        };


        // Marks the message read before sending the request with true, and the dismiss button does
        // the same with false. abFbUserId must parse as a long, or Long.parseLong throws inside
        // the click handler.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReadIndicator(rootItemView, messagePrimaryKey);
                RetrofitHelperInternal.requestConnect(requestListener, Long.parseLong(abFbUserId), true);
            }
        });


        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReadIndicator(rootItemView, messagePrimaryKey);
                RetrofitHelperInternal.requestConnect(requestListener, Long.parseLong(abFbUserId), false);
            }
        });
    }


    /**
     * TextUtils.equals treats two nulls as equal, so a null key also matches a row whose tag is
     * null.
     */
    private boolean isBoundTo(View rootItemView, String messagePrimaryKey) {
        return TextUtils.equals(messagePrimaryKey, (String) rootItemView.getTag(R.id.btns_container));
    }

    private boolean isMessageRead(String messagePrimaryKey) {
        return sharedPrefs.contains(messagePrimaryKey);
    }


    /**
     * Stores the key with commit, which writes synchronously on the calling thread, and then hides
     * the marker whatever the write returned.
     */
    public void changeReadIndicator(View rootItemView, String messagePrimaryKey) {
        View readUnreadIndicator = ViewHolderHelper.get(rootItemView, R.id.read_unread_left_indicator);
        boolean willSave = sharedPrefs.edit().putBoolean(messagePrimaryKey, true).commit();
        int visibility = View.GONE;
        readUnreadIndicator.setVisibility(visibility);
    }

    /**
     * With isReplyText true, the button reads "reply" and the circle icon is hidden; with false,
     * it reads "send message" and the accepted icon is shown. A click marks the message read and
     * opens the write-message screen for abFbUserId, which requires the hosting activity to be a
     * MainActivity, since the cast fails otherwise.
     */
    private void replyLayout(final View rootItemView, final String messagePrimaryKey, final String abFbUserId, boolean isReplyText) {
        final ViewGroup buttonContainer = ((ViewGroup) ViewHolderHelper.get(rootItemView, R.id.btns_container));
        buttonContainer.setVisibility(View.VISIBLE);
        String replySendText;
        if (isReplyText) replySendText = "reply"; else replySendText = "send message";
        final ImageView circleView = (ImageView) ViewHolderHelper.get(rootItemView, R.id.action_circle_user_done_iv);
        circleView.setVisibility(isReplyText? View.GONE : View.VISIBLE);
        circleView.setImageResource(R.drawable.accepted);
        final Button dismissBtn = (Button) ViewHolderHelper.get(rootItemView, R.id.dismiss_btn);
        final Button acceptBtn = (Button) ViewHolderHelper.get(rootItemView, R.id.accept_send_reply_btn);
        acceptBtn.setVisibility(View.VISIBLE);
        acceptBtn.setText(replySendText);
        dismissBtn.setVisibility(View.GONE);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReadIndicator(rootItemView, messagePrimaryKey);
                MainActivity activity = (MainActivity) LifeCycleUtils.ensureActivity(v.getContext());
                activity.selectWriteMessageFragment(abFbUserId, ""); // todo  inject this logic via dagger?
            }
        });
    }
}
