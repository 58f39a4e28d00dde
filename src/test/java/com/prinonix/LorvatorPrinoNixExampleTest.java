/*
 * Runs the usage from the README against the local backend that AppHostTest provides. It
 * initialises the library with client code lorvatorcc and a custom http host, then fetches the
 * video items of channel 'videos' through a callback. It checks that those items were also saved,
 * then removes them all from the database.
 */
package com.prinonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.prinonix.model.videoitem.compact.VideoItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LorvatorPrinoNixExampleTest extends AppHostTest {

    @Test
    public void theReadmeExampleGetsAChannelsVideoItemsSavesThemAndClearsThem() throws Exception {
        // The README's example, pointed at the stand-in.
        Map<String, String> settings = new HashMap<>();
        settings.put(LorvatorPublicEnvironment.SdkLorvatorEnvKeys.KEY_NET_PROTOCOL, "http");
        // USE_CUSTOM makes init take the protocol and host from these settings; here that is the
        // local backend's port on 127.0.0.1.
        settings.put(LorvatorPublicEnvironment.SdkLorvatorEnvKeys.KEY_CUSTOM_HOST_NAME, "127.0.0.1:" + host.backend.getPort());
        LorvatorPrinoNix.init(RuntimeEnvironment.getApplication(), "lorvatorcc",
                LorvatorPublicEnvironment.ServerBaseUri.USE_CUSTOM, settings);
        List<VideoItem> received = new ArrayList<>();
        // The callback collects the items after the fetch, so the list fills later.
        LorvatorPrinoNix.Model_Scope.getVideoItems("videos", (videoItems, channelId) -> received.addAll(videoItems));

        // runUntil's boolean result is asserted, so the test fails if the three items never
        // arrive.
        assertTrue(AppHost.runUntil(() -> received.size() == 3));
        // The same three items must be readable from the database for that channel.
        assertEquals(3, VideoItem.getAll("videos").size());
        LorvatorPrinoNix.removeAllVideoItemsFromDb();
        // getAll() is called without a channel to check that no items remain at all.
        assertEquals(0, VideoItem.getAll().size());
    }
}
