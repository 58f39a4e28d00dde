/*
 * Prepared listener for an Android MediaPlayer that forwards the ready player to the bound
 * activity's _lambda$postponedNativePlayerConfigurationAfterCheckRedirect$19.
 */
package com.lorvator.client.videostream;

import android.media.MediaPlayer;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$14 implements MediaPlayer.OnPreparedListener {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$14(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static MediaPlayer.OnPreparedListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$14(videoDetailsActivity);
    }

    public static MediaPlayer.OnPreparedListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$14(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onPrepared(MediaPlayer mediaPlayer) {
        // MediaPlayer calls this once preparation finishes, so the activity receives a player that
        // is ready to start; the same MediaPlayer instance is passed through.
        this.activity._lambda$postponedNativePlayerConfigurationAfterCheckRedirect$19(mediaPlayer);
    }
}
