/*
 * Stand-in for Braintree's drop-in payment UI (com.braintreepayments.api.dropin), a billing
 * service that can't be had here: the drop-in screen ends at once with no payment.
 */
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {

    private String clientToken;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    /** An intent for the drop-in screen, which ends unpaid. */
    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class).putExtra("clientToken", clientToken);
    }
}
