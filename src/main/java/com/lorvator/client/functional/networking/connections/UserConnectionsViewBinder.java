/*
 * Binds each row of a users cursor into an item of a sectioned A–Z list of network users, showing
 * avatar, full name, connection status and up to three extra search fields. newView inflates the
 * item layout and caches a padding size that bindView later reads, so newView must run at least
 * once before bindView. bindView loads the current row into the shared cursorMap, fills the views
 * from it, and wires the action button. Connected rows open a message screen; other rows send a
 * connect request built from the user lists given to the constructor. The section letter shows
 * only on the first row of each section.
 */
package com.lorvator.client.functional.networking.connections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.MainActivity;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.client.view.utils.ViewHolderHelper;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.networking.listener.ConnectionUpdateListener;
import com.lorvator.service.model.NetworkUser;
import com.lorvator.service.model.UserProfileDefinition;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserConnectionsViewBinder extends CustomViewBinder {

    private static final String TAG = UserConnectionsViewBinder.class.getSimpleName();

    private static final String FIELD_NAME_FIRST_NAME = "First Name";
    private static final String FIELD_NAME_LAST_NAME = "Last Name";
    private static final String FIELD_NAME_CONNECTION_STATUS = "connectionStatus";
    private static final String FIELD_NAME_AVATAR = "avatar";

    /**
     * Set in newView and read in bindView as the left padding of the section letter, to line it up
     * with the item's text views.
     */
    private int generalContainerPaddingPx;

    /**
     * Scratch map shared by every row, filled by CommonUtilities.fillCursorMap and then read by
     * column name keys such as FIELD_NAME_AVATAR.
     */
    private Map<String, String> cursorMap = new LinkedHashMap<>();
    private List<NetworkUser> mUsers;
    private List<UserProfileDefinition> mSortedProfileFields;

    /**
     * Both lists are kept by reference. mUsers is searched when a connect button is clicked, and
     * both lists are handed to each ConnectionUpdateListener.
     */
    public UserConnectionsViewBinder(List<NetworkUser> networkUsers, List<UserProfileDefinition> sortedProfileFields) {
        this.mUsers = networkUsers;
        this.mSortedProfileFields = sortedProfileFields;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.users_networking_az_list_item_wrapper, parent, false);

        // Read from resources on every inflate; the field keeps the latest value for use in
        // bindView.
        generalContainerPaddingPx = context.getResources().getDimensionPixelSize(R.dimen.un_user_container_paddings);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Must run first, because each cursorMap lookup below reads the row at the cursor's
        // current position.
        CommonUtilities.fillCursorMap(cursorMap, cursor);

        SimpleDraweeView frescoDraweeView = ViewHolderHelper.get(view, R.id.user_image_iv);
        String avatarUrl = cursorMap.get(FIELD_NAME_AVATAR);

        frescoDraweeView.setImageURI(Uri.parse(avatarUrl));

        int colorResourceId = R.color.milky;
        int rawBorderAvatarColor = LorvatorApplication.getInstance()
                .getThemeManager()
                .getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_PROFILE_AVATAR_BORDER_COLOR);
        // The avatar is rounded here with the milky color and rounded again near the end, using
        // the theme background that is applied to the row later.
        CommonUtilities.makeRoundImage(frescoDraweeView, view.getResources().getColor(colorResourceId), rawBorderAvatarColor);
        view.setBackgroundResource(colorResourceId);

        TextView fullNameTv = ViewHolderHelper.get(view, R.id.name_first_second_tv);
        String firstName = cursorMap.get(FIELD_NAME_FIRST_NAME);

        // Only the first name is defaulted. For "Ann" and "Lee" the result is "Ann Lee"; for a
        // null first name and "Lee" it is " Lee".
        firstName = firstName == null ? "" : firstName;
        String fullName = new StringBuilder(firstName)
                .append(" ")
                .append(cursorMap.get(FIELD_NAME_LAST_NAME))
                .toString();

        fullNameTv.setText(fullName);

        // customize connection status
        TextView tvStatus = ViewHolderHelper.get(view, R.id.textStatusConnection);
        String connectionStatusValue = cursorMap.get(FIELD_NAME_CONNECTION_STATUS);
        ConnectionStates connectionState = ConnectionStates.getFromConnectionStatus(connectionStatusValue);
        // A null state clears the label, so a recycled view does not keep a previous row's status
        // text.
        if (connectionState != null) {
            tvStatus.setText(connectionState.statusDisplayName);
        } else {
            tvStatus.setText("");
        }


        // The first five cursor columns are read by fixed names; columns from index 5 on are shown
        // as key/value search fields.
        final int COLUMNS_START_INDEX = 5;

        // search fields follow the fixed columns; render them only if the cursor has any
        if (cursor.getColumnCount() > COLUMNS_START_INDEX) {

            int[][] idsTextInfo = new int[][]{
                    {R.id.first_tv_key, R.id.first_value_tv},
                    {R.id.second_key_tv, R.id.second_value_tv},
                    {R.id.third_key_tv, R.id.third_value_tv}};

            // render search fields in cursor (starting from appropriate cursor index)
            for (int i = COLUMNS_START_INDEX; i < Math.min(idsTextInfo.length + COLUMNS_START_INDEX, cursor.getColumnCount()); i++) {

                String columnName = cursor.getColumnName(i);
                String columnValue = cursor.getString(i);

                // i - COLUMNS_START_INDEX maps cursor index 5, 6 or 7 to row 0, 1 or 2 of
                // idsTextInfo.
                TextView tvKey = ViewHolderHelper.get(view, idsTextInfo[i - COLUMNS_START_INDEX][0]);
                TextView tvValue = ViewHolderHelper.get(view, idsTextInfo[i - COLUMNS_START_INDEX][1]);

                // if info element has no value returned, need to keep the info to maintain consistent layout
                if (TextUtils.isEmpty(columnValue)) {
                    tvKey.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the value's space, so rows with and without
                    // a value line up.
                    tvValue.setVisibility(View.INVISIBLE);
                } else {
                    tvKey.setVisibility(View.VISIBLE);
                    tvValue.setVisibility(View.VISIBLE);
                }

                // The key label is the raw cursor column name.
                tvKey.setText(columnName);
                tvValue.setText(columnValue);

                UserNetworkingThemeCustomizer.customizeUserNetworkItemTextColor(tvKey, tvValue);
            }
        }

        // check if connected or not, need to show relevant icon
        boolean isConnected = connectionStatusValue.equalsIgnoreCase("connected");
        // Only a status equal to "connected", ignoring case, counts as connected and gets the
        // message icon; every other status gets the ignore icon.
        int resourceImageId = isConnected ? R.drawable.un_message : R.drawable.un_ignore;
        ImageView connectAcceptButton = ViewHolderHelper.get(view, R.id.add_candidate_btn);
        connectAcceptButton.setImageResource(resourceImageId);

        // Long.parseLong throws NumberFormatException if the "_id" column is not a decimal number.
        final long _id = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));

        if (isConnected) {

            // The same "_id" value, kept as a string, is passed to the message fragment together
            // with an empty second argument.
            final String abFbUserId = cursor.getString(cursor.getColumnIndex("_id"));
            connectAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's context is resolved to its activity and cast, so this row must be
                    // shown inside MainActivity.
                    MainActivity activity = (MainActivity) LifeCycleUtils.ensureActivity(view.getContext());
                    activity.selectWriteMessageFragment(abFbUserId, "");
                }
            });

        } else {
            connectAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The user is looked up only when the button is clicked. If no entry in mUsers
                    // matches _id, the listener receives null.
                    NetworkUser networkUser = findUserFromCandidates(_id);
                    // request a connection with this user
                    ConnectionUpdateListener connectionUpdateListener = new ConnectionUpdateListener(networkUser, cursor.getColumnNames(), mUsers, mSortedProfileFields, getSectionResourceCursorAdapter());
                    // The cursor's column names are read at click time and passed on with the
                    // lists and the section adapter, then the connect call is made for _id.
                    RetrofitHelperInternal.requestConnect(connectionUpdateListener, _id, false);
                }
            });
        }

        // Keeps the button from taking focus, so the list row itself can still receive item
        // clicks.
        connectAcceptButton.setFocusable(false);

        // Replaces the milky background set earlier with the themed item color, and uses the
        // returned color for the avatar's rounding.
        int backgroundViewColor = UserNetworkingThemeCustomizer.customizeUserNetworkItemBackgroundColor(view);
        CommonUtilities.makeRoundImage(frescoDraweeView, backgroundViewColor, rawBorderAvatarColor);

        int pos = cursor.getPosition();
        int sectionForPos = getSectionIndexer().getSectionForPosition(pos);
        // A row shows its letter only if it is the first position of its section. With rows
        // Adam(0), Alice(1), Bob(2), row 1 is in A, whose first position is 0, so its letter is
        // hidden. Row 2 starts section B, so its letter is shown.
        if (getSectionIndexer().getPositionForSection(sectionForPos) == pos) {
            CharSequence sectionLabel = (CharSequence) getSectionIndexer().getSections()[sectionForPos];
            TextView tvChar = ViewHolderHelper.get(view, R.id.tvAlphabeticChar);
            tvChar.setText(sectionLabel);
            UserNetworkingThemeCustomizer.customizeGroupAzLetter(tvChar);
            tvChar.setVisibility(View.VISIBLE);

            // need to assure padding as in ID item TVs
            tvChar.setPadding(generalContainerPaddingPx, 0, 0, 0);
        } else {
            TextView tvChar = ViewHolderHelper.get(view, R.id.tvAlphabeticChar);
            // Recycled views may still show a letter from an earlier row, so it is hidden
            // explicitly.
            tvChar.setVisibility(View.GONE);
        }

        // Theme colors for the button, status and name are applied after the icon and texts are
        // set.
        UserNetworkingThemeCustomizer.customizeUserNetworkItemButtonBackgroundColor(connectAcceptButton);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemButtonColor(connectAcceptButton);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemButtonColor(connectAcceptButton);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemStatusColor(tvStatus);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemStatusBackgroundColor(tvStatus);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemTextColor(fullNameTv);
    }

    /**
     * Linear scan that returns the first user whose getAbFbUserId equals id, or null if none
     * matches.
     */
    private NetworkUser findUserFromCandidates(long id) {
        for (int i = 0; i < mUsers.size(); i++) {
            NetworkUser user = mUsers.get(i);
            if (user.getAbFbUserId().longValue() == id) {
                return user;
            }
        }

        return null;
    }

    /**
     * Returns the same layout that newView inflates.
     */
    @Override
    public int getLayoutItemId() {
        return R.layout.users_networking_az_list_item_wrapper;
    }
}
