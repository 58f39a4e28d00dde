package com.lorvator.client.videostream.nativevideo;

import android.os.Handler;
import android.os.Looper;

/**
 * A count-down on the main thread that ticks every countDownInterval and can be paused, resumed
 * and restarted. Paused time doesn't count.
 */
public abstract class CountDownPauseTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final boolean runAtStart;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long millisRemaining;
    private boolean paused = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                return;
            }
            millisRemaining = Math.max(0, millisRemaining - countDownInterval);
            if (millisRemaining == 0) {
                paused = true;
                onFinish();
            } else {
                onTick(millisRemaining);
                handler.postDelayed(this, countDownInterval);
            }
        }
    };

    public CountDownPauseTimer(long millisInFuture, long countDownInterval, boolean runAtStart) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.runAtStart = runAtStart;
        this.millisRemaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Sets the full count-down again, running at once when the timer was made to run at start.
     */
    public CountDownPauseTimer create() {
        pause();
        millisRemaining = millisInFuture;
        if (runAtStart) {
            resume();
        }
        return this;
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (paused && millisRemaining > 0) {
            paused = false;
            handler.postDelayed(tick, countDownInterval);
        }
    }

    public void cancel() {
        pause();
    }

    /**
     * Stops the count-down and sets it back to its full length, paused.
     */
    public void restart() {
        pause();
        millisRemaining = millisInFuture;
    }

    /**
     * The share of the count-down already run, in whole percent.
     */
    public int timePassedPercent() {
        return millisInFuture <= 0 ? 0 : (int) ((millisInFuture - millisRemaining) * 100 / millisInFuture);
    }
}
