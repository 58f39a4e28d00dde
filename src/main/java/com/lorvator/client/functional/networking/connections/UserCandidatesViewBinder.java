/*
 * Binds the rows of an alphabetical list of network user candidates from a cursor. It serves as
 * the view binder of SectionResourceCursorAdapter, which delegates newView and bindView to it and
 * takes its layout from getLayoutItemId. bindView copies the current row into a shared map, then
 * fills the avatar, the full name, the connection status, up to three extra key/value columns and
 * an action button whose icon and click handler depend on that status. A click either opens the
 * message screen or finds the candidate by id and sends a connect request whose listener receives
 * the candidate lists and the adapter. A letter header appears only on the first row of each
 * section, so getSectionIndexer must return an indexer before any row is bound.
 */
package com.lorvator.client.functional.networking.connections;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class UserCandidatesViewBinder extends CustomViewBinder {

	/**
	 * cursor column names
	 */
	private static final String FIELD_NAME_LAST_NAME = "Last Name";
	/**
	 * Column names looked up in cursorMap. bindView treats cursor columns 0 to 4 as fixed fields
	 * and any columns after them as extra profile fields.
	 */
	private static final String FIELD_NAME_FIRST_NAME = "First Name";
    private static final String FIELD_NAME_AVATAR = "avatar";

    /**
     * bindView compares this column's value with "pendingMe" and "connected".
     */
    private static final String FIELD_NAME_CONNECTION_STATUS = "connectionStatus";
    /**
     * Searched by id when connect is clicked, and passed together with mSortedProfileFields to
     * ConnectionUpdateListener.
     */
    private List<NetworkUser> mCandidtates;
    private List<UserProfileDefinition> mSortedProfileFields;
    // value container, that always contains the correct data from the cursor
    private Map<String, String> cursorMap = new LinkedHashMap<String, String>();
    /**
     * Set in newView from a dimension resource and used in bindView as the left padding of the
     * section letter, so it holds the value read by the latest newView.
     */
    private int generalContainerPaddingPx;

    public UserCandidatesViewBinder(List<NetworkUser> candidtates, List<UserProfileDefinition> sortedProfileFields) {
        mCandidtates = candidtates;
        mSortedProfileFields = sortedProfileFields;
    }

    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.users_networking_az_list_item_wrapper, parent, false);
        
        generalContainerPaddingPx = context.getResources().getDimensionPixelSize(R.dimen.un_user_container_paddings);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        // Copies the cursor's current row into the shared map before any of the lookups below.
        CommonUtilities.fillCursorMap(cursorMap, cursor);
        
        SimpleDraweeView frescoDraweeView = (SimpleDraweeView) ViewHolderHelper.get(view, R.id.user_image_iv);
        String avatarUrl = cursorMap.get(FIELD_NAME_AVATAR);
        Uri avatarUri = Uri.parse(avatarUrl);
        frescoDraweeView.setImageURI(avatarUri);

        TextView fullNameTv = (TextView) ViewHolderHelper.get(view, R.id.name_first_second_tv);
        String s = cursorMap.get(FIELD_NAME_FIRST_NAME);
        // A null first name becomes empty while the space is always added. For example, a null
        // first name with last name "Lee" gives " Lee".
        String fullName = (s == null ? "" : s) + " " + cursorMap.get(FIELD_NAME_LAST_NAME);
        fullNameTv.setText(fullName);
        
        TextView tvStatus = (TextView) ViewHolderHelper.get(view, R.id.textStatusConnection);
        String connectionStatusValue = cursorMap.get(FIELD_NAME_CONNECTION_STATUS);
        ConnectionStates connectionState = ConnectionStates.getFromConnectionStatus(connectionStatusValue);
        // The status text is set only for a recognised status. Otherwise the status text is
        // cleared.
        if(connectionState != null){
            tvStatus.setText(connectionState.statusDisplayName);
        }else{
            tvStatus.setText("");
        }

        // Extra columns start at index 5, and indexes 5, 6 and 7 map onto the first, second and
        // third key/value view pairs. The loop also stops at the column count, so with 7 columns
        // only i = 5 and 6 run and fill the first two pairs.
        final int startFieldsOffset = 5;
        if(cursor.getColumnCount() > startFieldsOffset){
        	// next three field views
	        int[][] idsTextInfo = new int[][]{{R.id.first_tv_key, R.id.first_value_tv},{R.id.second_key_tv, R.id.second_value_tv},{R.id.third_key_tv, R.id.third_value_tv}};
	        
	        for(int i = startFieldsOffset; i < idsTextInfo.length + startFieldsOffset && i < cursor.getColumnCount();i++){
	        	String columnName = cursor.getColumnName(i);
	        	String columnValue = cursor.getString(i);
	        	int[] idValueArray = idsTextInfo[i-startFieldsOffset];
	        	TextView tvKey = (TextView) ViewHolderHelper.get(view, idValueArray[0]);
	        	TextView tvValue = (TextView) ViewHolderHelper.get(view, idValueArray[1]);
	        	
	        	// An empty or null value keeps the key visible and makes the value INVISIBLE,
	        	// which, unlike GONE, keeps its space in the layout.
	        	if(TextUtils.isEmpty(columnValue)){
	                tvKey.setVisibility(View.VISIBLE);
	                tvValue.setVisibility(View.INVISIBLE);
	            }else{
	                // if content not null, show the field views
	                tvKey.setVisibility(View.VISIBLE);
	                tvValue.setVisibility(View.VISIBLE);
	            }
	        	
	        	// The key label shows the raw cursor column name.
	        	tvKey.setText(columnName);
	        	tvValue.setText(columnValue);
                UserNetworkingThemeCustomizer.customizeUserNetworkItemTextColor(tvKey, tvValue);
	        }
        }
        
        
        ImageView connectAcceptButton = (ImageView) ViewHolderHelper.get(view, R.id.add_candidate_btn);
        
        // The status chooses both the icon and the listener. "pendingMe" shows the yes icon,
        // "connected" the message icon and any other value the plus icon. Only "connected" gets
        // messageListener, so pendingMe rows also use connectListener.
        boolean isPendingMe = connectionStatusValue.equals("pendingMe");
        boolean isConnected = connectionStatusValue.equals("connected");
        // put an accept, message or connect sign, depending on the status
        connectAcceptButton.setImageResource(isPendingMe ? R.drawable.un_yes :isConnected ? R.drawable.un_message  : R.drawable.un_plus);
        
        // The row id is read as a string from the _ID column and parsed, so a non-numeric value
        // throws NumberFormatException. It is final so that both listeners can capture it.
        final long _id = Long.parseLong(cursor.getString(
                cursor.getColumnIndex(BaseColumns._ID)));
        OnClickListener connectListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // the clicked user instance
                final NetworkUser networkUser = findUserFromCandidates(_id);
                // findUserFromCandidates returns null when no candidate matches, and that null
                // reaches the listener unchanged.
                ConnectionUpdateListener connectionUpdateListener = new ConnectionUpdateListener(networkUser, cursor.getColumnNames(),
                        mCandidtates, mSortedProfileFields, getSectionResourceCursorAdapter());
                RetrofitHelperInternal.requestConnect(connectionUpdateListener, _id, true);
            }
        };

        OnClickListener messageListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resolves the view's context to an activity, cast to MainActivity, and opens the
                // write-message screen for this user id with an empty second argument.
                MainActivity activity = (MainActivity) LifeCycleUtils.ensureActivity(v.getContext());
                activity.selectWriteMessageFragment(Long.toString(_id), "");
            }
        };
        
        
        connectAcceptButton.setOnClickListener(isConnected ? messageListener :connectListener);
        // Not focusable, so the button does not take focus from the list row and row clicks in the
        // list keep working.
        connectAcceptButton.setFocusable(false);
        // The item background color returned here is also passed to makeRoundImage, together with
        // the networking avatar border color.
        int backgroundViewColor = UserNetworkingThemeCustomizer.customizeUserNetworkItemBackgroundColor(view);
        int rawBorderAvatarColor = LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.UserNetworkingThemeKeys.USER_NETWORK_PROFILE_AVATAR_BORDER_COLOR, Color.WHITE);
        CommonUtilities.makeRoundImage(frescoDraweeView, backgroundViewColor, rawBorderAvatarColor);

        // The header shows only when this row is its section's first position. With A at 0 and B
        // at 3, position 3 maps to section 1, whose first position is 3, so "B" shows. Position 4
        // also maps to section 1, but 3 ≠ 4, so its header is GONE and takes no space.
        int pos = cursor.getPosition();
        int sectionForPos = getSectionIndexer().getSectionForPosition(pos);
        if (getSectionIndexer().getPositionForSection(sectionForPos) == pos) {
            CharSequence ch = (CharSequence) getSectionIndexer().getSections()[sectionForPos];
            TextView tvChar = (TextView) ViewHolderHelper.get(view, R.id.tvAlphabeticChar);
            tvChar.setText(ch);
            UserNetworkingThemeCustomizer.customizeGroupAzLetter(tvChar);
            tvChar.setVisibility(View.VISIBLE);
            tvChar.setPadding(generalContainerPaddingPx,0,0,0);
        }else{
            TextView tvChar = (TextView) ViewHolderHelper.get(view, R.id.tvAlphabeticChar);
            tvChar.setVisibility(View.GONE);
        }
        
        // Customize item's widgets
        UserNetworkingThemeCustomizer.customizeUserNetworkItemButtonBackgroundColor(connectAcceptButton);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemButtonColor(connectAcceptButton);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemButtonColor(connectAcceptButton);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemStatusColor(tvStatus);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemStatusBackgroundColor(tvStatus);
        UserNetworkingThemeCustomizer.customizeUserNetworkItemTextColor(fullNameTv);
        
    }
    
    /**
     * Linear search that returns the first candidate whose getAbFbUserId equals the clicked id, or
     * null when none match or the list is empty.
     */
    private NetworkUser findUserFromCandidates(long clickedId) {
        for (int i = 0; i < mCandidtates.size(); i++) {
            NetworkUser user = mCandidtates.get(i);
            if (user.getAbFbUserId() == clickedId)
                return user;
        }
        return null;
    }

    /**
     * The same layout that newView inflates. SectionResourceCursorAdapter passes this id to its
     * superclass constructor.
     */
    @Override
    public int getLayoutItemId() {
        return R.layout.users_networking_az_list_item_wrapper;
    }

}
