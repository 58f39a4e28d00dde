/*
 * Configures a StreamSync for one AvailablePage, copying its client code, remote id and slug. It
 * targets the "page" endpoint, or "page/<slug>" when a slug is set. getParams extends the
 * inherited parameters, and the callbacks either broadcast a media update or only log.
 */
package com.lorvator.client.service.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.service.model.AvailablePage;

import java.util.List;

public class ContentProviderStreamSync extends StreamSync {

    private static final String TAG = ContentProviderStreamSync.class.getSimpleName();
    private String pageSlugTage;
    /**
     * Computed on the first getParams call that has a slug, then reused.
     */
    private String topLevel = null;
    private AvailablePage page;

    public ContentProviderStreamSync(AvailablePage page) {
        super(page);
        this.page = page;
        this.endpoint = "page";
        this.setClientCode(page.getClientCode());
        this.setRemoteId(page.getRemoteId());
        this.setPageSlug(page.getPageSlug());
        if (!TextUtils.isEmpty(page.getPageSlug())) {
            this.endpoint = "page".concat("/").concat(page.getPageSlug());
        }
    }

    public AvailablePage getPage() {
        return page;
    }

    /**
     * Adds pageId for a non-empty remote id, and pageSlug with topLevel for a non-empty slug. Null
     * and empty strings both count as absent.
     */
    @Override
    public List<Pair<String, String>> getParams() {
        List<Pair<String, String>> params = super.getParams();
        if (!TextUtils.isEmpty(this.getRemoteId())) {
            params.add(new Pair<String, String>("pageId", this.getRemoteId()));
        }
        if (!TextUtils.isEmpty(this.getPageSlug())) {
            params.add(new Pair<String, String>("pageSlug", this.getPageSlug()));
            if (TextUtils.isEmpty(topLevel)) {
                // Example: a direct-to-TV device sends topLevel=androidTv, and any other device
                // sends leftDrawer.
                topLevel = DisplayUtils.isDirectToTV() ? "androidTv" : "leftDrawer";
            }
            params.add(new Pair<String, String>("topLevel", topLevel));
        }
        return params;
    }

    public String getPageSlug() {
        return pageSlugTage;
    }

    /**
     * Also moves the endpoint, e.g. slug "news" gives "page/news". A null or empty slug keeps the
     * current endpoint.
     */
    public void setPageSlug(String pageSlugTage) {
        this.pageSlugTage = pageSlugTage;
        if (!TextUtils.isEmpty(this.getPageSlug())) {
            this.endpoint = "page".concat("/").concat(this.getPageSlug());
        }
    }

    /**
     * Broadcasts a media update for this client code; no completion hook runs.
     */
    @Override
    public void onSuccess() {
        Intent intent = new Intent("com.lorvator.INTENT_UPDATE_MEDIA");
        intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", this.getClientCode());
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Only logs; there is no broadcast or hook.
     */
    @Override
    public void onError() {
        Log.w(TAG, TAG + " onError " + this);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StreamSync{");
        sb.append("pageSlugTage='").append(pageSlugTage).append('\'');
        sb.append(", remoteId='").append(this.getRemoteId()).append('\'');
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

}
