/*
 * Drives a 1000 ms timer with a 100 ms step by advancing the main looper's clock. It checks that
 * paused time is left out of the timer's progress.
 */
package com.lorvator.client.videostream.nativevideo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CountDownPauseTimerTest {

    private int ticks;
    private boolean finished;

    @Test
    public void pausedTimeDoesNotCountAndTheTimerFinishesAfterItsLength() {
        CountDownPauseTimer timer = new CountDownPauseTimer(1000, 100, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks++;
            }

            @Override
            public void onFinish() {
                finished = true;
            }
        }.create();
        // 300 ms of running gives 300 / 1000 = 30 percent.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(30, timer.timePassedPercent());

        timer.pause();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(30, timer.timePassedPercent());

        timer.resume();
        // Running time is now 300 + 700 = 1000 ms, the full length, so progress reads 100 and
        // onFinish has run; the 500 paused ms add nothing.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(100, timer.timePassedPercent());
        assertEquals(9, ticks);
        assertEquals(true, finished);

        // restart sets progress back to 0 at once, without the looper running.
        timer.restart();
        assertEquals(0, timer.timePassedPercent());
    }
}
