/*
 * Base activity whose one working operation hides the keyboard and then pops the top fragment from
 * the support back stack. The menu, page-selection and back-listener hooks only log a stub message
 * here.
 */
package com.lorvator.client;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lorvator.client.service.CommonUtilities;
import com.lorvator.service.model.AvailablePage;

public class AbBaseActivity extends AppCompatActivity {

    private static final String TAG = AbBaseActivity.class.getSimpleName();

    public void popPrimaryFragmentPage() {
        // Closes the keyboard before the pop, so it does not stay open over the page that is
        // revealed.
        CommonUtilities.hideKeyboard(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The pop is queued and runs when the manager next executes pending transactions; with an
        // empty back stack it does nothing.
        fragmentManager.popBackStack();
    }

    public void toggleLeftMenu() {
        Log.v(TAG, "toggleLeftMenu STUB ");
    }

    public void selectPrimaryFragmentPageTop(AvailablePage avPage) {
        Log.v(TAG, "selectPrimaryFragmentPageTop STUB ");
    }

    public void selectAddContentFragmentPage(AvailablePage parentPage) {
        Log.v(TAG, "selectAddContentFragmentPage STUB ");
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        Log.v(TAG, "setOnBackListener STUB ");
    }
}
