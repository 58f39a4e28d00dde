/*
 * Plays releases from a local test backend through Player and checks the order of the events its
 * listeners record. player() registers listeners for release start, media start (with the clip
 * URL), release end and errors. All of them append to one shared events list, so the assertions
 * compare that list in order. ShadowLooper advances the main looper so that playback time passes
 * without waiting in real time.
 */
package com.calbeto.adk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.api.data.ReleaseEndEvent;
import com.calbeto.adk.player.event.api.data.ReleaseStartEvent;
import com.lorvator.client.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private Player player() {
        Player player = new Player(new FrameLayout(RuntimeEnvironment.getApplication()));
        player.asEventDispatcher().addEventListener(ReleaseStartEvent.getType(), e -> events.add("release start"));
        player.asEventDispatcher().addEventListener(MediaStartEvent.getType(), e -> events.add("media start " + e.getClip().getURL()));
        player.asEventDispatcher().addEventListener(ReleaseEndEvent.getType(), e -> events.add("release end"));
        player.addErrorListener(error -> events.add("error " + error.getPlayerErrorType()));
        return player;
    }

    @Test
    public void aReleasePlaysItsBestRenditionToTheEnd() throws Exception {
        AppHost host = new AppHost();
        try {
            Player player = player();
            player.setEndUserTokenProvider(() -> "user-token");
            // The backend's port is fixed only when AppHost starts, so every URL is built from it.
            player.playReleaseUrl(new URL("http://127.0.0.1:" + host.backend.getPort() + "/mpx/r1"));
            assertTrue(AppHost.runUntil(() -> events.size() == 2));
            // The media started is the r1-1600 file, the rendition the player picks for this
            // release.
            String media = "media start http://127.0.0.1:" + host.backend.getPort() + "/files/r1-1600.mp4";
            assertEquals(Arrays.asList("release start", media), events);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertTrue(player.asMediaPlayerControl().isPlaying());

            // The next release ends this one; its engine, released, ends nothing of the next.
            player.playReleaseUrl(new URL("http://127.0.0.1:" + host.backend.getPort() + "/mpx/r2"));
            assertTrue(AppHost.runUntil(() -> events.size() == 5));
            // Advancing 25 seconds adds no event, so the second release is still playing; the next
            // 6 seconds bring its end.
            ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
            assertEquals(5, events.size());
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("release start", media, "release end", "release start",
                    "media start http://127.0.0.1:" + host.backend.getPort() + "/files/r2-1600.mp4", "release end"), events);
        } finally {
            // Stopped in finally so that the backend's port is freed even when an assertion fails.
            host.stop();
        }
    }

    @Test
    public void anUnreachableReleaseReachesTheErrorListener() throws Exception {
        AppHost host = new AppHost();
        String unreachable = "http://127.0.0.1:" + host.backend.getPort() + "/mpx/r2";
        // Stopping the host before playing leaves a URL with nothing listening on it, so the
        // release request fails.
        host.stop();
        player().playReleaseUrl(new URL(unreachable));
        assertTrue(AppHost.runUntil(() -> events.size() == 1));
        assertEquals("error RELEASE_ERROR", events.get(0));
    }
}
