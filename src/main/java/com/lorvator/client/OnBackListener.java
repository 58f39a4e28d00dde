package com.lorvator.client;

/**
 * Lets a component react to a back-button press passed to it.
 */
public interface OnBackListener {
    // Callback for back press
    boolean onBackPressed();
}
