/*
 * Fills a recycled list row with one ArticlePackage: the timestamp or local status, the author,
 * HTML post text with converted links, a post picture sized to the row width, an avatar, an origin
 * icon, an optional action button and a video marker. Colors come from the application's theme
 * manager, looked up by the key strings the fluent setters store, so set those keys before getView
 * runs. The short getView overload passes no page or controller, which keeps the action button
 * hidden. An exception during binding is logged and reported through BugSenseHandler, and the
 * partly bound row is still returned.
 */
package com.lorvator.client;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvator.client.articletext.RichTextUtils;
import com.lorvator.client.articletext.URLSpanConverter;
import com.lorvator.client.view.utils.FileNameUtilShort;
import com.lorvator.client.view.utils.ViewHolderHelper;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.bugsense.trace.BugSenseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.text.DateFormat;

public class ArticleViewBinder {
	
	private static final String TAG=ArticleViewBinder.class.getSimpleName();
	
	
	/**
	 * Chooses the full post text over the short one when set; getView unboxes it, so it must not
	 * be set to null.
	 */
	private Boolean useFullText=false;
	/**
	 * Image options for the post picture only: a disk cache without a memory cache, and the bitmap
	 * stretched exactly to the view's bounds. Avatars use the application-wide options instead.
	 */
	private DisplayImageOptions options;
	/**
	 * Held weakly so the binder does not keep the Context alive; read only to look up the origin
	 * icon drawable.
	 */
	private WeakReference<Context> context;
	public ArticleViewBinder(Context ctx) {
		options  = new DisplayImageOptions.Builder()
	        .cacheInMemory(false)
	            .cacheOnDisc(true)
	        .displayer(new SimpleBitmapDisplayer())
	        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	        .build();
		context=new WeakReference<Context>(ctx);
	}
	
	public View getView(int position, View convertView, ViewGroup parent, ArticlePackage articlePackage) {
		return getView(position,convertView,parent,articlePackage,null,null);
	}
	
	/**
	 * convertView must already be an inflated row containing these view ids. Each section sets
	 * content and visibility in both directions, since the row may still show data from an earlier
	 * article.
	 */
	public View getView(int position, View convertView, ViewGroup parent, ArticlePackage articlePackage, final AvailablePage page,final MainActivity controller) {
		try {
			convertView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeBackgroundPostKey));

			TextView dateText = (TextView) ViewHolderHelper.get(convertView, R.id.date);
			// A local status string, when present, replaces the posted time in the date slot.
			if (articlePackage.getLocalStatus() != null)
				dateText.setText(articlePackage.getLocalStatus());
			else {
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
    		            DateFormat.MEDIUM);

				dateText.setText(df.format(articlePackage.getMetaTimePosted()));
			}
			dateText.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeTextDateColorKey));

			TextView textView = (TextView) ViewHolderHelper.get(convertView, R.id.author);
			textView.setText(articlePackage.getMetaName());
			textView.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeTextAuthorColorKey));

			TextView articleText = (TextView) ViewHolderHelper.get(convertView, R.id.label);
			String unclean;
			// Full text is used only when the flag is on and the package has full text; otherwise
			// the short post text is shown.
			if (getUseFullText() && articlePackage.getPostTextFull()!=null)
				unclean=articlePackage.getPostTextFull();
			else
				unclean=articlePackage.getPostText();
			
			if (unclean!=null) {
				Spanned sp=Html.fromHtml(unclean);
				
				// Every URLSpan in the parsed HTML is passed through URLSpanConverter before
				// display.
				Spanned spc =RichTextUtils.replaceAll(sp, URLSpan.class, new URLSpanConverter());
				articleText.setText(spc);
			} else
				articleText.setText(null);
			articleText.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor(themeMainTextColorKey));
			// Without LinkMovementMethod, the link spans in the text would not respond to taps.
			articleText.setMovementMethod(LinkMovementMethod.getInstance());

			// INVISIBLE, unlike GONE, keeps the text's space in the layout.
			articleText.setVisibility((articlePackage.isValidPostText() ? View.VISIBLE : View.INVISIBLE));

			// pending posts still point at a local file
			String pictureUrl;
			if (articlePackage.getLocalStatus() != null && articlePackage.getLocalStatus().equalsIgnoreCase("pending"))
				pictureUrl = "file://" + articlePackage.getPostPicture();
			else
				pictureUrl = articlePackage.getPostPicture();
     		ImageView imageView = (ImageView) ViewHolderHelper.get(convertView, R.id.postImage);
     		// Clears the bitmap left by the previous use of this recycled row so that it does not
     		// show while the new picture loads.
     		imageView.setImageBitmap(null);
			// A URL that is null or shorter than five characters hides the picture entirely.
			if (pictureUrl != null && pictureUrl.length() >= 5) {
               imageView.setVisibility(View.VISIBLE);
				convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
								.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// getWidth reads the laid-out width, which is 0 before the row's first layout; in
				// that case the list width kept by the application is used.
				int imageWidth = convertView.getWidth();
				if (imageWidth==0)
					imageWidth=LorvatorApplication.getInstance().getListWidth();
				// keep the picture's aspect ratio at the list width
				int imageHeight = (int) (articlePackage.getPostPictureHeight() * ((double) imageWidth / (double) articlePackage.getPostPictureWidth()));
				// Copies the current size into new FrameLayout params and changes only the height.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageView.getLayoutParams());
				lp.height = imageHeight;
				imageView.setLayoutParams(lp);
				// Loading is asynchronous; the view already has its final height while the image
				// arrives.
				ImageLoader.getInstance().displayImage(pictureUrl, imageView, options,LorvatorApplication.getInstance().getImageLoadingListener());
            } else {
            	imageView.setImageDrawable(null);
				imageView.setVisibility(View.GONE);
            }

			pictureUrl = articlePackage.getMetaAvatarUrl();
     		imageView = (ImageView) ViewHolderHelper.get(convertView, R.id.avatar);
			if (pictureUrl != null && pictureUrl.length() >= 5) {
               imageView.setVisibility(View.VISIBLE);
               imageView.setAdjustViewBounds(true);
     	 	   ImageLoader.getInstance().displayImage(pictureUrl, imageView, LorvatorApplication.getInstance().getImageLoaderOptions(),LorvatorApplication.getInstance().getImageLoadingListener());
            } else {
            	imageView.setImageDrawable(null);
				imageView.setVisibility(View.GONE);
            }

			pictureUrl = articlePackage.getInfoOriginIconUrl();
     		imageView = (ImageView) convertView.findViewById(R.id.originIcon);
			if (pictureUrl != null && pictureUrl.length() >= 5) {
				// the icon is a bundled drawable named after the url's file name
				String resourceName=FileNameUtilShort.getBaseName(pictureUrl);
			    // getIdentifier returns 0 when no drawable has that name.
			    int resID = context.get().getResources().getIdentifier(resourceName, "drawable", context.get().getPackageName());
               imageView.setVisibility(View.VISIBLE);
               imageView.setImageResource(resID);
               imageView.setAdjustViewBounds(true);
   			   // The bundled icon is tinted with the theme's service icon color.
   			   imageView.setColorFilter(LorvatorApplication.getInstance().getThemeManager().getColor(themeIconServiceColorKey));
            } else {
            	imageView.setImageDrawable(null);
				imageView.setVisibility(View.GONE);
            }

			final Button button=(Button)ViewHolderHelper.get(convertView, R.id.buttonActionLink);
			// All four conditions must hold. The short overload passes a null page and controller,
			// so the button stays hidden there.
			if (articlePackage.isValidActionLink() && button != null && controller!=null && page!=null) {
				// The click listener stays attached to the recycled button, so it holds the
				// activity only weakly. The final copies let the anonymous class read the package
				// and the page.
				final WeakReference<MainActivity> controllerRef=new WeakReference<MainActivity>(controller);
				final ArticlePackage ap=articlePackage;
				final AvailablePage p=page;
				button.setVisibility(View.VISIBLE);
				button.setText(articlePackage.getPostLinkText());
				button.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamLinkButtonBackgroundColor"));
				button.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamLinkButtonTextColor"));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// "internal" opens the given page in the primary fragment, and "external"
						// opens the link value in the browser fragment for that page. Any other
						// type, or a null type, does nothing.
						if (ap.getPostLinkType() != null && ap.getPostLinkType().equals("internal")) {
							((MainActivity) controllerRef.get()).selectPrimaryFragmentPage(p, false, false);
						} else if (ap.getPostLinkType() != null && ap.getPostLinkType().equals("external")) {
							((MainActivity) controllerRef.get()).selectBrowserFragmentPage(p, ap.getPostLinkValue());
						}
					}
				});
			} else if (button != null){
				button.setVisibility(View.GONE);
			}

     		View v= (View) ViewHolderHelper.get(convertView, R.id.imageVideo);
     		if (v!=null) {
     			// The video marker shows only for video posts that also have a valid image.
     			boolean vis=(articlePackage.isVideo() && articlePackage.isValidPostImage());
     			v.setVisibility((vis?View.VISIBLE:View.GONE));
     		}
		} catch (Exception e) {
    		// The exception is logged with the article's remote key and is not rethrown.
    		Log.e(TAG,String.format("Error rendering article %s %s",articlePackage.getRemotePrimaryKey(),e.getMessage()));
    		BugSenseHandler.sendException(e);
		}
		return convertView;
        
	}
	
	
	
	/**
	 * Theme color key strings, read by getView on each bind; the setters return this so that calls
	 * can be chained.
	 */
	private String themeMainTextColorKey;
	private String themeTextDateColorKey;
	private String themeTextAuthorColorKey;
	private String themeIconServiceColorKey;
	private String themeBackgroundInfoKey;
	private String themeBackgroundPostKey;
	// SETTERS GETTERS

	public String getThemeMainTextColorKey() {
		return themeMainTextColorKey;
	}

	public ArticleViewBinder setThemeMainTextColorKey(String themeMainTextColorKey) {
		this.themeMainTextColorKey = themeMainTextColorKey;
		return this;
	}

	public String getThemeTextDateColorKey() {
		return themeTextDateColorKey;
	}

	public ArticleViewBinder setThemeTextDateColorKey(String themeTextDateColorKey) {
		this.themeTextDateColorKey = themeTextDateColorKey;
		return this;
	}

	public String getThemeTextAuthorColorKey() {
		return themeTextAuthorColorKey;
	}

	public ArticleViewBinder setThemeTextAuthorColorKey(String themeTextAuthorColorKey) {
		this.themeTextAuthorColorKey = themeTextAuthorColorKey;
		return this;
	}

	public String getThemeIconServiceColorKey() {
		return themeIconServiceColorKey;
	}

	public ArticleViewBinder setThemeIconServiceColorKey(String themeIconServiceColorKey) {
		this.themeIconServiceColorKey = themeIconServiceColorKey;
		return this;
	}

	public String getThemeBackgroundInfoKey() {
		return themeBackgroundInfoKey;
	}

	public ArticleViewBinder setThemeBackgroundInfoKey(String themeBackgroundInfoKey) {
		this.themeBackgroundInfoKey = themeBackgroundInfoKey;
		return this;
	}

	public String getThemeBackgroundPostKey() {
		return themeBackgroundPostKey;
	}

	public ArticleViewBinder setThemeBackgroundPostKey(String themeBackgroundPostKey) {
		this.themeBackgroundPostKey = themeBackgroundPostKey;
		return this;
	}

	public Boolean getUseFullText() {
		return useFullText;
	}

	public ArticleViewBinder setUseFullText(Boolean usefulltext) {
		this.useFullText = usefulltext;
		return this;
	}

    /**
     * Logs at info level when the garbage collector finalizes this binder.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i("ArticleViewBinder","finalize()");
    }



}
