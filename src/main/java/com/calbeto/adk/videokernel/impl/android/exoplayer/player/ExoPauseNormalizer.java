package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

/**
 * Keeps the position still while the content is paused: the engine may still report small moves then.
 */
public class ExoPauseNormalizer {

    /**
     * Where the content is, as the player reports it.
     */
    public interface HasCurrentPosition {
        int getCurrentPosition();
    }

    private HasCurrentPosition hasCurrentPosition;
    private int pausedPosition = -1;

    public void setHasCurrentPosition(HasCurrentPosition hasCurrentPosition) {
        this.hasCurrentPosition = hasCurrentPosition;
    }

    /**
     * While paused, the position the content paused at; else the player's.
     */
    public int getCurrentPosition() {
        if (pausedPosition >= 0) {
            return pausedPosition;
        }
        return hasCurrentPosition == null ? -1 : hasCurrentPosition.getCurrentPosition();
    }

    public void pause() {
        pausedPosition = hasCurrentPosition == null ? -1 : hasCurrentPosition.getCurrentPosition();
    }

    public void start() {
        pausedPosition = -1;
    }

    public void seek() {
        pausedPosition = -1;
    }

    public void load() {
        pausedPosition = -1;
    }
}
