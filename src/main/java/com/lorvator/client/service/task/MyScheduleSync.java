/*
 * Sends an "event_follow" action and handles two reply forms. A JSON map's item list becomes
 * AvailablePage records under the super client code's campaign package. A plain stream is checked
 * for the text "success". For an "add" action, a successful plain reply flags the matching
 * article's schedule entry as remotely updated, and onSuccess broadcasts a campaign update.
 */
package com.lorvator.client.service.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.MySchedule;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class MyScheduleSync extends ActionsSync {

    public MyScheduleSync() {
        super();
        this.setReqType("event_follow");
    }

    @Override
    public void processJsonMap(Map<String, Object> responseMap) {
        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(SoiDataSyncManager.getInstance().getSession(), this.getSuperClientCode());
        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) responseMap.get("item");
        AvailablePage.processJson(SoiDataSyncManager.getInstance().getSession(), list, cp);
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent("com.lorvator.INTENT_UPDATE_CAMPAIGN");
        intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", getClientCode());
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public boolean processStream(InputStream zis) {
        // the server answers with the plain text "success"
        StringWriter writer = new StringWriter();

        try {
            IOUtils.copy(zis, writer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String theString = writer.toString();

        if (theString.equals("success")) {
            if (getReqAction().equals("add")) {
                return processFollow();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Deletes the schedule entry of the article whose remote id is the request id, searching the
     * active outer campaign package. Returns true in every case.
     */
    @Deprecated
    public boolean processDelete() {
        ArticlePackage ap = ArticlePackage.findArticleWithRemoteId(LorvatorApplication.getSession(), getReqId(), LorvatorApplication.getInstance().getActiveOuterCampaignPackage());
        if (ap != null) {
            MySchedule mySchedule = ap.getMySchedule();
            if (mySchedule != null) {
                mySchedule.delete();
            }
        }
        return true;
    }

    /**
     * Finds the article the same way as processDelete and flags its schedule entry. Returns true
     * even when the article or entry is missing.
     */
    public boolean processFollow() {
        ArticlePackage ap = ArticlePackage.findArticleWithRemoteId(LorvatorApplication.getSession(), getReqId(), LorvatorApplication.getInstance().getActiveOuterCampaignPackage());
        if (ap != null) {
            MySchedule mySchedule = ap.getMySchedule();
            if (mySchedule != null) {
                mySchedule.setRemoteUpdated(true);
            }
        }
        return true;
    }


}
