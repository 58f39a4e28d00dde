/*
 * Fills a comment row from one ArticleAttachment: a short date and time, the comment text or a
 * fixed localized line for likes, the author's name, and an avatar loaded by Fresco's
 * SimpleDraweeView. Colors come from fixed theme keys on the application's theme manager.
 */
package com.lorvator.client;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvator.service.model.ArticleAttachment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;

public class CommentViewBinder {

	
	private WeakReference<Context> context;
	
	public CommentViewBinder(Context ctx) {
		context=new WeakReference<Context>(ctx);
	}
	
	
	/**
	 * Text views are optional in the row layout and are skipped when absent. The avatar view is
	 * used without a check, so the layout must contain it.
	 */
	public View getView(int position, View convertView, ViewGroup parent, ArticleAttachment articleAttachment) {
		TextView dateText=(TextView) convertView.findViewById(R.id.textDate);
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
	            DateFormat.SHORT);
		if (dateText!=null) {
			dateText.setText(df.format(articleAttachment.getDateAdded()));
			dateText.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("detailTimestampColor"));
		}
		
		TextView articleText=(TextView) convertView.findViewById(R.id.textComment);
		if (articleText!=null) {
			String msg=LorvatorApplication.getInstance().getResources().getString(R.string.liked_this);
			// Like attachments show only the localized string; the attachment type must be
			// non-null here.
			if (articleAttachment.getAttachmentType().equals("like")) {
				articleText.setText(msg);
			} else if (articleAttachment.getText()!=null) {
				// Comment text is rendered as HTML.
				articleText.setText(Html.fromHtml(articleAttachment.getText()));
			} else
				articleText.setText("");
			articleText.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("detailMainTextColor"));
		}

		articleText=(TextView) convertView.findViewById(R.id.textAuthor);
		if (articleText!=null) {
			if (articleAttachment.getFromName()!=null)
				articleText.setText(articleAttachment.getFromName());
			else
				articleText.setText("");
			articleText.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("detailNameColor"));
		}
		
		String pictureUrl=articleAttachment.getFromAvatar();
 		SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageViewAvatar);
		if (pictureUrl != null && pictureUrl.length() >= 5) {
			imageView.setAdjustViewBounds(true);
			imageView.setImageURI(Uri.parse(pictureUrl));
        } else {
        	// Clears an avatar left over from a previous use of the recycled row.
        	imageView.setImageDrawable(null);
        }
		
		return convertView;
	}
	

}
