/*
 * Player event listener bound to one VideoDetailsActivity; it casts each PlayerEvent to
 * MediaStartEvent and forwards it to that activity's _lambda$configureMpxPlayer$13. Because it
 * holds an activity, lambdaFactory$ builds a new listener on every call.
 */
package com.lorvator.client.videostream;

import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.api.data.PlayerEvent;
import com.calbeto.adk.player.event.api.data.PlayerEventListener;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$9 implements PlayerEventListener {
    private final VideoDetailsActivity arg$1;

    private VideoDetailsActivity$$Lambda$9(VideoDetailsActivity videoDetailsActivity) {
        this.arg$1 = videoDetailsActivity;
    }

    private static PlayerEventListener get$Lambda(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$9(videoDetailsActivity);
    }

    public static PlayerEventListener lambdaFactory$(VideoDetailsActivity videoDetailsActivity) {
        return new VideoDetailsActivity$$Lambda$9(videoDetailsActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onPlayerEvent(PlayerEvent playerEvent) {
        // An event that is not a MediaStartEvent fails this cast with ClassCastException, so the
        // listener suits only that event type.
        this.arg$1._lambda$configureMpxPlayer$13((MediaStartEvent) playerEvent);
    }
}
