package com.lorvator.client.articletext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.AppLinksUriAnalyzer;
import com.lorvator.client.view.utils.LifeCycleUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL span drawn bold without underline.
 */
public class UrlBoldSpan extends URLSpan {

    private final int textLinkColor;

    public UrlBoldSpan(String url, int colorArgb) {
        super(url);
        this.textLinkColor = colorArgb;
    }

    /**
     *  Looks for the spans within the Html in the text view and replaces each with a span that will be drawn with custom
     *  style instead of modifying the paint properties of the existing span.
     *
     * @param textView Contains {@link android.text.Html}
     */
    public static void decorateWithLinks(TextView textView) {

        // The view's text is re-parsed as HTML, so spans already on it are lost. Empty text
        // becomes an empty Spanned.
        Spanned spannedHtmlText = Html.fromHtml(TextUtils.isEmpty(textView.getText()) ? "" : textView.getText().toString());
        // Linkify.addLinks removes existing URLSpans from the buffer. The HTML links are therefore
        // read here, from the unmodified text, and added back afterwards as UrlBoldSpans. Links
        // found by Linkify stay plain URLSpans.
        URLSpan[] currentSpans = spannedHtmlText.getSpans(0, spannedHtmlText.length(), URLSpan.class);
        SpannableString buffer = new SpannableString(spannedHtmlText);
        Linkify.addLinks(buffer, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES | Linkify.EMAIL_ADDRESSES);

        for (URLSpan span : currentSpans) {
            int start = spannedHtmlText.getSpanStart(span);
            int end = spannedHtmlText.getSpanEnd(span);
            // The link color is the view's current text color, so these links match the
            // surrounding text instead of the theme link color.
            URLSpan span1 = new UrlBoldSpan(span.getURL(),textView.getCurrentTextColor());
            buffer.setSpan(span1, start, end, 0);

        }

        textView.setText(buffer);
        // Without a link movement method the spans would not receive clicks.
        textView.setMovementMethod(new TextViewFixTouchConsume.LocalLinkMovementMethod());
    }

    @Override
    public void updateDrawState(TextPaint currentPainter) {
        // super applies the link color and underline first. The calls below override both.
        super.updateDrawState(currentPainter);
        currentPainter.setUnderlineText(false);

        // if not set use default link color
        currentPainter.setColor(this.textLinkColor != 0 ? this.textLinkColor : currentPainter.linkColor);

        // make it look Bold
        Typeface tf = Typeface.create(currentPainter.getTypeface(), Typeface.BOLD);
        currentPainter.setTypeface(tf);
    }

    @Override
    public void onClick(View widget) {

        // tel:, geo: and mailto: links use the default URLSpan handling
        boolean isPhoneLink = getURL().startsWith("tel:");
        boolean isGeoLink   = getURL().startsWith("geo:");
        boolean isMailLink = getURL().startsWith("mailto:");
        if (isPhoneLink || isGeoLink || isMailLink) {
            super.onClick(widget);
        } else {

            URL urlToURL=null;
            try {
               urlToURL= new URL(getURL());
            } catch (MalformedURLException e) {
               e.printStackTrace();
            } /* only build a Uri for a well-formed URL */

            // A string that java.net.URL rejects yields a null path, which is still handed to
            // AppLinksUriAnalyzer.
            Uri path=(urlToURL==null)? null: Uri.parse(getURL());

            AppLinksUriAnalyzer l= new AppLinksUriAnalyzer(widget.getContext(),path);
           if (l.isAppLink()){

               Intent i = new Intent(Intent.ACTION_VIEW);
               i.setData(path);
               // The view's context may not be an Activity. When none is found, an app link click
               // does nothing.
               Activity activity = LifeCycleUtils.ensureActivity(widget.getContext());

               if (activity != null ) {
                   activity.startActivity(i);
               }

            }
            else  {
               /* open in the custom browser */
               Intent intent = new Intent("com.lorvator.INTENT_CUSTOM_BROWSER");
               // Every link that is not an app link, including a malformed one, goes to the in-app
               // browser by local broadcast, the same as CustomClickableSpan.
               intent.putExtra("com.lorvator.PARAM_URL", getURL());
               LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
            }
        }
    }
}
