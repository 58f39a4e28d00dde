/*
 * Stand-in for Braintree's drop-in payment screen (com.braintreepayments.api.dropin), a billing
 * service that can't be had here: it ends at once, unpaid, with RESULT_CANCELED.
 */
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

public class DropInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
