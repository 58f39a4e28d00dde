/*
 * Holds the click-listener interface and a static PagerAdapter. InternalPagerAdapter inflates one
 * video_pager_item view per ArticlePackage in the list and fills in its title, an optional
 * formatted post date and a preview image; it adds the view to the ViewPager container itself, and
 * destroyItem removes it again. setData swaps in a new list. Because getItemPosition always
 * answers POSITION_NONE, the following notifyDataSetChanged rebuilds every live page. The click
 * listener can be set or changed after pages exist, because each click reads the field when it
 * happens.
 */
package com.lorvator.client.videostream;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvator.client.R;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Pages of related videos under a video: a preview, a title and the post date each; a tap on a
 * page hands its article to the OnPageClickListener.
 */
public class VideoPagerAdapter {

    public interface OnPageClickListener {
        void onItemClick(ArticlePackage articlePackage);
    }

    public static class InternalPagerAdapter extends PagerAdapter {

        private final LayoutInflater layoutInflater;
        /**
         * When false, every page hides its date line, whether or not the article has a posted
         * time.
         */
        private final boolean showPostDate;
        /**
         * Formats as day, full month name and four-digit year in the locale of the resources'
         * configuration; it is built once and reused for every page.
         */
        private final SimpleDateFormat dateFormat;
        private List<ArticlePackage> pages;
        private AvailablePage availablePage;
        private OnPageClickListener onPageClickListener;

        public InternalPagerAdapter(Context context, List<ArticlePackage> data, boolean showPostDate, AvailablePage page) {
            this.layoutInflater = LayoutInflater.from(context);
            this.showPostDate = showPostDate;
            this.dateFormat = new SimpleDateFormat("d MMMM yyyy", context.getResources().getConfiguration().locale);
            this.pages = data;
            this.availablePage = page;
        }

        /**
         * Keeps the given list reference as it is; the rebuild after notifyDataSetChanged relies
         * on getItemPosition returning POSITION_NONE.
         */
        public void setData(List<ArticlePackage> data, AvailablePage page) {
            this.pages = data;
            this.availablePage = page;
            notifyDataSetChanged();
        }

        public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
            this.onPageClickListener = onPageClickListener;
        }

        @Override
        public int getCount() {
            // The list must not be null, since its size is read directly.
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ArticlePackage articlePackage = pages.get(position);
            View page = layoutInflater.inflate(R.layout.video_pager_item, container, false);
            ((TextView) page.findViewById(R.id.txvItemTitle)).setText(articlePackage.getMetaName());
            TextView postDate = (TextView) page.findViewById(R.id.txvItemPostDate);
            // The date shows only when dates are enabled and the article has a posted time;
            // otherwise the view is GONE so it leaves no empty line.
            if (showPostDate && articlePackage.getMetaTimePosted() != null) {
                postDate.setText(page.getContext().getString(R.string.video_post_date_patter,
                        dateFormat.format(articlePackage.getMetaTimePosted())));
            } else {
                postDate.setVisibility(View.GONE);
            }
            SimpleDraweeView preview = (SimpleDraweeView) page.findViewById(R.id.imvVideoPreview);
            String picture = articlePackage.getPostPicture();
            // An empty or null picture string is passed as null, which clears the preview instead
            // of requesting an empty URI.
            preview.setImageURI(TextUtils.isEmpty(picture) ? null : picture);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes a tap do nothing.
                    if (onPageClickListener != null) {
                        onPageClickListener.onItemClick(articlePackage);
                    }
                }
            });
            // PagerAdapter expects instantiateItem to add its own view; the returned view is also
            // the key that isViewFromObject compares.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so plain identity is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as gone makes ViewPager destroy and re-instantiate all of them
            // after a data change, instead of keeping views bound to old articles.
            return POSITION_NONE;
        }
    }
}
