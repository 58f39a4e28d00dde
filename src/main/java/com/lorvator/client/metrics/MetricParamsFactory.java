/*
 * Builds MetricParams records for several kinds of event: detail views, page views, social
 * actions, links, and video play, progress, watched and stop. Each static method creates a new
 * MetricParams and sets a metric name, which is either a fixed MetricManager constant or one the
 * caller passes in. It then copies in the page id, media id, URL, a numeric or string value, and a
 * "label" extra, each only where present. No state is shared between calls, and the private
 * constructor keeps the class from being instantiated.
 */
package com.lorvator.client.metrics;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

public class MetricParamsFactory {
	
	
	private MetricParamsFactory() {
		
	}

	
	/**
	 * The name starts as the detail-view constant, and a non-empty customMetricName then
	 * overwrites it, so the two setMetricName calls must stay in this order.
	 */
	public static  MetricParams forDetail( String pageRemoteId, String articleRemotePrimaryKey, String customMetricName, Object metricValue, String label){
		MetricParams ml = new MetricParams();
		
		ml.setMetricName(MetricManager.REST_METRIC_NAME_DETAIL_VIEW);
		
		if ( !TextUtils.isEmpty(articleRemotePrimaryKey)){
			ml.setMediaId(articleRemotePrimaryKey);
		}
		
		if (!TextUtils.isEmpty(pageRemoteId)){
			ml.setAvailablePageId(pageRemoteId);
		}
		
		if ( !TextUtils.isEmpty(customMetricName)){
			ml.setMetricName(customMetricName);
		}
		
		// A Number is stored as a double (Integer 3 becomes 3.0) and a CharSequence as a string;
		// any other type sets neither value.
		if ( metricValue != null ){
			if ( metricValue instanceof Number ){
				ml.setMetricNumericValue(((Number)metricValue).doubleValue());
			}
			else if ( metricValue instanceof CharSequence ){
				ml.setMetricStringValue(metricValue.toString());
			}
		}
		
		// The label is added only when it is not blank, so "  " is skipped here, while the ids
		// above use TextUtils.isEmpty and would keep "  ".
		if ( !StringUtils.isBlank(label)){
			ml.putExtraParam("label", label);
		}


		return ml;
	}

	public static  MetricParams forPage( String metricName, String pageRemoteId, Object metricValue){
		MetricParams ml = new MetricParams();
		// Only null falls back to the page-view name; an empty string is not null and is kept as
		// the metric name.
		if ( metricName != null ){
			ml.setMetricName(metricName);
		}
		else{
			
			ml.setMetricName(MetricManager.REST_METRIC_NAME_PAGE_VIEW);
		}
		if ( !TextUtils.isEmpty(pageRemoteId )){
			ml.setAvailablePageId(pageRemoteId);
		}
		
		if ( metricValue != null ){
			if ( metricValue instanceof Number ){
				ml.setMetricNumericValue(((Number)metricValue).doubleValue());
			}
			else if ( metricValue instanceof CharSequence ){
				ml.setMetricStringValue(metricValue.toString());
			}
		}
		
		return ml;
	}



	
	public static  MetricParams forSocialAction( String metricName, String pageRemoteId,  String urlToMetric, String label, String articleRemotePrimaryKey){
		MetricParams ml = new MetricParams();
		// The URL is set unconditionally, so a null URL is passed through as given.
		ml.setUrl(urlToMetric);
		if ( metricName != null ){
			ml.setMetricName(metricName);
		}
		else{
			
			ml.setMetricName(MetricManager.REST_METRIC_NAME_LINK_VIEW);
		}
		
		if ( !TextUtils.isEmpty(pageRemoteId )){
			ml.setAvailablePageId(pageRemoteId);
		}
		
		if ( !TextUtils.isEmpty(articleRemotePrimaryKey) ){
			ml.setMediaId(articleRemotePrimaryKey);
		}
		
		// A social action always counts as 1.0, with no caller-supplied value.
		ml.setMetricNumericValue(1.0);
		
		// The label is put with no null or blank check, unlike forDetail and forVideoWatched.
		ml.putExtraParam("label", label);
		

		
		return ml;
	}



	
	public static  MetricParams forLink( String metricName, String pageRemoteId,  String urlToMetric, Object metricValue){
		MetricParams ml = new MetricParams();
		ml.setUrl(urlToMetric);
		if ( metricName != null ){
			ml.setMetricName(metricName);
		}
		else{
			
			ml.setMetricName(MetricManager.REST_METRIC_NAME_LINK_VIEW);
		}
		
		if ( !TextUtils.isEmpty(pageRemoteId )){
			ml.setAvailablePageId(pageRemoteId);
		}
		
		if ( metricValue != null ){
			if ( metricValue instanceof Number ){
				ml.setMetricNumericValue(((Number)metricValue).doubleValue());
			}
			else if ( metricValue instanceof CharSequence ){
				ml.setMetricStringValue(metricValue.toString());
			}
		}
		
		return ml;
	}
	
	




	public static MetricParams forVideoProgress(String pageRemoteId, String articleRemotePrimaryKey, String videoUrl, int progress25_50_75_100, String label) {
		
		MetricParams ml = new MetricParams();
		ml.setMetricName(MetricManager.REST_METRIC_NAME_VIDEO_PROGRESS);
		
		// The int is widened to a double, so 75 becomes 75.0.
		ml.setMetricNumericValue((double) progress25_50_75_100);
		
		if ( !TextUtils.isEmpty(articleRemotePrimaryKey)){
			ml.setMediaId(articleRemotePrimaryKey);
		}
		

		if (!TextUtils.isEmpty(pageRemoteId)) {
			ml.setAvailablePageId(pageRemoteId);
		}
		
		ml.setUrl(videoUrl);
		
		ml.putExtraParam("label", label);

		return ml;
	}
	
	



	public static MetricParams forVideoWatched(String pageRemoteId, String articleRemotePrimaryKey, String videoUrl, long durationOr30, String label) {
		
		
		MetricParams ml = new MetricParams();
		ml.setMetricName(MetricManager.REST_METRIC_NAME_VIDEO_WATCHED);
		
		ml.setMetricNumericValue((double) durationOr30);
		


		if ( !TextUtils.isEmpty(articleRemotePrimaryKey)){
			ml.setMediaId(articleRemotePrimaryKey);
		}
		

		

		if (!TextUtils.isEmpty(pageRemoteId)) {
			ml.setAvailablePageId(pageRemoteId);
		}
		

		// Among the video builders, only this one skips a blank label; play, progress and stop put
		// it unchecked.
		if (!StringUtils.isBlank(label)){
			ml.putExtraParam("label", label);
		}

		ml.setUrl(videoUrl);


		return ml;
	}
	
	public static  MetricParams forVideoPlay(String pageRemoteId, String articleRemotePrimaryKey, String videoUrl, double progressSeconds, String label) {
		
		
		MetricParams ml = new MetricParams();
		ml.setMetricName(MetricManager.REST_METRIC_NAME_VIDEO_PLAY);
		
		ml.setMetricNumericValue(progressSeconds);
		


		if ( !TextUtils.isEmpty(articleRemotePrimaryKey)){
			ml.setMediaId(articleRemotePrimaryKey);
		}
		

		

		if (!TextUtils.isEmpty(pageRemoteId)) {
			ml.setAvailablePageId(pageRemoteId);
		}
		

		
		ml.setUrl(videoUrl);
		

		ml.putExtraParam("label", label);

		return ml;
	}
	

	
	public static MetricParams forVideoStop( String pageRemoteId, String articleRemotePrimaryKey, String videoUrl, double timePlayedSeconds, String label) {
		
		
		MetricParams ml = new MetricParams();
		ml.setMetricName(MetricManager.REST_METRIC_NAME_VIDEO_STOP);
		
		ml.setMetricNumericValue(timePlayedSeconds);
		


		if ( !TextUtils.isEmpty(articleRemotePrimaryKey)){
			ml.setMediaId(articleRemotePrimaryKey);
		}
		

		

		if (!TextUtils.isEmpty(pageRemoteId)) {
			ml.setAvailablePageId(pageRemoteId);
		}
		

		
		ml.setUrl(videoUrl);
		

		ml.putExtraParam("label", label);

		return ml;
	}
	
	/**
	 * Returns a MetricParams with no name, ids or values set.
	 */
	public static MetricParams forAddContent() {
		MetricParams ml = new MetricParams();
		return ml;
	}




	

}
