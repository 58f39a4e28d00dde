/*
 * Stores a networking contact with avatar and connection status, and reaches the contact's profile
 * field values through a to-many relation to UserFieldValue. saveUsers replaces both stored tables
 * with the users from a connections response, filling each new user's field values in memory as it
 * goes. The field-value lookups resolve a field name to a definition id and then scan this user's
 * values for that id. checkConnected reads the connection status of one stored user. The static
 * methods all use the application's shared session.
 */
package com.lorvator.service.model;

import android.text.TextUtils;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectionsResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class NetworkUser implements Serializable {
    /**
     * Log tag used by checkConnected.
     */
    private static String TAG = NetworkUser.class.getSimpleName();

    private Long abFbUserId;

    private String avatar;

    private String connectionStatus;

    /**
     * Null means not loaded yet; getDefinedFieldValues fills it on demand, saveUsers sets it
     * directly, and resetDefinedFieldValues clears it.
     */
    private List<UserFieldValue> definedFieldValues;

    public NetworkUser() {
    }

    public NetworkUser(Long abFbUserId) {
        this.abFbUserId = abFbUserId;
    }

    public NetworkUser(Long abFbUserId, String avatar, String connectionStatus) {
        this.abFbUserId = abFbUserId;
        this.avatar = avatar;
        this.connectionStatus = connectionStatus;
    }

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient NetworkUserDao myDao;

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the user, after which the relation getter and delete, update and
        // refresh throw.
        myDao = daoSession != null ? daoSession.getNetworkUserDao() : null;
    }

    public Long getAbFbUserId() {
        return this.abFbUserId;
    }

    public void setAbFbUserId(Long abFbUserId) {
        this.abFbUserId = abFbUserId;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getConnectionStatus() {
        return this.connectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<UserFieldValue> getDefinedFieldValues() {
        // Queries the field values whose user id equals abFbUserId. The second null check inside
        // the lock makes the first stored result win when two threads load at once. The returned
        // list is shared, and lists set by saveUsers are unmodifiable.
        if (definedFieldValues == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserFieldValueDao targetDao = daoSession.getUserFieldValueDao();
            List<UserFieldValue> definedFieldValuesNew = targetDao
                    ._queryNetworkUser_DefinedFieldValues(abFbUserId);
            synchronized (this) {
                if (definedFieldValues == null) {
                    definedFieldValues = definedFieldValuesNew;
                }
            }
        }
        return definedFieldValues;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetDefinedFieldValues() {
        // Synchronized like the store inside getDefinedFieldValues, so a reset cannot be lost in
        // the middle of a concurrent load.
        definedFieldValues = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must
     * attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Replaces the stored users and their field values with the ones from the response
     * @param userResponse retrofit response object
     * @return list of user's objects
     */
    public static List<NetworkUser> saveUsers(NetworkingConnectionsResponse userResponse) {
        // All stored field values are deleted first, the response is converted, the new values are
        // inserted in one transaction, and then all stored users are replaced in a second
        // transaction. A user id that does not parse throws NumberFormatException after the field
        // values were deleted, leaving that table empty while the users stay unchanged.
        ArrayList<NetworkingConnectionsResponse.User> users = userResponse.users;
        ArrayList<NetworkUser> networkUsersResultArray = new ArrayList<>(users.size());
        int size = users.size();
        UserFieldValueDao fieldValueDao = LorvatorApplication.getSession().getUserFieldValueDao();
        fieldValueDao.deleteAll();
        List<UserFieldValue> userValuesRaw = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            NetworkingConnectionsResponse.User user = users.get(i);
            NetworkUser newNetworkUser = new NetworkUser();
            // Attaching the session lets callers use the relation getter and update or delete on
            // the returned users without reloading them.
            newNetworkUser.__setDaoSession(LorvatorApplication.getSession());

            newNetworkUser.abFbUserId = Long.valueOf(user.abFbUserId);
            newNetworkUser.avatar = user.avatar;
            newNetworkUser.connectionStatus = user.connectionStatus;
            newNetworkUser.definedFieldValues = parseUserfieldValues(user);

            userValuesRaw.addAll(newNetworkUser.definedFieldValues);
            // Because the list holds exactly i items at this point, inserting at index i appends
            // in response order.
            networkUsersResultArray.add(i, newNetworkUser);
        }
        fieldValueDao.insertOrReplaceInTx(userValuesRaw);

        NetworkUserDao userDao = LorvatorApplication.getSession().getNetworkUserDao();
        userDao.deleteAll();
        userDao.insertOrReplaceInTx(networkUsersResultArray);
        return networkUsersResultArray;
    }

    /**
     * Create an unmodifiable list of user's field objects from the profile fields of the response user
     *
     * @param user:  target user from response
     * @return list of user's fields objects
     */
    private static List<UserFieldValue> parseUserfieldValues(NetworkingConnectionsResponse.User user) {
        // Each value gets a null id so the database assigns one on insert; the user and field ids
        // are parsed from strings and throw NumberFormatException when they are not numbers. An
        // empty field list gives an empty unmodifiable list.
        UserFieldValue[] userFieldValues = new UserFieldValue[user.userProfileFields.size()];
        for (int i = 0; i < user.userProfileFields.size(); i++) {
            NetworkingConnectionsResponse.ProfileFieldResponse profileFieldResponse = user.userProfileFields.get(i);
            UserFieldValue userFieldValue = new UserFieldValue();
            userFieldValue.__setDaoSession(LorvatorApplication.getSession());
            userFieldValue.setId(null);

            userFieldValue.setAbFbUserId(Long.parseLong(user.abFbUserId));
            userFieldValue.setProfileFieldId(Long.parseLong(profileFieldResponse.id));
            userFieldValue.setFieldValue(profileFieldResponse.fieldValue);

            userFieldValues[i] = userFieldValue;
        }
        return Collections.unmodifiableList(Arrays.asList(userFieldValues));
    }


    /**
     * Example: if the definition named "company" has id 12, the lookup returns the value this user
     * holds for field 12, or "" if none. An unknown name leaves the id at -1, which normally also
     * gives "". Any exception in the lookup, including a NullPointerException when the values were
     * never loaded, is rethrown as a RuntimeException naming the field.
     */
    public String getFieldValueByFieldName(List<UserProfileDefinition> profileFields, String fieldName) {
        long searchingFieldId = -1;
        for (int i = 0; i < profileFields.size(); i++) {
            UserProfileDefinition definition = profileFields.get(i);
            if(definition.getName().equals(fieldName)) {
                searchingFieldId = definition.getId();
                break;
            }
        }
        try {
            return getFieldValueByFieldId(searchingFieldId);
        } catch (Exception e) {
            throw new RuntimeException("field with name " + fieldName + " in profile's definition field's not been found.");
        }
    }

    /**
     * Reads the field directly rather than through getDefinedFieldValues, so the values must
     * already be set by saveUsers or an earlier getter call. The first matching value is returned,
     * and "" means no match.
     */
    public String getFieldValueByFieldId(long searchingFieldId) {
        for (int i = 0; i < definedFieldValues.size(); i++) {
            UserFieldValue definedFieldValue = definedFieldValues.get(i);
            if (definedFieldValue.getProfileFieldId() == searchingFieldId) {
                return definedFieldValue.getFieldValue();
            }
        }
        return "";
    }

    /**
     * Returns true only for a stored status equal to "connected", ignoring case, so "Connected"
     * gives true while "pending", empty or null give false. No matching row logs a warning and
     * returns false; unique() throws if more than one row matches.
     */
    public static boolean checkConnected(String abFbUserId) {
        boolean connect = false;
        NetworkUser networkUser = LorvatorApplication.getSession().getNetworkUserDao().queryBuilder()
                .where(NetworkUserDao.Properties.AbFbUserId.eq(abFbUserId)).unique();
        if (networkUser == null) {
            Log.w(TAG, TAG + " something wrong in db table NETWORK_USER");
        } else {
            String connectionStatus = networkUser.getConnectionStatus();
            if (!TextUtils.isEmpty(connectionStatus) && connectionStatus.equalsIgnoreCase("connected"))
                connect = true;
        }
        return connect;
    }

    @Override
    public String toString() {
        // Prints the field-value list as it currently stands, showing null when it has not been
        // loaded, and never triggers a query.
        return "NetworkUser{" +
                "abFbUserId=" + abFbUserId +
                ", avatar='" + avatar + '\'' +
                ", connectionStatus='" + connectionStatus + '\'' +
                ", definedFieldValues=" + definedFieldValues +
                '}';
    }
}
