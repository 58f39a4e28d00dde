/*
 * Sends a "follow" action request and turns the response's item list into AvailablePage records.
 * Those records go under the campaign package found by the super client code, and a campaign
 * update is then broadcast.
 */
package com.lorvator.client.service.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FollowSync  extends ActionsSync {

    public FollowSync() {
        super();
        this.setReqType("follow");
    }

    @Override
    public void processJsonMap(Map<String, Object> responseMap) {
        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(SoiDataSyncManager.getInstance().getSession(), this.getSuperClientCode());
        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) responseMap.get("item");
        AvailablePage.processJson(SoiDataSyncManager.getInstance().getSession(), list, cp);
    }

    /**
     * Builds the list from scratch instead of extending the inherited parameters. It always sends
     * all five pairs: type, the three tokens and action.
     */
    @Override
    public List<Pair<String, String>> getParams() {
        List<Pair<String, String>> params = new LinkedList<Pair<String, String>>();
        params.add(new Pair<String, String>("type", this.getReqType()));
        params.add(new Pair<String, String>("ab_fb_user_token", this.getReqAbFbUserToken()));
        params.add(new Pair<String, String>("ab_campaign_token", this.getReqAbCampaignToken()));
        params.add(new Pair<String, String>("ab_super_campaign_token", this.getReqAbSuperCampaignToken()));
        params.add(new Pair<String, String>("action", this.getReqAction()));
        return params;
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent("com.lorvator.INTENT_UPDATE_CAMPAIGN");
        intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", this.getClientCode());
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
        onCompleteHook();
    }
}
