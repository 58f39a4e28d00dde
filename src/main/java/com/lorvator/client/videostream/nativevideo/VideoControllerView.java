/*
 * A media control bar built in code over a player. A Handler on the main looper drives two jobs:
 * progressRunnable refreshes the seek bar every 500 ms while the bar is visible, and hideRunnable
 * hides the bar SHOW_TIMEOUT_MS after the last show. show() restarts both jobs and hide() cancels
 * both. The loaded flag gates show(), so after unload() nothing appears until load() is called.
 * The Lifecycle object lets an owner hide the bar on pause and detach it on destroy.
 */
package com.lorvator.client.videostream.nativevideo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.calbeto.adk.lifecycle.Lifecycle;

/**
 * Play, pause, a seek bar and a full screen button over a player, laid at the bottom of an
 * anchor view. Shown, it hides itself after a few seconds; it works only while loaded.
 */
public class VideoControllerView extends FrameLayout {

    private static final int SHOW_TIMEOUT_MS = 3000;
    /**
     * The seek bar runs from 0 to 1000 and maps linearly onto the player's duration. For a 120000
     * ms video, one step is 120 ms.
     */
    private static final int SEEK_MAX = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageButton pauseButton;
    private final ImageButton fullScreenButton;
    private final SeekBar seekBar;
    private MediaController.MediaPlayerControl player;
    /**
     * Starts true, so show() works before load() is ever called.
     */
    private boolean loaded = true;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts only while visible, so the loop ends by itself once the bar is hidden.
            if (isShowing()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void onPause() {
            hide();
        }

        @Override
        public void onResume() {
        }

        @Override
        public void destroy() {
            hide();
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(VideoControllerView.this);
            }
        }
    };

    public VideoControllerView(Context context, OnClickListener fullScreenListener, int fullScreenIcon) {
        super(context);
        // Stays invisible until show() runs.
        setVisibility(GONE);
        LinearLayout bar = new LinearLayout(context);
        // Semi-transparent black behind the buttons, as ARGB with alpha 0x99.
        bar.setBackgroundColor(0x99000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        pauseButton = new ImageButton(context);
        pauseButton.setBackgroundColor(Color.TRANSPARENT);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    // Refreshes the icon after toggling; show() then restarts the hide timer, so
                    // the bar stays up for another full timeout.
                    updatePausePlay();
                    show();
                }
            }
        });
        bar.addView(pauseButton);
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null && player.canSeekForward()) {
                    // Multiplies in long so that duration times 1000 cannot overflow int. Example:
                    // progress 250 on a 200000 ms video seeks to 50000 ms. Only user drags seek,
                    // and canSeekForward gates backward drags as well.
                    player.seekTo((int) ((long) player.getDuration() * progress / SEEK_MAX));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops auto-hide while a finger is on the seek bar; onStopTrackingTouch calls
                // show(), which starts the timeout again.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });
        // Zero width with weight 1 lets the seek bar take all the space left between the two
        // buttons.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fullScreenButton = new ImageButton(context);
        fullScreenButton.setBackgroundColor(Color.TRANSPARENT);
        fullScreenButton.setImageResource(fullScreenIcon);
        fullScreenButton.setOnClickListener(fullScreenListener);
        bar.addView(fullScreenButton);
        // The bar sits at the bottom, while this view itself fills the anchor it is added to.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Controls a player view: laid over it, and shown when it is tapped.
     */
    public VideoControllerView(Context context, MediaController.MediaPlayerControl player, OnClickListener fullScreenListener,
                               int fullScreenIcon) {
        this(context, fullScreenListener, fullScreenIcon);
        setMediaPlayer(player);
        // Anchoring and tap-to-show apply only when the player is itself a View with a ViewGroup
        // parent.
        if (player instanceof View) {
            View playerView = (View) player;
            if (playerView.getParent() instanceof ViewGroup) {
                setAnchorView((View) playerView.getParent());
            }
            playerView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                        show();
                    }
                    // Returning false leaves the touch to the player view's own handling.
                    return false;
                }
            });
        }
    }

    public void setAnchorView(View anchor) {
        // A view can have only one parent, so it is detached first; the anchor must be a ViewGroup
        // or the cast throws.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ((ViewGroup) anchor).addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        // Syncs the play/pause icon with the new player at once.
        updatePausePlay();
    }

    public ImageButton getFullScreenBtn() {
        return fullScreenButton;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Lets the controls work, once the player has a release to play.
     */
    public void load() {
        loaded = true;
    }

    /**
     * Hides the controls until load() is called again.
     */
    public void unload() {
        loaded = false;
        hide();
    }

    public boolean isShowing() {
        // Visibility doubles as the showing state that progressRunnable checks.
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        setVisibility(VISIBLE);
        // Raises the bar above siblings such as the player view, so the controls are drawn on top
        // and receive touches.
        bringToFront();
        updatePausePlay();
        // Removing the callback before posting keeps repeated show() calls from starting several
        // progress loops.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, SHOW_TIMEOUT_MS);
    }

    public void hide() {
        // Works whether or not the bar is loaded, so unload() can always hide it.
        setVisibility(GONE);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    private void updatePausePlay() {
        boolean playing = player != null && player.isPlaying();
        pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateProgress() {
        if (player != null && player.getDuration() > 0) {
            // Scales the current position into 0..1000 in long arithmetic. An unknown or zero
            // duration skips the update, which avoids dividing by zero.
            seekBar.setProgress((int) ((long) player.getCurrentPosition() * SEEK_MAX / player.getDuration()));
        }
    }
}
