/*
 * Lets a component accept the listener that handles back presses.
 */
package com.lorvator.client;

public interface OnBackListenerHolder {
    void setOnBackListener(OnBackListener listener);
}
