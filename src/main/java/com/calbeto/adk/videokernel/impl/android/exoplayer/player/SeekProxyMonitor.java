/*
 * Wraps a player control so callers can follow a seek: seekTo forwards the seek to the control,
 * then initSeek records the target, sets SEEKING, fires a seek-start event and schedules a task on
 * a one-thread scheduler every 100 ms. Under the instance lock, the task moves SEEKING to
 * POST_SEEK once the position is within 800 of the target and no buffering is reported, firing
 * seek-complete(true). It then moves POST_SEEK to NOT_SEEKING once the position passes the target,
 * firing seek-complete(false), and cancels itself when idle. While a seek is tracked,
 * getCurrentPosition reports the target, not the player's position. setControl must come before
 * seekTo, and destroy stops the scheduler and removes the buffering handler registered in the
 * constructor.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.widget.MediaController;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackBufferingUpdate;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;
import com.calbeto.pdk.playback.api.data.PlaybackSeekStart;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Tracks a seek on the player:
 * - fires an onSeekStart event when a seek begins
 * - polls the player position and fires onSeekComplete events once the position has reached the seek location
 * - reports the seek location from getCurrentPosition while a seek is in progress.
 */
public class SeekProxyMonitor implements Lifecycle {

  /**
   * Holds the buffering-handler registration so destroy can remove it.
   */
  private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
  /**
   * -1 means no seek target is being tracked.
   */
  private int seekPosition = -1;
  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  private Runnable monitorTask;
  /**
   * Volatile so getCurrentPosition and log, which read it without the lock, see changes made by
   * the polling thread.
   */
  private volatile SeekState state = SeekState.NOT_SEEKING;
  private MediaController.MediaPlayerControl control;
  /**
   * Written by the buffering handler; while true, a seek cannot leave SEEKING even if the position
   * is close.
   */
  private boolean buffering = false;
  private ScheduledFuture<?> monitorHandle;
  private HasPlaybackStatusHandler hasPlaybackStatusHandler;

  public SeekProxyMonitor(final HasPlaybackStatusHandler hasPlaybackStatusHandler) {
    this.hasPlaybackStatusHandler = hasPlaybackStatusHandler;
    monitorTask = new Runnable() {
      @Override
      public void run() {
        synchronized (SeekProxyMonitor.this) {
        // Needs setControl to have been called before any seek starts the task.
        int currentPosition = control.getCurrentPosition();
        if (state == SeekState.SEEKING) {
          // With a target of 30000 and a position of 29300, the gap is 700, so the seek counts as
          // complete unless buffering; at 28000 the gap is 2000 and polling goes on.
          if (Math.abs(currentPosition - seekPosition) < 800 && !buffering) {
            String msg = String.format("Switching to post seek, position %s is close to seek location %s",
                currentPosition, seekPosition);
            log(msg, state, LogLevel.DEBUG);
            hasPlaybackStatusHandler.getOnSeekCompleteHandler().fireEvent(
                new ValueChangeEvent<>(new PlaybackSeekComplete(true)));
            state = SeekState.POST_SEEK;
          }
        } else if (state == SeekState.POST_SEEK) {
          // Strictly greater: a position equal to the target keeps POST_SEEK, and
          // getCurrentPosition keeps reporting the target.
          if (currentPosition > seekPosition) {
            String msg = String.format("Switching to not seeking, position %s is greater than seek location %s",
                currentPosition, seekPosition);
            log(msg, state, LogLevel.DEBUG);
            hasPlaybackStatusHandler.getOnSeekCompleteHandler().fireEvent(
                new ValueChangeEvent<>(new PlaybackSeekComplete(false)));
            state = SeekState.NOT_SEEKING;
            // Clears the target so idle reads fall back to the control's position.
            seekPosition = -1;
          }
        } else {
          log("Nice stopping monitor", state, LogLevel.INFO);
          // cancel(false) lets this run finish and stops later runs; the next seek schedules a new
          // task.
          monitorHandle.cancel(false);
        }
        }
      }
    };

    // The registration is kept so destroy can detach this handler.
    handlerRegistrations.add(hasPlaybackStatusHandler.getOnBufferingUpdateHandler()
        .addValueChangeHandler(
            new ValueChangeHandler<PlaybackBufferingUpdate>() {
              @Override
              public void onValueChange(ValueChangeEvent<PlaybackBufferingUpdate> event) {
                buffering = event.getValue().isBuffering();
              }
            }));
  }

  public void setControl(MediaController.MediaPlayerControl control) {
    this.control = control;
  }

  public void seekTo(int position) {
    log("SeekTo", state, LogLevel.INFO);
    // The control seeks first, and tracking starts afterwards.
    control.seekTo(position);
    initSeek(position);
  }

  /**
   * Synchronized so the new target and state cannot change in the middle of a poll.
   */
  public synchronized void initSeek(int position) {
    log("initSeek", state, LogLevel.INFO);
    this.seekPosition = position;
    this.state = SeekState.SEEKING;
    hasPlaybackStatusHandler.getOnSeekStartHandler().fireEvent(new ValueChangeEvent<>(new PlaybackSeekStart(position)));
    // Restarts polling from the SEEKING state even if an earlier seek was still being tracked.
    startMonitor();
  }

  /**
   * Returns -1 when idle with no control; during SEEKING or POST_SEEK it returns the target, e.g.
   * 30000 until the position passes 30000.
   */
  public int getCurrentPosition() {
    int retVal = -1;
    if(state == SeekState.NOT_SEEKING) {
      if(control == null) {
        return retVal;
      }

      retVal = control.getCurrentPosition();
    } else {
      retVal = seekPosition;
    }

    log("getCurrentPosition returning " + retVal, state, LogLevel.DEBUG);
    return retVal;
  }

  public void reset() {
    log("reset", state, LogLevel.INFO);
    this.seekPosition = -1;
    this.state = SeekState.NOT_SEEKING;
    stopMonitor();
  }

  private void startMonitor() {
    log("startMonitor", state, LogLevel.INFO);
    // Cancels any earlier schedule so only one polling task runs; the first poll runs with no
    // delay.
    stopMonitor();
    monitorHandle = scheduler.scheduleAtFixedRate(monitorTask, 0, 100, TimeUnit.MILLISECONDS);
  }

  private void stopMonitor() {
    if (monitorHandle != null) {
      log("Force stopping monitor", state, LogLevel.INFO);
      // cancel(true) may interrupt a poll that is running.
      monitorHandle.cancel(true);
    } else {
      log("Skipping stop monitor", state, LogLevel.INFO);
    }
  }

  @Override
  public void onPause() {
    // NO OP
  }

  @Override
  public void onResume() {
    // NO OP
  }

  @Override
  public void destroy() {
    stopMonitor();
    // Lets queued work finish, waits up to 60 seconds, then forces termination.
    scheduler.shutdown();
    try {
      if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
        scheduler.shutdownNow();
      }
    } catch (InterruptedException e) {
      // If the wait is interrupted, shutdown is forced at once.
      scheduler.shutdownNow();
    }
    monitorTask = null;
    // Removes each registration and drains the list, so the handler no longer changes buffering.
    while(!handlerRegistrations.isEmpty()) {
      handlerRegistrations.remove(0).removeHandler();
    }
  }

  private void log(String msg, SeekState state, LogLevel level) {
    String message = msg + " with state " + state;
    String className = getClass().getSimpleName();

    // Only the two levels exist, so there is no default branch.
    switch (level) {
      case INFO:
        Debug.get().info(message, className);
        break;

      case DEBUG:
        Debug.get().debug(message, className);
        break;
    }
  }

  private enum LogLevel {
    INFO,
    DEBUG
  }

  private enum SeekState {
    NOT_SEEKING,
    SEEKING,
    POST_SEEK
  }
}
