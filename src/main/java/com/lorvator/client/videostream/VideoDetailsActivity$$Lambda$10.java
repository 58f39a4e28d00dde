/*
 * Player error listener that passes each PlayerError from the com.calbeto.adk player to the bound
 * activity's _lambda$configureMpxPlayer$14 method; it keeps no state beyond the activity
 * reference.
 */
package com.lorvator.client.videostream;

import com.calbeto.adk.Player;
import com.calbeto.adk.PlayerError;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$10 implements Player.ErrorListener {
    private final VideoDetailsActivity activity;

    private VideoDetailsActivity$$Lambda$10(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    private static Player.ErrorListener create(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$10(videoDetailsActivity);
    }

    /**
     * Each call returns a new listener instance tied to the given activity.
     */
    public static Player.ErrorListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$10(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onError(PlayerError playerError) {
        // The error object is forwarded unchanged, so any handling happens in the activity.
        this.activity._lambda$configureMpxPlayer$14(playerError);
    }
}
