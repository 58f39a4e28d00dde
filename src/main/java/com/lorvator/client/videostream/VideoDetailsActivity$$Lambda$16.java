/*
 * Completion listener for an Android MediaPlayer that, when playback reaches the end, hands the
 * player to the bound activity's _lambda$configureAutoPlayNextVideo$21.
 */
package com.lorvator.client.videostream;

import android.media.MediaPlayer;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$16 implements MediaPlayer.OnCompletionListener {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$16(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static MediaPlayer.OnCompletionListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$16(videoDetailsActivity);
    }

    public static MediaPlayer.OnCompletionListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$16(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onCompletion(MediaPlayer mediaPlayer) {
        // MediaPlayer also invokes this after an error whose OnErrorListener returned false, so
        // the activity method can run without a normal end of playback.
        this.activity._lambda$configureAutoPlayNextVideo$21(mediaPlayer);
    }
}
