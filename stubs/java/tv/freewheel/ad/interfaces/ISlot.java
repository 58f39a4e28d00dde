/*
 * Stand-in for the FreeWheel ad SDK's slot interface (tv.freewheel.ad.interfaces), an ad service
 * that can't be had here: the calls the app makes on an ad slot.
 */
package tv.freewheel.ad.interfaces;

public interface ISlot {

    void pause();

    void resume();

    /** In seconds. */
    double getTotalDuration();

    /** In seconds. */
    double getPlayheadTime();
}
