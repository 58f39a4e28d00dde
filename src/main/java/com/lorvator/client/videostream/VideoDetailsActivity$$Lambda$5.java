/*
 * Player event listener, shared as one static instance, that casts each incoming PlayerEvent to
 * ReleaseStartEvent and passes it to the static VideoDetailsActivity._lambda$configureMpxPlayer$5.
 */
package com.lorvator.client.videostream;

import com.calbeto.adk.player.event.api.data.PlayerEvent;
import com.calbeto.adk.player.event.api.data.PlayerEventListener;
import com.calbeto.adk.player.event.api.data.ReleaseStartEvent;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$5 implements PlayerEventListener {
    private static final VideoDetailsActivity$$Lambda$5 instance = new VideoDetailsActivity$$Lambda$5();

    private VideoDetailsActivity$$Lambda$5() {
    }

    public static PlayerEventListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onPlayerEvent(PlayerEvent playerEvent) {
        // Any event that is not a ReleaseStartEvent fails this cast with ClassCastException, so
        // the listener suits only that event type.
        VideoDetailsActivity._lambda$configureMpxPlayer$5((ReleaseStartEvent) playerEvent);
    }
}
