package com.calbeto.adk.lifecycle;

/**
 * The parts of a player follow their host's life: paused, resumed, and destroyed at its end.
 */
public interface Lifecycle {

    void onPause();

    void onResume();

    void destroy();
}
