package com.lorvator.client.service.task;

import com.brasavan.android.restapp.SoiRestRequestBase;

/**
 * A request to the backend that SoiDataSyncManager runs on its thread. Each subclass builds its
 * request in getRequest, reads the answer in run, and then calls onCompleteHook, or onErrorHook
 * when the request failed; the hooks do nothing unless a caller overrides them.
 */
public abstract class LorvatorRestSyncRequest extends SoiRestRequestBase implements Runnable {

    private String clientCode;

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void onCompleteHook() {
    }

    public void onErrorHook() {
    }
}
