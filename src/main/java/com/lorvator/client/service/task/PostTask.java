/*
 * Base for posting content. It presets multipart/form-data, text/plain content and type "follow",
 * which subclasses replace, and it builds the form parameters. Responses reach a local article
 * only through the two-argument processJsonMap.
 */
package com.lorvator.client.service.task;

import android.util.Log;
import android.util.Pair;

import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.CampaignPackage;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PostTask extends ActionsSync {
    private static final String TAG = PostTask.class.getSimpleName();

    public PostTask() {
        super();
        this.setReqType("follow");
        this.setReqEncType("multipart/form-data");
        this.setReqContentType("text/plain");
    }

    /**
     * Ignores responses that come without an article; updates go through the overload below.
     */
    @Override
    public void processJsonMap(Map<String, Object> responseMap) {
        return;
    }

    @Override
    public void processJsonMap(Map<String, Object> responseMap, ArticlePackage articlePackage) {
        if (articlePackage != null) {
            CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(SoiDataSyncManager.getInstance().getSession(), this.getSuperClientCode());
            ArticlePackage.processJsonToUpdateLocal(SoiDataSyncManager.getInstance().getSession(), responseMap, cp, articlePackage);
        }
    }

    @Override
    public List<Pair<String, String>> getParams() {
        List<Pair<String, String>> params = new LinkedList<Pair<String, String>>();
        params.add(new Pair<String, String>("description", this.getReqDescription()));
        params.add(new Pair<String, String>("ab_fb_user_token", this.getReqAbFbUserToken()));
        params.add(new Pair<String, String>("type", this.getReqType()));
        params.add(new Pair<String, String>("enctype", this.getReqEncType()));
        params.add(new Pair<String, String>("ab_campaign_token", this.getReqAbCampaignToken()));
        params.add(new Pair<String, String>("content_type", this.getReqContentType()));
        if (this.getReqMediaFilter() != null) {
            params.add(new Pair<String, String>("mediaFilter", this.getReqMediaFilter()));
        }
        Log.v(TAG, TAG + " jj getReqEncType " + this.getReqEncType());
        return params;
    }

}
