package com.lorvator.client.videostream;

import android.media.MediaPlayer;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Stateless video-size listener for an Android MediaPlayer that passes the player, width and
 * height to the static VideoDetailsActivity._lambda$null$18.
 */
final class VideoDetailsActivity$$Lambda$27 implements MediaPlayer.OnVideoSizeChangedListener {
    /**
     * One shared instance is used, since no values are captured.
     */
    private static final VideoDetailsActivity$$Lambda$27 instance = new VideoDetailsActivity$$Lambda$27();

    private VideoDetailsActivity$$Lambda$27() {
    }

    public static MediaPlayer.OnVideoSizeChangedListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Width and height are in pixels, per MediaPlayer, and can be 0 when the size is not
        // known.
        VideoDetailsActivity._lambda$null$18(mediaPlayer, width, height);
    }
}
