/*
 * Error listener for an Android MediaPlayer that delegates the player, the what code and the extra
 * code to the bound activity's _lambda$postponedNativePlayerConfigurationAfterCheckRedirect$20 and
 * returns its answer.
 */
package com.lorvator.client.videostream;

import android.media.MediaPlayer;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$15 implements MediaPlayer.OnErrorListener {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$15(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static MediaPlayer.OnErrorListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$15(videoDetailsActivity);
    }

    public static MediaPlayer.OnErrorListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$15(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The boolean is returned as is. Under MediaPlayer's contract, false makes the player also
        // call its completion listener, while true marks the error as handled.
        return this.activity._lambda$postponedNativePlayerConfigurationAfterCheckRedirect$20(mediaPlayer, what, extra);
    }
}
