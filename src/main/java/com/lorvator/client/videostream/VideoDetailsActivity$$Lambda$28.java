/*
 * Runnable that captures a MediaStartEvent and, when run, passes it to the static
 * VideoDetailsActivity._lambda$null$12; it holds no activity.
 */
package com.lorvator.client.videostream;

import com.calbeto.adk.player.event.api.data.MediaStartEvent;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$28 implements Runnable {
    /**
     * The event is fixed at creation, so a later run still delivers the event that was current
     * when this was built.
     */
    private final MediaStartEvent event;

    private VideoDetailsActivity$$Lambda$28(MediaStartEvent mediaStartEvent) {
        this.event = mediaStartEvent;
    }

    private static Runnable create(MediaStartEvent mediaStartEvent) {
        return new VideoDetailsActivity$$Lambda$28(mediaStartEvent);
    }

    public static Runnable lambdaFactory$(MediaStartEvent mediaStartEvent) {
        return new VideoDetailsActivity$$Lambda$28(mediaStartEvent);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        VideoDetailsActivity._lambda$null$12(this.event);
    }
}
