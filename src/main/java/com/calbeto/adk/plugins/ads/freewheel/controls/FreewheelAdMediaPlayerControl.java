/*
 * Exposes a FreeWheel ad slot through the AdMediaPlayerControl interface. start and pause forward
 * to the slot given to setCurrentSlot, duration and position are read from that slot and scaled by
 * 1000, and seeking and buffering report nothing.
 */
package com.calbeto.adk.plugins.ads.freewheel.controls;

import android.annotation.TargetApi;

import com.calbeto.pdk.ads.api.AdMediaPlayerControl;

import tv.freewheel.ad.interfaces.ISlot;

public class FreewheelAdMediaPlayerControl implements AdMediaPlayerControl {

    private volatile ISlot currentSlot;
    /**
     * Starts true and is set back to true for each new slot, so isPlaying reports true until pause
     * runs with a non-null slot.
     */
    private boolean playing = true;

    public FreewheelAdMediaPlayerControl() {
    }


    @Override
    public void start() {
        if (currentSlot!= null){
            playing = true;
            currentSlot.resume();
        }
    }

    @Override
    public void pause() {
        if (currentSlot!= null){
            playing = false;
            currentSlot.pause();
        }
    }

    @Override
    public int getDuration() {
        // Returns -1 when no slot is set. Otherwise the slot's value is scaled by 1000 and
        // truncated toward zero, so 12.3456 becomes 12345.
        int rv = -1;
        if (currentSlot != null) {
            Double d = new Double(currentSlot.getTotalDuration() * 1000.0);
            rv = d.intValue();
        }
        return rv;
    }

    @Override
    public int getCurrentPosition() {
        int rv = -1;
        if (currentSlot != null) {
            Double d = new Double(currentSlot.getPlayheadTime() * 1000.0);
            rv = d.intValue();
        }

        return rv;
    }

    @Override
    public void seekTo(int i) {

    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    @TargetApi(18)
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Replacing the slot resets playing to true, whatever the paused state of the previous slot.
     */
    public void setCurrentSlot(ISlot currentSlot) {
        this.currentSlot = currentSlot;
        this.playing = true;
    }

}
