/*
 * Fills a horizontal layout with one ticker cell per article and slides the whole layout sideways
 * with one shared, repeating translate animation. Each refresh rebuilds the children, then sets a
 * ten-second duration and restarts that animation.
 */
package com.brasavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.view.TickerCellView;
import com.lorvator.service.model.ArticlePackage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MarqueeLayout extends LinearLayout {
    /**
     * X offsets are multiples of the layout's own width: each pass starts ten widths to the right
     * and ends one width to the left, so the content fully leaves the view before repeating.
     */
    private Animation animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 10f,
            Animation.RELATIVE_TO_SELF, -1f, 
            Animation.RELATIVE_TO_SELF, 0f, 
            Animation.RELATIVE_TO_SELF, 0f);

    public MarqueeLayout(Context context, AttributeSet attrs) {
    	super(context, attrs);
        // A repeat count of -1 makes the animation loop without end.
        animation.setRepeatCount(-1);
        animation.setRepeatMode(-1);
    	
    }

    public void setDuration(int duration){
        animation.setDuration(duration);
    }

    public void startAnimation(){
        startAnimation(animation);
    }

	public void updateTickerData(List<ArticlePackage> articles, Context ctx, DisplayImageOptions options) {
		this.removeAllViews();
		
		for(ArticlePackage ap:articles) {
			TickerCellView item = new TickerCellView(ctx);
			item.getTextViewArticle().setText(ap.getPostText());
			item.getTextViewAuthor().setText(ap.getMetaName());
			
			String pictureUrl = ap.getMetaAvatarUrl();
			
	    	ImageView draweeView = item.getAvatar();
	    	// A null URL or one under five characters counts as absent: the avatar is cleared and
	    	// set to GONE so the cell closes up around the text.
	    	if ((pictureUrl != null) && (pictureUrl.length() >= 5)) {
	    		draweeView.setVisibility(View.VISIBLE);
	    		ImageLoader.getInstance().displayImage(pictureUrl, draweeView, options, LorvatorApplication.getInstance().getImageLoadingListener());
	        	
	    		
	        } else {
	        	draweeView.setImageDrawable(null);
	        	draweeView.setVisibility(View.GONE);
	        }
			
			
			this.addView(item);
			
		}
        // 10 * 1000 ms gives ten seconds per pass, whatever the number of cells.
        setDuration(10 * 1000);
        startAnimation();
        
	}
}
