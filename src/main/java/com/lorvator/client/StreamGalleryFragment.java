/*
 * Shows a page's stored articles as a gallery list with three articles per row, and keeps that
 * list current as the local database changes. After the view is built, the page passed in the
 * arguments sets the client code and target filter and starts a remote stream request. The
 * articles are then queried into a cursor, and an adapter that reads three cursor rows per list
 * row is installed. When the remote request finishes it broadcasts a media update, and the
 * registered receiver re-queries and swaps the adapter's cursor. Resume and pause send page-view
 * and session-time metrics, and destroy unregisters the receiver and closes the cursor.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.task.StreamSync;
import com.lorvator.client.view.StreamNoContentView;
import com.lorvator.client.view.utils.FileNameUtilShort;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StreamGalleryFragment extends ListFragment implements LorvatorPrimaryView {

    private static final String TAG = StreamGalleryFragment.class.getSimpleName();

    /**
     * Set in onResume and cleared in onPause, so each resume–pause pair reports exactly one
     * session-time metric.
     */
    protected Date sessionTimeStartTimestamp;

    protected ArticleViewBinder binder;

    public Boolean DEBUG = false;

    private ArticlePackageDao articlePackageDao;

    /**
     * Query result of the last successful updateCursor call; null until a campaign package is
     * found for the current client code.
     */
    private Cursor cursor;

    /**
     * Number of articles per list row; the adapter uses it to map list positions to cursor
     * positions and to size the list.
     */
    private static final int OBJECTS_PER_ROW = 3;

    private View rootView;

    private PrimaryLayoutHelper layoutHelper;

    /**
     * Assigned in onCreateView, so it is set before the adapter first colours the origin icons.
     */
    private String themeGalleryInfoSocialIconColorKey;

    private String clientCode;

    private String target;

    private AvailablePage page;

    /**
     * Listens for both media-update and sync-queue actions; both are passed to the layout helper,
     * but only a media update re-queries the articles.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // onDestroy sets the helper to null, so this check skips it for any broadcast that
                // arrives during teardown.
                if (getLayoutHelper() != null) {
                    getLayoutHelper().onBroadcastReceive(context, intent);
                }

                // changeCursor on a CursorAdapter closes the cursor it replaces, so only the
                // newest query result stays open.
                if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA")) {
                    if (getListAdapter() != null) {
                        updateCursor();
                        ((ResourceCursorAdapter)getListAdapter()).changeCursor(cursor);
                    }
                }
            } catch (Exception e) {
                // Any failure while handling a broadcast is reported and swallowed so it cannot
                // crash the receiver.
                BugSenseHandler.sendException(e);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_gallery,container,false);
        // The helper is created here, so configureWithPage and the navbar, tabbar and ticker setup
        // in onActivityCreated depend on this running first.
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity)getActivity()).setEnableNavbar(true).setEnableTabbar(true);
        themeGalleryInfoSocialIconColorKey = "galleryInfoSocialIconColor";
        return rootView;
    }


    private MainActivity getParentActivity() {
        return (MainActivity)getActivity();
    }


    public PrimaryLayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    public void setLayoutHelper(PrimaryLayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        articlePackageDao = LorvatorApplication.getSession().getArticlePackageDao();


        // Without a page argument, target and clientCode stay null, no remote update is started
        // and the empty-view text is not themed.
        AvailablePage page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage(page);
            // The remote request runs in the background; the local query below shows stored
            // articles right away, and the broadcast sent on completion refreshes them.
            remoteUpdate();
        }
        LorvatorApplication.trackBreadcrumb("StreamGalleryFragment:onActivityCreated() " + (page != null ? page.getRemoteId() : "null page"));

        // The cursor must be queried before configureAdapter, which hands the current cursor to
        // the adapter.
        updateCursor();
        binder = new ArticleViewBinder(getActivity());
        setListAdapter(configureAdapter());
        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        configureEmpty();

        layoutHelper.configureNavbar();
        layoutHelper.configureTabbar();
        layoutHelper.configureTicker();
        layoutHelper.displayOverlayIfRequired();

        // Registered with a local broadcast manager, so only broadcasts sent inside this app reach
        // the receiver; onDestroy unregisters it.
        IntentFilter f = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        f.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, f);

        rootView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScreenBackgroundColor"));

    }

    /**
     * Themes the list's empty view only when the page supplies no-content text; that text is
     * rendered as HTML.
     */
    private void configureEmpty() {
        TextView text = (TextView) rootView.findViewById(android.R.id.empty);
        String info = page != null ? page.getStreamNoContentText() : null;
        if (text != null && !TextUtils.isEmpty(info)) {
            final ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();

            text.setBackgroundColor(themeManager.getColor("streamNoContentBackgroundColor"));
            text.setTextColor(themeManager.getColor("streamNoContentTextColor").intValue());
            text.setText(Html.fromHtml(info));
        }
    }

    private View getNoContentView() {
        return new StreamNoContentView(getActivity(), page);
    }

    @Override
    public void onResume() {
        super.onResume();
        MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_VIEW, (page != null ? page.getRemoteId() : null), null));
        // Start of the session timed by onPause.
        sessionTimeStartTimestamp = new Date();

        if (layoutHelper != null) {
            layoutHelper.onResume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // The null check stops a second pause without a resume from reporting a duration again.
        if (sessionTimeStartTimestamp != null) {
            // Elapsed time is sent in seconds: resumed at 10,000 ms and paused at 12,500 ms gives
            // 2500 / 1000.0 = 2.5.
            MetricsUtils.syncMetric(MetricParamsFactory.forPage(MetricManager.REST_METRIC_NAME_PAGE_SESSION_TIME, (page != null ? page.getRemoteId() : null), ((double)(new Date().getTime() - sessionTimeStartTimestamp.getTime())) / 1000.0));
            sessionTimeStartTimestamp = null;
        }

    }

    /**
     * Builds an adapter in which each list row shows up to three consecutive cursor rows, so list
     * positions and cursor positions differ by a factor of OBJECTS_PER_ROW.
     */
    protected ResourceCursorAdapter configureAdapter() {
        return new ResourceCursorAdapter(getActivity(), R.layout.article_list_item, cursor) {
            
            // Layout ids of the three slots in a row, in display order; bindView fills them in
            // this order from consecutive cursor rows.
            private final List<Integer> imageIds = new ArrayList<Integer>() {{
                add(R.id.postImageLayout1);
                add(R.id.postImageLayout2);
                add(R.id.postImageLayout3);
            }};


            // Even rows use one row layout and odd rows the alternate one; two view types keep a
            // recycled view from being reused with the wrong layout.
            @Override
            public int getItemViewType(int position) {
                return position % 2;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            // Replaces the default mapping of list position to cursor row: list row 1 starts at
            // cursor row 3, list row 2 at cursor row 6.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            // A start row past the end cannot happen while getCount is the ceiling of count / 3,
            // so a failed move means the cursor changed under the adapter.
            if (!mCursor.moveToPosition(position*OBJECTS_PER_ROW)) {
                throw new IllegalStateException("couldn't move cursor to position " + position*OBJECTS_PER_ROW);
            }

            View v;
            if (convertView == null) {
                // Calls the position-aware newView overload so the inflated layout matches
                // getItemViewType for this row.
                v = newView(position, mContext, mCursor, parent);
            } else {
                v = convertView;
            }
            bindView(v, mContext, mCursor);
            return v;
        }

            // An overload, not the adapter's own newView: it needs the row position to choose
            // between the two row layouts.
            public View newView(int position, Context context, Cursor cursor, ViewGroup parent) {
                LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = mInflater.inflate(
                        getItemViewType(position) == 0 ? R.layout.article_gallery_row : R.layout.article_gallery_row_alt, parent, false);
                v.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("streamScreenBackgroundColor"));
                return v;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Binding starts at the cursor row set by getView and moves forward through the
                // cursor, so the cursor ends on the last article shown in this row.
                try {
                    // configure three items
                    boolean last = false;
                    Iterator<Integer> idIterator = imageIds.iterator();
                    int idx = 1;
                    while (idIterator.hasNext()) {
                        final Integer imageLayoutId = idIterator.next();
                        final ViewGroup imageLayout = (ViewGroup)view.findViewById(imageLayoutId);
                        SimpleDraweeView articleImageView = (SimpleDraweeView) imageLayout.findViewById(R.id.postImage);
                        // Once the cursor has run out, the remaining slots are hidden; with 7
                        // articles, row 2 shows article 6 in slot 1 and hides slots 2 and 3.
                        if (last) {
                            imageLayout.setVisibility(View.GONE);
                        } else {
                            imageLayout.setVisibility(View.VISIBLE);

                            // Reads the article from the cursor's current row, with its columns
                            // starting at offset 0.
                            final ArticlePackage articlePackage = LorvatorApplication.getSession().getArticlePackageDao().readEntity(cursor, 0);

                            // A click opens the detail page for this slot's article; the activity
                            // is held weakly so the listener does not keep it alive.
                            final WeakReference<MainActivity> activityRef = new WeakReference<MainActivity>(getParentActivity());
                            imageLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activityRef.get().selectDetailFragmentPage(page, articlePackage);
                                }
                            });

                            // hide and stop loading if we don't have a picture for the image view
                            String pictureUrl = articlePackage.getPostPicture();
                            // A URL shorter than five characters counts as missing; the image is
                            // cleared and hidden so a recycled view does not show an older
                            // article's picture.
                            if (pictureUrl == null || pictureUrl.length()<5) {
                                articleImageView.setImageDrawable(null);
                                articleImageView.setVisibility(View.GONE);
                            } else {
                                articleImageView.setVisibility(View.VISIBLE);
                                LorvatorApplication.getInstance().getThemeManager().load(articleImageView, pictureUrl);
                            }

                            // if required fill out annotated data
                            if (page.getLayout().equals("streamGalleryAnnotated")) {
                                // The annotated layout adds article text, author name, author
                                // avatar, origin icon and video marker over each image; text is
                                // forced to white.
                                View bgview = imageLayout.findViewById(R.id.backgroundAnnotation);
                                bgview.setVisibility(View.VISIBLE);

                                TextView textView = (TextView) imageLayout.findViewById(R.id.textAnnotationArticle);
                                textView.setText(Html.fromHtml(articlePackage.getPostText()));
                                textView.setVisibility(View.VISIBLE);
                                textView.setTextColor(Color.WHITE);

                                textView  = (TextView) imageLayout.findViewById(R.id.textAnnotationAuthor);
                                textView.setText(articlePackage.getMetaName());
                                textView.setVisibility(View.VISIBLE);
                                textView.setTextColor(Color.WHITE);

                                SimpleDraweeView imageView = (SimpleDraweeView) imageLayout.findViewById(R.id.imageAnnotationAuthor);
                                pictureUrl = articlePackage.getMetaAvatarUrl();
                                // Uses the same under-five-characters rule for the author avatar,
                                // which is loaded directly from its URI.
                                if (pictureUrl == null || pictureUrl.length()<5) {
                                    imageView.setImageDrawable(null);
                                    imageView.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setImageURI(Uri.parse(pictureUrl));
                                }


                                ImageView imageView1 = (ImageView) imageLayout.findViewById(R.id.imageAnnotationService);

                                pictureUrl = articlePackage.getInfoOriginIconUrl();

                                if (pictureUrl == null || pictureUrl.length()<5) {
                                    imageView1.setImageDrawable(null);
                                    imageView1.setVisibility(View.GONE);
                                } else {
                                    // the origin icon is a bundled drawable named after the URL's base name
                                    String resourceName = FileNameUtilShort.getBaseName(pictureUrl);
                                    // The origin icon is resolved by name from the app's
                                    // drawables, not downloaded, then tinted with the themed
                                    // social icon colour.
                                    int resID = getResources().getIdentifier(resourceName, "drawable", getActivity().getPackageName());
                                    imageView1.setImageResource(resID);
                                    imageView1.setColorFilter(LorvatorApplication.getInstance().getThemeManager().getColor(themeGalleryInfoSocialIconColorKey));
                                    imageView1.setVisibility(View.VISIBLE);
                                }

                                View videoView;
                                // The video marker exists only in some layouts; when present, it
                                // shows only for a video article that also has a valid post image.
                                if ((videoView = imageLayout.findViewById(R.id.imageVideo)) != null) {
                                    videoView.setVisibility(articlePackage.isVideo() && articlePackage.isValidPostImage() ? View.VISIBLE : View.GONE);
                                }
                            }

                            // Stops after the third slot or the cursor's last row; moving only in
                            // the other case keeps the cursor on a valid row for the next slot.
                            if (cursor.isLast() || idx>=OBJECTS_PER_ROW) {
                                last = true;
                            } else {
                                cursor.moveToNext();
                            }
                        }
                        idx++;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error bind view", e);
                    BugSenseHandler.sendException(e);
                }
            }

            @Override
            public int getCount() {
              try {

                if (mDataValid && mCursor != null) {
                    // Rounds up so a partial final row still appears: 7 articles give ceil(7 / 3)
                    // = 3 rows, and 6 give 2.
                    return ((Double)Math.ceil((double) mCursor.getCount() / OBJECTS_PER_ROW)).intValue();
                } else {
                    return 0;
                }
              } catch (Exception e) {
                  BugSenseHandler.sendException(e);
                  return 0;
              }
            }
        };
    }


    private void updateCursor() {
        // Newest articles first, ordered by posting time.
        String sortOrder = ArticlePackageDao.Properties.MetaTimePosted.columnName + " COLLATE LOCALIZED DESC";
        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), clientCode);

        // With no campaign package for the client code, the previous cursor and ticker are left
        // unchanged.
        if (cp!=null) {
            // Matches the campaign, a Target value containing both the current target and
            // "gallery" between double-colon markers, and a posting time before the application's
            // minimum article date, compared in epoch milliseconds.
            String selection = ArticlePackageDao.Properties.CampaignPackageId.columnName + " = ? AND "
                    + ArticlePackageDao.Properties.Target.columnName + " LIKE ? AND "
                    + ArticlePackageDao.Properties.Target.columnName + " LIKE ? AND "
                    + ArticlePackageDao.Properties.MetaTimePosted.columnName
                    + " < " + String.valueOf(LorvatorApplication.getInstance().getMinimumArticleDate().getTime());
            // The %% escapes become SQL wildcards: target "news" gives "%::news::%", which matches
            // any Target containing "::news::".
            String[] selectionArgs = {
                    cp.getId().toString()
                    , String.format("%%::%s::%%", target)
                    , String.format("%%::%s::%%", "gallery")
            };

        // At most 50 articles are loaded, which fills at most 17 rows.
        cursor = LorvatorApplication.getDb().query(articlePackageDao.getTablename(), articlePackageDao.getAllColumns(), selection, selectionArgs, null, null, sortOrder, "50");
            // The ticker is refreshed together with the list, but only when a campaign package was
            // found.
            if (layoutHelper!=null && layoutHelper.canDisplayTicker()) {
                    List<ArticlePackage> articles = getTickerArticles();
                    layoutHelper.getTicker().updateTickerData(articles, getActivity());
            };
        }


    }

    private List<ArticlePackage> getTickerArticles() {
        if (page==null) {
            Log.i(TAG, "null page code no ticker items");
            return new ArrayList<>();
        }

        // Looks up the campaign from the page's own client code, not from the clientCode field, so
        // a bundle refresh does not change the ticker's source.
        CampaignPackage cp = CampaignPackage.findCampaignWithClientCode(page.getClientCode(), LorvatorApplication.getSession());
        if (cp==null) {
            Log.i(TAG, String.format("null coupon code no ticker items for clientcode %s", page.getClientCode()));
            return new ArrayList<>();
        }

        // Returns up to ten articles whose Target contains the media filter anywhere, without the
        // double-colon markers the gallery query uses and without a sort order.
        return LorvatorApplication.getSession().getArticlePackageDao().queryBuilder()
                .where(ArticlePackageDao.Properties.CampaignPackageId.eq(cp.getId()),
                        ArticlePackageDao.Properties.Target.like(String.format("%%%s%%",page.getMediaFilter())))
                .limit(10)
                .list();

    }


    @Override
    public void configureWithRefresh(Bundle b) {
        // Re-reads target and client code from the bundle, re-queries and swaps the adapter's
        // cursor, so the adapter must already be installed.
        configureUsingBundle(b);
        updateCursor();
        ((ResourceCursorAdapter)getListAdapter()).changeCursor(cursor);
    }

    public void configureUsingBundle(Bundle b) {
        // A missing target defaults to "news", and a missing client code to the application's
        // outer client code.
        target = b.containsKey("com.lorvator.PARAM_TARGET") ? b.getString("com.lorvator.PARAM_TARGET") : "news";
        clientCode = b.containsKey("com.lorvator.PARAM_CLIENT_CODE") ? b.getString("com.lorvator.PARAM_CLIENT_CODE") : LorvatorApplication.getInstance().getOuterClientCode();
        Log.v(TAG, "clientCode = " + clientCode);
        Log.v(TAG, "target = " + target);

    }

    public void configureWithPage(AvailablePage page) {
        // The page's media filter becomes the target used in the gallery query's LIKE pattern.
        this.target = page.getMediaFilter();
        this.clientCode = page.getClientCode();
        this.page = page;

        // Needs layoutHelper, so this must be called after onCreateView.
        layoutHelper.setPage(page);
        layoutHelper.setArguments(getArguments());

        Log.v(TAG, "clientCode = " + clientCode);
        Log.v(TAG, "target = " + target);
    }

    public void remoteUpdate() {
        if (page != null) {
            // The boolean before the last argument is true when the current user's role is set.
            RetrofitHelperInternal.requestStreamMessaging(true,
                                    new Callback<Map<String, Object>>() {

                                        @Override
                                        public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                                            // A non-null body is processed as stream JSON into the
                                            // local database for this page.
                                            if (response.body()!=null) {
                                                if (response.body() instanceof Map) {
                                                    Map stream = (Map) response.body();

                                                    StreamSync streamSync = new StreamSync(page);
                                                    CampaignPackage.processJson(SoiDataSyncManager.getInstance().getSession(), stream, streamSync);
                                                }
                                            } else {
                                                Log.w(TAG, TAG+" jj onResponse body is null");
                                            }
                                            Log.v(TAG, TAG + " onResponse jj success " + " for mediaFilter " + page.getMediaFilter());

                                            // The media update is broadcast even when the body was
                                            // null; the receiver then re-queries and shows
                                            // whatever the database holds.
                                            Intent intent = new Intent("com.lorvator.INTENT_UPDATE_MEDIA");
                                            intent.putExtra("com.lorvator.PARAM_CLIENT_CODE", page.getClientCode());
                                            LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);

                                        }
                                        @Override
                                        public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                                            // A failed request only logs, so no broadcast is sent
                                            // and the list keeps its current contents.
                                            Log.v(TAG, TAG + " onFailure jj " + t + " for mediaFilter " + page.getMediaFilter());
                                        }
                                    }, page.getMediaFilter(), page.getRemoteId(), page.getClientCode(), !LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isRoleUnset(), null);
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        // Unregisters before dropping the helper so no broadcast arrives after teardown.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        layoutHelper = null;
        // Closes the cursor still in use; older cursors were closed when changeCursor replaced
        // them.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

}
