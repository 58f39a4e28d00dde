/*
 * Fills an already inflated event row from an ArticlePackage. It sets the background colours of
 * the info area and the whole row, the date and post text with their theme colours, and an
 * optional post picture. Each colour comes from the application's theme manager, looked up by a
 * key held in a field. Those key fields are set through chainable setters that return this, so a
 * caller can configure a binder in one expression. The four-argument getView delegates to the
 * six-argument one; any failure while binding is logged and reported rather than thrown, leaving
 * the view as far as binding got.
 */
package com.lorvator.client;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.drawee.view.SimpleDraweeView;

public class EventViewBinder extends ArticleViewBinder {
	private static final String TAG = EventViewBinder.class.getSimpleName();
	private String themeMainTextColorKey;
	private String themeTextDateColorKey;
	private String themeTextAuthorColorKey;
	private String themeIconServiceColorKey;
	private String themeBackgroundInfoKey;
	private String themeBackgroundPostKey;
	private Boolean useFullText = false;

	public EventViewBinder(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(final int listIndex, View convertView, ViewGroup parent,
			ArticlePackage ap) {
		// Passes a null page and a null activity; the six-argument form shown here does not read
		// either of them.
		return getView(listIndex, convertView, parent, ap, null, null);
	}

	@Override
	public View getView(final int listIndex, View convertView, ViewGroup parent,
			ArticlePackage ap, AvailablePage effectivePage, MainActivity mainActivity) {
		// Nothing is inflated here, so convertView must already hold the event layout. If it is
		// null, the first findViewById throws, the catch below handles it, and null is returned.
		View rootView = convertView;
		try {
			// background colors
			View layoutInfo = rootView.findViewById(R.id.layoutInfo);
			// If setThemeBackgroundInfoKey was never called, the lookup is made with a null key.
			// The same holds for every other colour key field.
			layoutInfo.setBackgroundColor(LorvatorApplication.getInstance()
					.getThemeManager().getColor(themeBackgroundInfoKey));
			rootView.setBackgroundColor(LorvatorApplication.getInstance()
					.getThemeManager().getColor(themeBackgroundPostKey));
					
			//	handle date values

			TextView dateText;
			dateText = (TextView) convertView.findViewById(R.id.date);
			dateText.setText(ap.getPostSubText());
			dateText.setTextColor(LorvatorApplication.getInstance()
					.getThemeManager().getColor(themeTextDateColorKey));

			// ========================
			// POST TEXT
			// ========================

			TextView labelText;
			labelText = (TextView) convertView.findViewById(R.id.label);
			String p = ap.getPostText();
			labelText.setText(p);
			labelText.setTextColor(LorvatorApplication.getInstance()
					.getThemeManager().getColor(themeMainTextColorKey));
			
			// ========================
			// PICTURE
			// ========================

			// some posts have pictures
			String url = ap.getPostPicture();
			SimpleDraweeView imagePostImage = (SimpleDraweeView) rootView
					.findViewById(R.id.postImage);
			// Cleared first so a recycled row does not keep the previous post's image while the
			// new one loads, or when this post has none.
			imagePostImage.setImageDrawable(null);

			// URLUtil.isValidUrl rejects null and empty strings, so a post with no picture skips
			// this block entirely.
			if (URLUtil.isValidUrl(url)) {
				imagePostImage.setVisibility(View.VISIBLE);
				imagePostImage.setAdjustViewBounds(true);
				// The image is requested twice: once here directly from the URI, and once through
				// the theme manager below.
				imagePostImage.setImageURI(Uri.parse(url), null);

				// the image loader is given the property name
				LorvatorApplication
						.getInstance()
						.getThemeManager()
						.displayImage(
								ap,
								"postPicture",
								false, imagePostImage,
								LorvatorApplication.getInstance()
										.getLorvatorImageLoaderOptionsBuilder(),
								LorvatorApplication.getInstance()
										.getImageLoadingListener());
			}
		} catch (Exception e) {
			// The message carries the package's remote key so a failed row can be traced. The
			// exception is also sent to BugSense.
			Log.e(TAG, String.format("Error rendering article %s %s", ap.getRemotePrimaryKey(), e.getMessage()));
			BugSenseHandler.sendException(e);
		}

		return rootView;
	}

	@Override
	public String getThemeMainTextColorKey() {
		return themeMainTextColorKey;
	}

	@Override
	public EventViewBinder setThemeMainTextColorKey(String themeMainTextColorKey) {
		this.themeMainTextColorKey = themeMainTextColorKey;
		return this;
	}

	@Override
	public String getThemeTextDateColorKey() {
		return themeTextDateColorKey;
	}

	@Override
	public EventViewBinder setThemeTextDateColorKey(String themeTextDateColorKey) {
		this.themeTextDateColorKey = themeTextDateColorKey;
		return this;
	}

	@Override
	public String getThemeTextAuthorColorKey() {
		return themeTextAuthorColorKey;
	}

	@Override
	public EventViewBinder setThemeTextAuthorColorKey(
			String themeTextAuthorColorKey) {
		this.themeTextAuthorColorKey = themeTextAuthorColorKey;
		return this;
	}

	@Override
	public String getThemeIconServiceColorKey() {
		return themeIconServiceColorKey;
	}

	@Override
	public EventViewBinder setThemeIconServiceColorKey(
			String themeIconServiceColorKey) {
		this.themeIconServiceColorKey = themeIconServiceColorKey;
		return this;
	}

	@Override
	public String getThemeBackgroundInfoKey() {
		return themeBackgroundInfoKey;
	}

	@Override
	public EventViewBinder setThemeBackgroundInfoKey(String themeBackgroundInfoKey) {
		this.themeBackgroundInfoKey = themeBackgroundInfoKey;
		return this;
	}

	@Override
	public String getThemeBackgroundPostKey() {
		return themeBackgroundPostKey;
	}

	@Override
	public EventViewBinder setThemeBackgroundPostKey(String themeBackgroundPostKey) {
		this.themeBackgroundPostKey = themeBackgroundPostKey;
		return this;
	}
	
	@Override
	public Boolean getUseFullText() {
		return useFullText;
	}

	@Override
	public EventViewBinder setUseFullText(Boolean usefulltext) {
		this.useFullText = usefulltext;
		return this;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.i("ArticleViewBinder", "finalize()");
	}
}
