/*
 * Runnable holding an activity and a ReleaseEndEvent that, when run, gives the event to the
 * activity's _lambda$null$8.
 */
package com.lorvator.client.videostream;

import com.calbeto.adk.player.event.api.data.ReleaseEndEvent;

import java.lang.invoke.LambdaForm$Hidden;

final class VideoDetailsActivity$$Lambda$30 implements Runnable {
    private final VideoDetailsActivity activity;
    /**
     * The event is captured at creation, so a deferred run still reports this event even if later
     * ones arrive before it executes.
     */
    private final ReleaseEndEvent event;

    private VideoDetailsActivity$$Lambda$30(VideoDetailsActivity videoDetailsActivity, ReleaseEndEvent releaseEndEvent) {
        this.activity = videoDetailsActivity;
        this.event = releaseEndEvent;
    }

    private static Runnable create(VideoDetailsActivity videoDetailsActivity, ReleaseEndEvent releaseEndEvent) {
        return new VideoDetailsActivity$$Lambda$30(videoDetailsActivity, releaseEndEvent);
    }

    public static Runnable lambdaFactory$(VideoDetailsActivity videoDetailsActivity, ReleaseEndEvent releaseEndEvent) {
        return new VideoDetailsActivity$$Lambda$30(videoDetailsActivity, releaseEndEvent);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Unlike the $28 runnable, which hands its MediaStartEvent to a static method, this one
        // calls an instance method, so it needs the activity as well.
        this.activity._lambda$null$8(this.event);
    }
}
