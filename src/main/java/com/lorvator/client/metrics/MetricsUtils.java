/*
 * Completes a metric with the active campaign id and the user's token, then hands it to
 * MetricManager for delayed posting. The metric is dropped with a warning when the user's role is
 * unset or when there is no active campaign or campaign id.
 */
package com.lorvator.client.metrics;

import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.service.model.CampaignPackage;

public class MetricsUtils {
	private static final String TAG = MetricsUtils.class.getSimpleName();
	
	public static final String DISTINCT_ID = "distinct_id";

	private MetricsUtils() {

	}

	/**
	 * Both checks run before anything is written, so a refused metric comes back unmodified and is
	 * never posted.
	 */
	public static void syncMetric(MetricParams metric) {
		LorvatorApplication.trackBreadcrumb("LorvatorApplication:syncMetric()");

		LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
		if (lorvatorUser.isRoleUnset()) {
			Log.w(TAG, "refusing to sync metric for role unset.");
			return;
		}

		CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
		if ( cp == null || cp.getCampaignId() == null){
			Log.w(TAG, "refusing to sync metric for null campaign or campaign id.");
			return;
		}

		metric.setCampaignId(cp.getCampaignId());
		metric.setUserToken(lorvatorUser.getUserToken());
		
	
		
		
		MetricManager.getInstance().postDelay(metric );
	}

}
