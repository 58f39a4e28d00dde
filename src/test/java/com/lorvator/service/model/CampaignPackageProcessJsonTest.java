/*
 * Feeds the 'app' object of a JSON file through CampaignPackage.processJson for client code
 * lorvatorcc, then reads the stored campaign back through the app's DaoSession. The first test
 * checks the campaign's fields, pages, media, theme settings, user profiles and bootstrap actions.
 * It then syncs an edited copy and checks that a changed theme value and an emptied step list
 * replace what was stored. The second test checks that media without a cachePartition key are
 * still stored.
 */
package com.lorvator.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.service.task.CampaignPackageSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CampaignPackageProcessJsonTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> campaignJson() throws Exception {
        // The path is resolved against the working directory the tests run in.
        try (FileReader reader = new FileReader("stubs/server/backend.json")) {
            // Parsing into LinkedTreeMap gives nested maps and lists, and Gson makes every JSON
            // number a Double. That is why the step below uses 7.0 and 1.0.
            Map<String, Object> data = new Gson().fromJson(reader, LinkedTreeMap.class);
            return (Map<String, Object>) data.get("app");
        }
    }

    private static void sync(Map<String, Object> json) {
        CampaignPackageSync request = new CampaignPackageSync();
        // This is the same client code the tests later look the campaign up by.
        request.setClientCode("lorvatorcc");
        CampaignPackage.processJson(LorvatorApplication.getSession(), json, request);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCampaignFillsItsPartsAndTheNextSyncReplacesThem() throws Exception {
        Map<String, Object> json = campaignJson();
        Map<String, Object> step = new HashMap<>();
        step.put("id", 7.0);
        step.put("sortOrder", 1.0);
        step.put("action", "page");
        step.put("availablePageId", "about");
        step.put("includeMode", "once");
        // A single step is added, so exactly one bootstrap action is expected after the sync.
        json.put("bootstrapSequencedActionSteps", new ArrayList<>(Arrays.asList(step)));
        sync(json);

        DaoSession session = LorvatorApplication.getSession();
        CampaignPackage campaign = CampaignPackage.campaignPackageWithClientCode(session, "lorvatorcc");
        assertNotNull(campaign);
        // Each reset drops greenDAO's cached to-many list, so the getters below read the database
        // afresh.
        campaign.resetAvilablePages();
        campaign.resetMedia();
        campaign.resetUserProfiles();
        campaign.resetBootstrapActions();
        assertEquals("Lorvator Live", campaign.getName());
        assertEquals("stream", campaign.getInitialPageId());
        // Counts are compared with the JSON's own lists and map, so the expected values follow
        // whatever the file holds.
        assertEquals(((List<Object>) json.get("availablePages")).size(), campaign.getAvilablePages().size());
        assertEquals(((List<Object>) json.get("media")).size(), campaign.getMedia().size());
        assertEquals(((Map<String, Object>) json.get("theme")).size(), campaign.getThemeSettings().size());
        assertEquals("#1E3A5F", ThemeSetting.findOneWithKey("headerBackgroundColor", campaign, session).getValueString());
        assertEquals(2, campaign.getUserProfiles().size());
        assertEquals(1, campaign.getBootstrapActions().size());

        ((List<Object>) json.get("media")).remove(1);
        ((Map<String, Object>) json.get("theme")).put("headerBackgroundColor", "#000000");
        // With an empty step list, the stored action must go away. This shows actions are replaced
        // by each sync, not merged.
        json.put("bootstrapSequencedActionSteps", new ArrayList<>());
        sync(json);

        // The lists are reset again because those read after the first sync are still cached on
        // the entity.
        campaign.resetThemeSettings();
        campaign.resetBootstrapActions();
        campaign.resetMedia();
        assertEquals("#000000", ThemeSetting.findOneWithKey("headerBackgroundColor", campaign, session).getValueString());
        // The count must still equal the edited map's size, so the changed key updates its row and
        // adds no duplicate.
        assertEquals(((Map<String, Object>) json.get("theme")).size(), campaign.getThemeSettings().size());
        assertEquals(0, campaign.getBootstrapActions().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void articlesWithoutACachePartitionAreStored() throws Exception {
        Map<String, Object> json = campaignJson();
        for (Map<String, Object> article : (List<Map<String, Object>>) json.get("media")) {
            // The key is removed from every article, so the sync has to store media that lack it
            // altogether.
            article.remove("cachePartition");
        }
        sync(json);

        CampaignPackage campaign = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), "lorvatorcc");
        // The reset makes the count come from the database, not from a cached list.
        campaign.resetMedia();
        assertEquals(((List<Object>) json.get("media")).size(), campaign.getMedia().size());
    }
}
