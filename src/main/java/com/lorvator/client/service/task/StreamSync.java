/*
 * Syncs a video stream for one client. It adds a media filter and a remote id to the parent's
 * request parameters. On success it broadcasts a local media-update intent carrying the client
 * code, and on error it only logs a warning. The page-based constructor copies all three values
 * from an AvailablePage, while the no-arg one leaves the filter and id null until their setters
 * run.
 */
package com.lorvator.client.service.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.AvailablePage;

import java.util.List;

public class StreamSync extends CampaignPackageSync {
    private static final String TAG = StreamSync.class.getSimpleName();
    private String mediaFilter;
    private String remoteId;

    public StreamSync() {
        this.endpoint = "videostream";
    }

    public StreamSync(AvailablePage availablePage) {
        this.endpoint = "videostream";
        setClientCode(availablePage.getClientCode());
        setMediaFilter(availablePage.getMediaFilter());
        setRemoteId(availablePage.getRemoteId());
    }

    @Override
    public List<Pair<String, String>> getParams() {
        // Appends to whatever list the parent returns, so that list must accept additions; both
        // values are null if neither the page constructor nor the setters set them.
        List<Pair<String, String>> params = super.getParams();
        params.add(new Pair<String, String>("mediaFilter", getMediaFilter()));
        params.add(new Pair<String, String>("remoteId", getRemoteId()));
        return params;
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent("com.lorvator.INTENT_UPDATE_MEDIA");
        intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", getClientCode());
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this app
        // process get the update.
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onError() {
        Log.w(TAG, TAG + " onError " + this);
    }

    public String getMediaFilter() {
        return mediaFilter;
    }

    public void setMediaFilter(String mediaFilter) {
        this.mediaFilter = mediaFilter;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    @Override
    public String toString() {
        // The parent's own string follows this class's fields.
        return "StreamSync{" +
                "mediaFilter='" + mediaFilter + '\'' +
                ", remoteId='" + remoteId + '\'' +
                '}' + super.toString();
    }
}
