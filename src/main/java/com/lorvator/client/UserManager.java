package com.lorvator.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.LorvatorUserSync;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.brasavan.android.restapp.SoiDataSyncManager;

/*
    Keeps the identity state of the application (facebook token, facebook user id,
    ab user token, user role) and persists it in the default shared preferences.
*/


public class UserManager {

    public UserManager(){

    }


    static final String TAG = UserManager.class.getSimpleName();
    static final String MULTI_LOGIN_AUTH_TYPE_FACEBOOK="facebook";
    static final String STATE_LORVATOR_USER = "STATE_LORVATOR_USER";
    static final String STATE_ANONYMOUS = "STATE_ANONYMOUS";
    static final String STATE_COMPLETE = "STATE_COMPLETE";
    static final String STATE_FACEBOOK_TOKEN = "STATE_FACEBOOK_TOKEN";
    static final String STATE_FACEBOOK_USERID = "STATE_FACEBOOK_USERID";
    static final String STATE_NO_AUTH = "STATE_NO_AUTH";

    private String facebookToken;
    private String facebookUserId;
    private LorvatorUser lorvatorUser;


	/**
	 * Replaces the current user with a fresh one and stores it before the Facebook session is
	 * dropped. saveUser reads the user through getLorvatorUser, so setLorvatorUser must run before
	 * saveUser.
	 */
	public void resetUser(){

		/*  create and save a new user; clear facebook login */

        LorvatorApplication.trackBreadcrumb("UserManager::resetUser()");

        setLorvatorUser(LorvatorUser.newUser());
        PreferenceManager.getDefaultSharedPreferences(LorvatorApplication.getInstance().getApplicationContext()).edit()
                .remove("facebookUid").remove("facebookToken").remove("role")
                .remove("userToken").remove("userName").commit();
        saveUser();
        resetFacebook();


    }

    /**
     * Clears only the in-memory Facebook fields and logs out of the Facebook SDK. The Facebook id
     * and token kept on the LorvatorUser and in preferences stay as they are.
     */
    public void resetFacebook(){

        LorvatorApplication.trackBreadcrumb("UserManager::resetFacebook()");
        facebookToken=null;
        facebookUserId=null;
        LoginManager.getInstance().logOut();


    }


    /* takes the facebook credentials from the current profile/access token
       and then requests the Lorvator user.
     */

    public void updateFacebookUser(Profile profile){

        LorvatorApplication.trackBreadcrumb("UserManager::updateFacebookUser()");


        // Credentials are taken only when the SDK holds a current profile. Otherwise the fields
        // keep their earlier values.
        if (Profile.getCurrentProfile()!=null){
            facebookUserId=profile.getId();
            facebookToken= (AccessToken.getCurrentAccessToken()!=null ? AccessToken.getCurrentAccessToken().getToken(): null) ;
            getLorvatorUser().setFacebookUserName(profile.getName());

            Log.i(TAG, String.format("success facebook userId <%s> request success",profile.getId()));
            saveUser();
        }
        else{
            Log.e(TAG,"error facebook userId request failed");
        }

        // The sync request is sent even when no profile was found. requestLorvatorUser then falls
        // back to the id and token stored on the user.
        requestLorvatorUser(MULTI_LOGIN_AUTH_TYPE_FACEBOOK);
    }

    /**
     * True only when both fields were set by updateFacebookUser since the last resetFacebook.
     * Values stored on the LorvatorUser are not counted.
     */
    public Boolean isAllFacebookCredentialsReady(){

        return (facebookToken!=null) && (facebookUserId!=null);
    }


    /**
     * Enqueues a sync request for the Lorvator user.
     *
     * @param authType e.g. "facebook"
     */


    public void requestLorvatorUser( String authType){

        LorvatorApplication.trackBreadcrumb("UserManager::requestLorvatorUser()");

        LorvatorUserSync task= new LorvatorUserSync();
        task.setClientCode(LorvatorApplication.getInstance().getOuterClientCode());
        task.setAuthType(authType);

        // Each field prefers this session's value over the stored one, chosen separately, so the
        // id and token may come from different sources.
        task.setFacebookUserId( (facebookUserId!=null)? facebookUserId : getLorvatorUser().getFacebookUserId());
        task.setFacebookToken( (facebookToken!=null)? facebookToken: getLorvatorUser().getFacebookToken());

        // With no role set, the campaign's provisional token is sent as the user token in place of
        // any stored one.
        if (getLorvatorUser().isRoleUnset()){

            if (isAllFacebookCredentialsReady())
                Log.w(TAG, String.format("invalid state, facebook credentials without CampaignAuth, ab-user-token unavailable, facebook credentials will not be supplied"));

            String provisional=
                    LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getProvisionalToken();
            Log.i(TAG, String.format("submit provisional for anonymous (%s): ", provisional != null ? "<set>" : null));
            task.setUserToken(provisional);

        }

        else {

            Log.i(TAG, String.format("role (%s) > unset", getLorvatorUser().getRole()));

            // An anonymous user is submitted only with a complete Facebook pair from this session.
            // Otherwise nothing is enqueued.
            if (getLorvatorUser().isRoleAnonymous() && !isAllFacebookCredentialsReady() ){
                Log.w(TAG,String.format("refusing invalid resubmission/role transition (anonymous + null facebook)" ));
                return;
            }

            Log.i(TAG, String.format("existing auth and facebook creds, request promotion from %s", getLorvatorUser().getRole()));
            task.setUserToken(getLorvatorUser().getUserToken());
            task.setFacebookUserName((lorvatorUser.getFacebookUserName()!=null)? lorvatorUser.getFacebookUserName() : getLorvatorUser().getFacebookUserName());

            // Any role other than unset needs a stored user token. Without one the request is
            // dropped before enqueueing.
            if (task.getUserToken()==null){
                Log.e(TAG,"unable to promote without ab-user-token");
                return;
            }
        }

        Log.i(TAG, "jj task params authType "+  task.authType +" facebookToken "+
                (task.facebookToken != null ? "<set>" : null) + " FacebookUserId "+ task.getFacebookUserId()
                +" payload "+ new String (Base64.decode(task.getPayload(), Base64.URL_SAFE | Base64.NO_WRAP)) );

        // Builds a dump for verbose logging only. The loop does not change the task.
        String s="";
        for (Pair<String, String> p : task.getParams())
            s=s+ p.first+ " : " +p.second+ "\n";

        Log.v(TAG, "jj task params from getPArams() "+ s);

        SoiDataSyncManager.getInstance().enqueueDownload(task);
    }

    /**
     * Loads the user from preferences on first access. An invalid saved user is replaced by a new
     * one, which is not written back here.
     */
    public LorvatorUser getLorvatorUser(){
        if (lorvatorUser==null) {

            LorvatorUser savedUser=getSavedUser(LorvatorApplication.getInstance().getApplicationContext());
            if (savedUser.isValid())
                lorvatorUser=savedUser;
            else
                lorvatorUser=LorvatorUser.newUser();
        }
        return lorvatorUser;
    }

    /**
     * Records the Facebook id, user token and role as crash extra data before the reference is
     * replaced, so the argument must not be null.
     */
    public void setLorvatorUser(LorvatorUser lorvatorUser) {

        LorvatorApplication.trackBreadcrumb("UserManager::setLorvatorUser()");
        BugSenseHandler.addCrashExtraData("um_facebookUserId", lorvatorUser.getFacebookUserId());
        BugSenseHandler.addCrashExtraData("um_userToken", lorvatorUser.getUserToken());
        BugSenseHandler.addCrashExtraData("um_role", lorvatorUser.getRole());
        this.lorvatorUser = lorvatorUser;


    }


    /**
     * Builds a user from the stored keys. A missing key leaves that field at its LorvatorUser
     * default. The key names must match the ones saveUser writes.
     */
    public LorvatorUser getSavedUser(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        LorvatorUser lorvatorUser = new LorvatorUser();

        if (preferences.contains("facebookUid")) {
            lorvatorUser.setFacebookUserId(preferences.getString("facebookUid", null));
        }

        if (preferences.contains("facebookToken")) {
            lorvatorUser.setFacebookToken(preferences.getString("facebookToken", null));
        }

        if (preferences.contains("role")) {
            lorvatorUser.setRole(preferences.getString("role", null));
        }

        if (preferences.contains("userToken")) {
            lorvatorUser.setUserToken(preferences.getString("userToken", null));
        }

        if (preferences.contains("userName")) {
            lorvatorUser.setFacebookUserName(preferences.getString("userName", null));
        }
        return lorvatorUser;
    }

    /**
     * Only non-null fields are written, so a null field never erases an older stored value. commit
     * writes synchronously.
     */
    public void saveUser() {
        LorvatorApplication.trackBreadcrumb("UserManager::saveUser()");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LorvatorApplication.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        LorvatorUser user= getLorvatorUser();

        if (!user.isValid()) {
            Log.e(TAG, String.format("refusing to save invalid user role %s",
                    getLorvatorUser().getRole()));
            return;
        }


            if (user.getFacebookUserId() != null) {
                editor.putString("facebookUid", user.getFacebookUserId());
            }

            if (user.getFacebookToken() != null) {
                editor.putString("facebookToken", user.getFacebookToken());
            }

            if (user.getRole() != null) {
                editor.putString("role", user.getRole());
            }

            if (user.getUserToken() != null) {
                editor.putString("userToken", user.getUserToken());
            }

            if (user.getFacebookUserName() != null) {
                editor.putString("userName", user.getFacebookUserName());
            }

        editor.commit();
    }




}
