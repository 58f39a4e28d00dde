/*
 * Holds one user's sign-in state: a Facebook id, name and token, a server-issued user token, and a
 * role drawn from three string constants. newUser starts a user in the unset role, setters fill in
 * tokens as login proceeds, and isValid checks that the role and the presence of each token agree.
 * The class is Serializable, so it can be stored or passed whole. isLoggedIn and
 * isSocialInteractionPermitted read the application's current user and environment rather than
 * only this object's fields.
 */
package com.lorvator.client.service;

import android.util.Log;

import com.lorvator.client.LorvatorApplication;

import java.io.Serializable;

public class LorvatorUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public static String TAG = LorvatorUser.class.getSimpleName();
    private String facebookUserId; //from facebook
    private String facebookToken; //from facebook

    private String userToken; //from air beem
    private String role; //from air beem

    public static final String ROLE_ANONYMOUS = "anonymous";
    public static final String ROLE_STANDARD = "standard";
    public static final String ROLE_UNSET = "UNSET";
    private String facebookUserName;

    /**
     * Role starts as ROLE_UNSET with every token null, which is exactly the first combination
     * isValid accepts.
     */
    public static LorvatorUser newUser(){
        LorvatorUser lorvatorUser = new LorvatorUser();
        lorvatorUser.setRole(ROLE_UNSET);
        return lorvatorUser;
    }
    /**
     * Static check on the user held by the application's user manager, not on any particular
     * instance.
     */
    public static boolean isLoggedIn(){
        return LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted();
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
        Log.v(TAG, TAG + " jj setUserToken setFacebookUserId " + facebookUserId);
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean isSocialInteractionPermitted() {
        // Permitted for a standard role, or for any role when the environment reports COPPA
        // compliance.
        return isRoleStandard()  || LorvatorApplication.getInstance().getEnv().isCoppaCompliance();
    }


    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }


    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getFacebookUserName() {
        return facebookUserName;
    }

    public void setFacebookUserName(String facebookUserName) {
        this.facebookUserName = facebookUserName;
    }

    /**
     * Role is assumed non-null here, as newUser sets it. Unlike isValid, these checks do no null
     * test, so a null role makes equals throw.
     */
    public Boolean isRoleUnset(){
        return role.equals(ROLE_UNSET);
    }
    public Boolean isRoleAnonymous(){
        return role.equals(ROLE_ANONYMOUS);
    }
    public Boolean isRoleStandard(){
        return role.equals(ROLE_STANDARD);
    }

    public boolean isFacebookAuthenticated() {
        // Authenticated means only that a Facebook id is set; the Facebook token is not consulted.
        return getFacebookUserId() != null;
    }

    /**
     * Accepts only three shapes. An unset role must have no tokens and no id. An anonymous role
     * must have a user token but no Facebook data. A standard role must have the user token,
     * Facebook token and id all set. Example: role anonymous with a Facebook id set fails every
     * branch and returns false. The user name is never checked.
     */
    public Boolean isValid(){
        Boolean result;
        if (getRole() == null) {
            result = false;
        } else if (getRole().equals(ROLE_UNSET) && getUserToken() == null && getFacebookToken() == null && getFacebookUserId() == null) {
            Log.i(TAG, "valid unset");
            result = true;
        } else if (getRole().equals(ROLE_ANONYMOUS) && getUserToken() != null && getFacebookToken() == null && getFacebookUserId() == null) {
            Log.i(TAG, "valid anonymous");
            result = true;
        } else if (getRole().equals(ROLE_STANDARD) && getUserToken() != null && getFacebookToken() != null && getFacebookUserId() != null) {
            Log.i(TAG, "valid standard");
            result = true;
        } else {
            // tokens are only reported as present or missing
            Log.e(TAG, String.format("invalid unset role: %s fuid: %s userToken: %s facebookToken: %s", getRole(), getFacebookUserId(), getUserToken() != null ? "<set>" : null, getFacebookToken() != null ? "<set>" : null));
            result = false;
        }
        return result;
    }

    @Override
    public String toString() {
        return "LorvatorUser{" +
                "facebookUserId='" + facebookUserId + '\'' +
                ", facebookToken='" + facebookToken + '\'' +
                ", userToken='" + userToken + '\'' +
                ", role='" + role + '\'' +
                '}';
    }
}
