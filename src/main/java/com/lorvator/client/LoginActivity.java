/*
 * Hosts the session login fragment and sets this activity's result from local broadcasts. onCreate
 * runs the COPPA check, puts a SessionLoginFragment into bootstrap_frame and registers
 * mMessageReceiver. The receiver stays registered until onDestroy. A user-update broadcast leads
 * to authenticationComplete, which returns RESULT_OK only when the current user is
 * Facebook-authenticated. A close broadcast cancels the activity. The resume, pause and stop hooks
 * pass the lifecycle on to the Facebook event helpers.
 */
package com.lorvator.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.lorvator.client.coppa.CoppaCheckUtil;
import com.lorvator.client.facebook.LorvatorFacebookUtils;
import com.facebook.appevents.AppEventsLogger;

public class LoginActivity extends FragmentActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
	public static final int LOGIN_REQUEST_CODE = 5587;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView, so the check happens before any UI or fragment is built.
		CoppaCheckUtil.checkCoppaThrowIfTrue(TAG);
		setContentView(R.layout.activity_login);

    	FragmentManager fragmentManager = getSupportFragmentManager();
    	// When the caller omits the "isCloseEnabled" extra, the fragment gets 0.
    	SessionLoginFragment fragment = SessionLoginFragment.newInstance(getIntent().getIntExtra("isCloseEnabled", 0));
    	// commitAllowingStateLoss lets the transaction go through even if the state has already
    	// been saved.
    	fragmentManager.beginTransaction().replace(R.id.bootstrap_frame, fragment).commitAllowingStateLoss();

    	IntentFilter intentFilter   = new IntentFilter("com.lorvator.INTENT_UPDATE_CAMPAIGN");
		// The receiver compares action strings exactly, case included, so these strings must match
		// the ones tested in onReceive character for character. The campaign-update action is
		// registered but only reaches the log line.
		intentFilter.addAction("com.lorvator.INTENT_UPDATE_USEr");
		intentFilter.addAction("com.lorvator.INTENT_LOGIN_USER_CLOSE");
		// Registered in onCreate and removed in onDestroy, so broadcasts are handled even while
		// the activity is stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LorvatorFacebookUtils.onContextStopIfAllowed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LorvatorFacebookUtils.activateAppIfAllowed(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
	    	Log.i(TAG, "LoginActivity.onReceive intent.getAction() = " + intent.getAction());
            
            if(intent.getAction().equals("com.lorvator.INTENT_UPDATE_USEr"))
            {
            	 authenticationComplete();
            }
            else if(intent.getAction().equals("com.lorvator.INTENT_LOGIN_USER_CLOSE"))
            {
            	// The close broadcast always cancels, whatever the login state.
            	LoginActivity.this.setResult(Activity.RESULT_CANCELED);
            	LoginActivity.this.finish();
            }
        }
    };

	public void authenticationComplete()
    {
		// The user's Facebook state, not the broadcast itself, decides between success and
		// failure.
		if(LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isFacebookAuthenticated())
		{
			Log.d(TAG, "LoginActivity.authentication Complete " + LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isFacebookAuthenticated());
			
			setResult(Activity.RESULT_OK );
		}
		else
		{
			Log.d(TAG, "LoginActivity.authentication Failed");
			String msg = getResources().getString(R.string.login_failure);
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			
			setResult(Activity.RESULT_CANCELED);
		}
	
		// Both branches set a result first, so the caller's onActivityResult always sees OK or
		// CANCELED.
		finish();
    }

	@Override
    public void onDestroy()
    {
		// Unregistered before super.onDestroy so no broadcast can reach a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	    super.onDestroy();
    }
}
