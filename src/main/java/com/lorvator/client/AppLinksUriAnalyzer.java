/*
 * Parses a URI, usually the data of an incoming intent, into link flags and identifiers. Both
 * constructors call analyzeAppLinkForUri at once, so every result is fixed at construction and
 * only read through the getters afterward. A URI counts as an app link only when its host equals
 * one of three domain string resources and its path has an "article" or "page" segment followed by
 * at least one more segment.
 */
package com.lorvator.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.List;
import java.util.Set;

public class AppLinksUriAnalyzer {

	/**
	 * Keywords compared exactly and case-sensitively against whole path segments.
	 */
	public enum ActionPathComponent {
		PAGE("page"), ARTICLE("article");
	
		private String action;
		ActionPathComponent(String action) {
			this.action = action;
		}
		public String getAction() {
			return action;
		}
	}
	
	private static final String TAG = AppLinksUriAnalyzer.class.getSimpleName();
	
	/**
	 * Set to true at the start of analyzeAppLinkForUri and cleared by each rejecting branch.
	 * isArticle and isPage can stay true even when this ends false, as for a path that ends in
	 * "article".
	 */
	private boolean isAppLink;
	private boolean isArticle;
	private boolean isPage;

	private String pageIdOrSlug; // string stored in page path position
	private String articleRemoteId;
	
	private String appId;

	/**
	 * If the intent carries no data URI, the host check below sees null and rejects the link.
	 */
	public AppLinksUriAnalyzer(Context contextToRetrieveHost, Intent intentActivity) {

		Uri intentDataUri = intentActivity.getData();
		analyzeAppLinkForUri(contextToRetrieveHost, intentDataUri);	
		
	}
	
	
	public AppLinksUriAnalyzer(Context contextToRetrieveHost, Uri uriToParse) {
		if (uriToParse == null) {
			Log.w(TAG, TAG + " uri is null");
		}
		analyzeAppLinkForUri(contextToRetrieveHost, uriToParse);	
	}	

	private void analyzeAppLinkForUri(Context contextToRetrieveHost,
			Uri intentDataUri) {
		isAppLink = true;
	
		Log.v(TAG, TAG + " jj analyzeAppLinkForUri intentDataUri " + intentDataUri);
		
		// Hosts must match exactly, so a different subdomain does not match. A null URI
		// short-circuits to false before getHost is called.
		boolean isProperHost = intentDataUri != null
				&& (contextToRetrieveHost.getString(R.string.lorvator_campaign_domain).equals(intentDataUri.getHost())
				|| contextToRetrieveHost.getString(R.string.lorvator_pro_domain).equals(intentDataUri.getHost())
				|| contextToRetrieveHost.getString(R.string.lorvator_test_domain).equals(intentDataUri.getHost()));

		if (!isProperHost) {
			this.isAppLink = false;
		} else {
			List<String> pathSegments = intentDataUri.getPathSegments();
			if (pathSegments.size() == 0) {
				this.isAppLink = false;
			} else {
				for (int i = 0;i < pathSegments.size();i++) {
					if (ActionPathComponent.ARTICLE.getAction().equals(pathSegments.get(i))) {
						this.isArticle = true;
					} else if (ActionPathComponent.PAGE.getAction().equals(pathSegments.get(i))) {
						this.isPage = true;
					}
				}
				
				// Article takes priority when both keywords appear, and the last occurrence of the
				// chosen keyword is used. Example: /app1/article/42/home gives appId "app1",
				// articleRemoteId "42" and pageIdOrSlug "home".
				if (isArticle || isPage) {
					
					if (isArticle) {
						int articleSegmentIndex = -1;
						for (int i = 0;i < pathSegments.size();i++) {
							if (ActionPathComponent.ARTICLE.getAction().equals(pathSegments.get(i))) {
								articleSegmentIndex = i;
							} 
						}
						
						if(articleSegmentIndex == pathSegments.size() - 1) {
							this.isAppLink = false; // article occurs with no subsequent component
						} else {
							if (articleSegmentIndex > 0) {
								appId = pathSegments.get(articleSegmentIndex - 1);
							}
							
							articleRemoteId = pathSegments.get(articleSegmentIndex + 1);
							
							if (articleSegmentIndex + 2 < pathSegments.size()) { // ensure there is a path component at this point
								this.pageIdOrSlug = pathSegments.get(articleSegmentIndex + 2);
							}	
						}
					} else if (isPage) {		
						int pageSegmentIndex = -1;
						for (int i = 0;i < pathSegments.size();i++) {
							if (ActionPathComponent.PAGE.getAction().equals(pathSegments.get(i))) {
								pageSegmentIndex = i;
							}
						}
						
						// Example: /page/news finds the keyword at index 0, so appId stays null
						// and pageIdOrSlug is "news".
						if (pageSegmentIndex == pathSegments.size() - 1) {
							this.isAppLink = false; // page occurs with no subsequent component
						} else {
							if (pageSegmentIndex > 0) {
								appId = pathSegments.get(pageSegmentIndex - 1);
							}
							
							this.pageIdOrSlug = pathSegments.get(pageSegmentIndex + 1); // remoteId or slug
						}
					}
				} else {
					this.isAppLink = false;
				}
			}
		}
	}

	private void checkIntentActionCategories(Intent intentActivity) {
		if (Intent.ACTION_VIEW.equals(intentActivity.getAction())) {
			Set<String> categories = intentActivity.getCategories();

			if (categories != null) {
				boolean isProperCategory = false;
				for (String c : categories) {
					if (c.equals(Intent.CATEGORY_BROWSABLE)
							|| c.equals(Intent.CATEGORY_DEFAULT)) {
						isProperCategory = true;
						break;
					}
				}
				if (!isProperCategory) {
					this.isAppLink = false;
				}
			} else {
				this.isAppLink = false;
			}
		} else {
			this.isAppLink = false;
		}
	}

	public boolean isAppLink() {
		return this.isAppLink;
	}

	public boolean isArticle() {
		return this.isArticle;
	}

	public boolean isPage() {
		return this.isPage;
	}

	public String getArticleRemoteId() {
		return this.articleRemoteId;
	}

	public String getPageIdOrSlug() {
		return this.pageIdOrSlug;
	}
}
