package com.calbeto.pdk.state.impl.android.mediaplayerControl;

/**
 * Which player the media controls go to.
 */
public enum PlayerType {
    AD, CONTENT, STANDBY
}
