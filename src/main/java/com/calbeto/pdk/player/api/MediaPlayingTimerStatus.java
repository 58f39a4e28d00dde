package com.calbeto.pdk.player.api;

/**
 * A tick of the timer that runs while media plays.
 */
public class MediaPlayingTimerStatus {
}
