/*
 * Shows a vertical list of inline pages, each drawn as a carousel, grid, strip, single video or
 * web view according to the page's layout string. Binding a row first shows the articles already
 * stored in the greenDAO database for the page's client code and media filter. If that filter has
 * not been fetched yet, the row queues a StreamSync download whose onSuccess reloads the articles
 * and updates the same holder on the UI thread, but only if the holder still shows that filter.
 * Three synchronized collections keyed by media filter are shared between binds and download
 * callbacks: an article cache, the set of filters whose download succeeded, and the streams still
 * running. A tap on a row header shows a toast and calls openPage, which asks the hosting activity
 * to open the matching page from the left menu.
 */
package com.lorvator.client.modularpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.ContentManager;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.modularpage.holder.CarouselViewHolder;
import com.lorvator.client.modularpage.holder.FullWidthHolder;
import com.lorvator.client.modularpage.holder.GridItemViewHolder;
import com.lorvator.client.modularpage.holder.StripViewHolder;
import com.lorvator.client.modularpage.holder.WebViewHolder;
import com.lorvator.client.service.task.ContentProviderStreamSync;
import com.lorvator.client.service.task.StreamSync;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.AvailablePageDao;
import com.lorvator.service.model.CampaignPackage;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

public class VideoInlineContainerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String CAROUSEL_TYPE = "carousel";
    public static final String GRID_TYPE = "grid";
    public static final String STRIP_TYPE = "strip";

    public static final String TAG = VideoInlineContainerRecyclerAdapter.class.getSimpleName();

    final Activity ctx;
    /**
     * Four seconds in milliseconds, that is 4000.
     */
    public static final long PERIOD = TimeUnit.MILLISECONDS.convert(4,TimeUnit.SECONDS);
    private final LayoutInflater layoutInflater;

    private List<AvailablePage> items;

    /**
     * Filters whose download reached onSuccess; once a filter is here, no bind starts another
     * download for it.
     */
    Set<String> mediaFiltersSuccessResponseSet = Collections.synchronizedSet(new LinkedHashSet<String>());
    //cache pages filter -> components
    Map<String, List<ArticlePackage>> mediaMemoryCache = Collections.synchronizedMap(new LinkedHashMap<String, List<ArticlePackage>>());
    /**
     * Pattern gives an unpadded day, the full month name in the device locale and a four-digit
     * year.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Black until the constructor reads the theme's stream name color, which keeps black as its
     * fallback.
     */
    int headersTextColor = Color.BLACK;
    /**
     * Computed once from the list given to the constructor; setData does not recompute it.
     */
    private Set<ViewItemRecyclerType> modularTypesForPage;
    /**
     * Posts whatever object is tagged on the clicked view to the default EventBus.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(v.getTag());
        }
    };
    /**
     * Filter to in-flight stream. Grid and strip binds register their streams here; carousel binds
     * do not.
     */
    Map<String, StreamSync> mediaFilterRunningStreamMap = Collections.synchronizedMap(new LinkedHashMap<String, StreamSync>());

    public VideoInlineContainerRecyclerAdapter(Activity context, List<AvailablePage> availableInlinePages) {
        this.ctx = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.items = availableInlinePages;
        modularTypesForPage = retrieveComponentTypes(items);
        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
        headersTextColor = themeManager.getColor(ThemeManager.StreamMessagingThemeKeys.STREAM_NAME_COLOR, headersTextColor);
    }

    /**
     * Each page adds the type whose layoutIdentifier equals its layout, and pages with the same
     * layout add it only once. Layouts that match none of the four checked types add nothing, and
     * SINGLE is never added here.
     */
    public Set<ViewItemRecyclerType> retrieveComponentTypes(List<AvailablePage> inlineItems) {
        Set<ViewItemRecyclerType> modularTypesForPage = new HashSet<>();
        for (AvailablePage inlinePage: inlineItems) {
            if (ViewItemRecyclerType.CAROUSEL.layoutIdentifier.equals(inlinePage.getLayout())) {
                modularTypesForPage.add(ViewItemRecyclerType.CAROUSEL);
            } else if (ViewItemRecyclerType.STRIP.layoutIdentifier.equals(inlinePage.getLayout())) {
                modularTypesForPage.add(ViewItemRecyclerType.STRIP);
            } else if (ViewItemRecyclerType.GRID.layoutIdentifier.equals(inlinePage.getLayout())) {
                modularTypesForPage.add(ViewItemRecyclerType.GRID);
            }else if (ViewItemRecyclerType.WEB_VIEW.layoutIdentifier.equals(inlinePage.getLayout())) {
                modularTypesForPage.add(ViewItemRecyclerType.WEB_VIEW);
            }
        }
        return  modularTypesForPage;
    }

    public AvailablePage getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position itself, so a row's id changes whenever rows are inserted or removed
     * before it.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;

        if (viewType == ViewItemRecyclerType.CAROUSEL.intType) {
            holder = new CarouselViewHolder(inflater.inflate(R.layout.modular_rv_carousel, parent, false));
        } else if (viewType == ViewItemRecyclerType.GRID.intType) {
            holder = new GridItemViewHolder(LayoutInflater.from(context).inflate(R.layout.modular_rv_grid, parent, false));
        } else if (viewType == ViewItemRecyclerType.STRIP.intType) {
            holder = new StripViewHolder(LayoutInflater.from(context).inflate(R.layout.modular_rv_strip, parent, false));
        } else if (viewType == ViewItemRecyclerType.SINGLE.intType) {
            holder = new FullWidthHolder(inflater.inflate(R.layout.video_single, parent, false));
        }else if (viewType == ViewItemRecyclerType.WEB_VIEW.intType) {
            WebView webView = WebViewHolder.WebViewFactory.createWebViewInline(context);
            holder = new WebViewHolder(webView);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The casts below depend on onCreateViewHolder having built the holder for the same
        // layout, because both sides derive from getLayout(). SINGLE pages are not bound here.
        final AvailablePage currentInlinePage = items.get(position);

        if (ViewItemRecyclerType.CAROUSEL.layoutIdentifier.equals(currentInlinePage.getLayout())) {
            bindCarouselView((CarouselViewHolder) holder, currentInlinePage);
        } else if (ViewItemRecyclerType.STRIP.layoutIdentifier.equals(currentInlinePage.getLayout()) ) {
            bindStripView((StripViewHolder) holder, currentInlinePage, position);
        }else if (ViewItemRecyclerType.GRID.layoutIdentifier.equals(currentInlinePage.getLayout()) ) {
            bindGridView((GridItemViewHolder) holder, currentInlinePage);
        }else if (ViewItemRecyclerType.WEB_VIEW.layoutIdentifier.equals(currentInlinePage.getLayout()) ) {
            ((WebView) holder.itemView).loadUrl(currentInlinePage.getUrl());
        }

    }

    /**
     * The database articles are shown first, on the calling thread. A download starts only when
     * the filter is neither cached nor marked successful. Otherwise articles come from the cache,
     * or from the database, which then fills the cache.
     */
    private void bindGridView(GridItemViewHolder holder, AvailablePage currentInlinePage) {

        final String mediaFilter = currentInlinePage.getMediaFilter();

        currentInlinePage.getRemoteId();
        final String clientCode = currentInlinePage.getClientCode();
        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
        VideoItemModularAdapter videoItemsAdapter = (VideoItemModularAdapter) holder.gridView.getAdapter();
        if (videoItemsAdapter == null) {
            VideoItemModularAdapter newAdapter = new VideoItemModularAdapter(ctx,
                    currentInlinePage, componentsContent, R.layout.video_single,
                    VideoItemModularAdapter.ModularTypePreview.GRID);
            holder.gridView.setAdapter(newAdapter);
        } else {
            videoItemsAdapter.setData(currentInlinePage, componentsContent);
        }
        if (componentsContent != null) {
            if (TextUtils.isEmpty(currentInlinePage.getMenuTitle())) {
                holder.header.setVisibility(View.GONE);
            } else {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(currentInlinePage.getMenuTitle());
            }
        }
        // Text and color are set on every bind, whether or not the header was hidden above.
        holder.header.setText(currentInlinePage.getMenuTitle());
        holder.header.setTextColor(headersTextColor);

        holder.header.setOnClickListener((v)-> {

            Toast.makeText(v.getContext(), holder.header.getText(), Toast.LENGTH_SHORT).show();
            openPage(v.getContext(), currentInlinePage);
        });
        // This gate does not check mediaFilterRunningStreamMap. A second bind of the same filter
        // before the first download finishes therefore makes a new stream and replaces the map
        // entry, and the older stream's callback then leaves the view alone.
        if (!mediaMemoryCache.containsKey(mediaFilter) && !mediaFiltersSuccessResponseSet.contains(mediaFilter)) {

            VideoItemModularAdapter adapter = (VideoItemModularAdapter) holder.gridView.getAdapter();
            StreamSync stream = null;
            // Pages whose type equals mediapageVideoList, ignoring case, are fetched with
            // ContentProviderStreamSync; every other page type uses a plain StreamSync.
            if ("mediapageVideoList".equalsIgnoreCase(currentInlinePage.getPageType())) {
                stream = new ContentProviderStreamSync(currentInlinePage) {

                    // Holds this stream so the UI-thread check can compare it by identity with the
                    // registered entry.
                    final StreamSync thisStream = this;

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // Marking success before the reload sends later binds of this filter into
                        // the cache branch.
                        mediaFiltersSuccessResponseSet.add(mediaFilter);
                        // The database is read on the callback's thread; only the view update is
                        // posted to the UI thread.
                        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());

                        ctx.runOnUiThread(()-> {
                            // only the stream still registered for this filter updates the view
                            if (mediaFilterRunningStreamMap.containsKey(mediaFilter) && mediaFilterRunningStreamMap.get(mediaFilter) == thisStream) {
                                // Clearing the entry here means any later callback for this filter
                                // fails the identity check.
                                mediaFilterRunningStreamMap.remove(mediaFilter);
                                holder.header.setText(currentInlinePage.getMenuTitle());
                                VideoItemModularAdapter videoItemsAdapter = (VideoItemModularAdapter) holder.gridView.getAdapter();
                                if (videoItemsAdapter == null) {
                                    VideoItemModularAdapter newAdapter = new VideoItemModularAdapter(ctx, currentInlinePage, componentsContent, R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.GRID);
                                    holder.gridView.setAdapter(newAdapter);
                                } else {
                                    videoItemsAdapter.setData(currentInlinePage, componentsContent);
                                    videoItemsAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                        Log.v(TAG, TAG + " jj bindCarouselView onSuccess " + componentsContent);
                    }



                };

            } else {

                stream = new StreamSync(currentInlinePage) {

                    final StreamSync thisStream = this;

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        mediaFiltersSuccessResponseSet.add(mediaFilter);
                        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
                        ctx.runOnUiThread(()-> {

                            // only the stream still registered for this filter updates the view
                            if (mediaFilterRunningStreamMap.containsKey(mediaFilter) && mediaFilterRunningStreamMap.get(mediaFilter) == thisStream) {
                                mediaFilterRunningStreamMap.remove(mediaFilter);

                                holder.header.setText(currentInlinePage.getMenuTitle());
                                VideoItemModularAdapter videoItemsAdapter = (VideoItemModularAdapter) holder.gridView.getAdapter();
                                if (videoItemsAdapter == null) {
                                    VideoItemModularAdapter newAdapter = new VideoItemModularAdapter(ctx, currentInlinePage, componentsContent, R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.GRID);
                                    holder.gridView.setAdapter(newAdapter);
                                } else {
                                    videoItemsAdapter.setData(currentInlinePage, componentsContent);
                                    videoItemsAdapter.notifyDataSetChanged();
                                }

                            }

                        });


                        Log.v(TAG, TAG + " jj bindCarouselView onSuccess " + componentsContent);
                    }
                };
            }
            // Registering the stream before it is queued ensures its own callback finds it in the
            // map when it checks ownership.
            mediaFilterRunningStreamMap.put(mediaFilter, stream);
            SoiDataSyncManager.getInstance().enqueueDownload(stream);
        } else {
            // Example: after a grid download succeeds, the first rebind finds the filter in the
            // success set but not in the cache, so it reads the database and stores the list.
            // Later rebinds then take it straight from the cache.
            componentsContent = null;
            if (mediaMemoryCache.containsKey(mediaFilter)) {
                componentsContent = mediaMemoryCache.get(mediaFilter);
            } else if (mediaFiltersSuccessResponseSet.contains(mediaFilter)){
                componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
                mediaMemoryCache.put(mediaFilter, componentsContent);
            }
            videoItemsAdapter = (VideoItemModularAdapter) holder.gridView.getAdapter();
            if (videoItemsAdapter == null) {
               videoItemsAdapter = new VideoItemModularAdapter(ctx, currentInlinePage, componentsContent,
                        R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.GRID);
                holder.gridView.setAdapter(videoItemsAdapter);
            } else {
                videoItemsAdapter.setData(currentInlinePage, componentsContent);
            }
        }

    }

    /**
     * Unlike the grid, the strip puts its first database read into the cache at once. It gates the
     * download on the success set and the running map, not on the cache. The filter tag on
     * itemView lets a late callback detect that the holder was recycled.
     */
    private void bindStripView(StripViewHolder holder, final AvailablePage currentInlinePage, int position) {



        holder.header.setOnClickListener((v)-> {

            Toast.makeText(v.getContext(), holder.header.getText(), Toast.LENGTH_SHORT).show();
            openPage(v.getContext(), currentInlinePage);

        });


        if (TextUtils.isEmpty(currentInlinePage.getMenuTitle())) {
            holder.header.setVisibility(View.GONE);
        } else {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(currentInlinePage.getMenuTitle());
            holder.header.setTextColor(headersTextColor);
        }
        final String mediaFilter = currentInlinePage.getMediaFilter();
        holder.itemView.setTag(R.string.media_tag, mediaFilter);

        String pageId = currentInlinePage.getRemoteId();
        final String clientCode = currentInlinePage.getClientCode();
        VideoItemModularAdapter videoItemsAdapter = (VideoItemModularAdapter) holder.stripView.getAdapter();
        List<ArticlePackage> componentsContent;
        // Before a download finishes, this entry holds the earlier database read; the strip's
        // onSuccess replaces it.
        if (mediaMemoryCache.containsKey(mediaFilter)) {
            componentsContent = mediaMemoryCache.get(mediaFilter);
        } else {
            componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
            holder.header.setText(currentInlinePage.getMenuTitle());
            mediaMemoryCache.put(mediaFilter, componentsContent);
        }
        if (componentsContent != null) {
            if (videoItemsAdapter == null) {
                VideoItemModularAdapter newAdapter = new VideoItemModularAdapter(ctx, currentInlinePage, componentsContent, R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.STRIP);
                holder.stripView.setAdapter(newAdapter);
            } else {
                videoItemsAdapter.setData(currentInlinePage, componentsContent);
            }
            Log.v(TAG, TAG + " jj bindStripView mediaFilter " + mediaFilter + " clientCode " + clientCode + " pageId " + pageId + " checking pictures: " + (componentsContent == null || componentsContent.size() == 0 ? "component content size = 0" : componentsContent.get(0).getPictures()));
        } else {
            videoItemsAdapter.setData(currentInlinePage, new ArrayList<>());
        }

        // Both stream variants remove their map entry in onError and in onSuccess. After an error,
        // the filter is neither running nor successful, so the next bind retries.
        if (!mediaFiltersSuccessResponseSet.contains(mediaFilter) && !mediaFilterRunningStreamMap.containsKey(mediaFilter)){

            StreamSync stream = null;
            if ("mediapageVideoList".equalsIgnoreCase(currentInlinePage.getPageType())) {
                stream = new ContentProviderStreamSync(currentInlinePage) {

                    final StreamSync thisStream = this;

                    @Override
                    public void onError() {
                        mediaFilterRunningStreamMap.remove(mediaFilter);

                        super.onError();

                    }

                    @Override
                    public void onSuccess() {
                        // The entry is removed before super.onSuccess and before the reload.
                        mediaFilterRunningStreamMap.remove(mediaFilter);
                    super.onSuccess();
                        mediaFiltersSuccessResponseSet.add(mediaFilter);



                        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
                        // Replaces the cached list read at bind time with the list stored by the
                        // download.
                        mediaMemoryCache.put(mediaFilter, componentsContent);



                        Log.v(TAG, TAG + " bindStripView onSuccess jj debug thread " + Thread.currentThread() + " poistion " + position + " componentsContent " + (componentsContent != null ? componentsContent.size() : null) + " clientCode " + clientCode);

                        ctx.runOnUiThread(()-> {
                            RecyclerView.LayoutParams paramsViewItem = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                            // Example: a holder bound at position 3 whose layout position is now 7
                            // fails the check below even when the tag still shows the same filter,
                            // so its view is not touched.
                            int indexViewItemLayoutPosition = paramsViewItem.getViewLayoutPosition();
                            int indexViewItemAdapterPosition = paramsViewItem.getViewAdapterPosition();
                            Log.v(TAG, TAG + " bindStripView onSuccess jj debug thread 100 percents main " + Thread.currentThread() + " position " + position + " indexViewItemLayoutPosition " + indexViewItemLayoutPosition + " indexViewItemAdapterPosition " + indexViewItemAdapterPosition);

                            // skip if the holder was recycled for another filter or position
                            if (mediaFilter.equals(holder.itemView.getTag(R.string.media_tag)) && indexViewItemLayoutPosition == position) {
                                VideoItemModularAdapter videoItemsAdapter = (VideoItemModularAdapter) holder.stripView.getAdapter();
                                if (videoItemsAdapter == null) {
                                    VideoItemModularAdapter newAdapter = new VideoItemModularAdapter(ctx, currentInlinePage, componentsContent, R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.STRIP);
                                    holder.stripView.setAdapter(newAdapter);
                                } else {
                                    videoItemsAdapter.setData(currentInlinePage, componentsContent);
                                    videoItemsAdapter.notifyDataSetChanged();
                                }
                            }

                        });


                        Log.v(TAG, TAG + " jj bindCarouselView onSuccess " + componentsContent);
                    }


                };

            } else {
                stream = new StreamSync(currentInlinePage) {

                    final StreamSync thisStream = this;

                    @Override
                    public void onError() {
                        mediaFilterRunningStreamMap.remove(mediaFilter);

                        super.onError();

                    }

                    @Override
                    public void onSuccess() {
                        // The entry is removed before super.onSuccess and before the reload.
                        mediaFilterRunningStreamMap.remove(mediaFilter);
                        super.onSuccess();
                        mediaFiltersSuccessResponseSet.add(mediaFilter);



                        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
                        // Replaces the cached list read at bind time with the list stored by the
                        // download.
                        mediaMemoryCache.put(mediaFilter, componentsContent);



                        Log.v(TAG, TAG + " bindStripView onSuccess jj debug thread " + Thread.currentThread() + " poistion " + position + " componentsContent " + (componentsContent != null ? componentsContent.size() : null) + " clientCode " + clientCode);

                        ctx.runOnUiThread(()-> {
                            RecyclerView.LayoutParams paramsViewItem = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                            int indexViewItemLayoutPosition = paramsViewItem.getViewLayoutPosition();
                            int indexViewItemAdapterPosition = paramsViewItem.getViewAdapterPosition();
                            Log.v(TAG, TAG + " bindStripView onSuccess jj debug thread 100 percents main " + Thread.currentThread() + " position " + position + " indexViewItemLayoutPosition " + indexViewItemLayoutPosition + " indexViewItemAdapterPosition " + indexViewItemAdapterPosition);

                            // skip if the holder was recycled for another filter or position
                            if (mediaFilter.equals(holder.itemView.getTag(R.string.media_tag)) && indexViewItemLayoutPosition == position) {
                                VideoItemModularAdapter videoItemsAdapter = (VideoItemModularAdapter) holder.stripView.getAdapter();
                                if (videoItemsAdapter == null) {
                                    VideoItemModularAdapter newAdapter = new VideoItemModularAdapter(ctx, currentInlinePage, componentsContent, R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.STRIP);
                                    holder.stripView.setAdapter(newAdapter);
                                } else {
                                    videoItemsAdapter.setData(currentInlinePage, componentsContent);
                                    videoItemsAdapter.notifyDataSetChanged();
                                }
                            }

                        });


                        Log.v(TAG, TAG + " jj bindCarouselView onSuccess " + componentsContent);
                    }


                };
            }
            mediaFilterRunningStreamMap.put(mediaFilter, stream);
            SoiDataSyncManager.getInstance().enqueueDownload(stream);
        }

    }

    /**
     * The header and carousel get the database articles right away. While the filter is neither
     * cached nor successful, each bind queues a new download, since carousel streams are never
     * registered as running. The cache branch only fills the cache and sets the header.
     */
    private void bindCarouselView(CarouselViewHolder holder, AvailablePage currentInlinePage) {

        final String mediaFilter = currentInlinePage.getMediaFilter();
        // The tag is read by the callbacks below to skip holders rebound to another filter.
        holder.itemView.setTag(R.string.media_tag, mediaFilter);
        currentInlinePage.getRemoteId();
        final String clientCode = currentInlinePage.getClientCode();
        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());

        if (componentsContent != null) {
            if (TextUtils.isEmpty(currentInlinePage.getMenuTitle())) {
                holder.header.setVisibility(View.GONE);
            } else {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(currentInlinePage.getMenuTitle());
            }
            holder.header.setTextColor(headersTextColor);
            holder.carouselView.setData(componentsContent, currentInlinePage);
        }

        holder.header.setText(currentInlinePage.getMenuTitle());
        // The carousel header is centered on every bind, unlike the grid and strip headers.
        holder.header.setGravity(Gravity.CENTER);

        holder.header.setOnClickListener((v)-> {

            Toast.makeText(v.getContext(), holder.header.getText(), Toast.LENGTH_SHORT).show();
            openPage(v.getContext(), currentInlinePage);
        });

        // Carousel streams are not put in mediaFilterRunningStreamMap. Their callbacks leave the
        // holder alone when it was rebound to another filter.
        if (!mediaMemoryCache.containsKey(mediaFilter) && !mediaFiltersSuccessResponseSet.contains(mediaFilter)) {
            StreamSync stream = null;
            if ("mediapageVideoList".equalsIgnoreCase(currentInlinePage.getPageType())) {
                stream = new ContentProviderStreamSync(currentInlinePage) {

                    @Override
                    public void onSuccess() {
                        Log.v(TAG, TAG + " bindCarouselView onSuccess jj debug thread " + Thread.currentThread());
                        super.onSuccess();
                        // Only the success set is updated here, not the cache, so the next bind
                        // reads the database in the else branch and fills the cache.
                        mediaFiltersSuccessResponseSet.add(mediaFilter);
                        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());

                        ctx.runOnUiThread(()-> {
                            if (!mediaFilter.equals(holder.itemView.getTag(R.string.media_tag))) return;

                            if (TextUtils.isEmpty(currentInlinePage.getMenuTitle())) {
                                holder.header.setVisibility(View.GONE);
                            } else {
                                holder.header.setVisibility(View.VISIBLE);
                                holder.header.setText(currentInlinePage.getMenuTitle());
                            }
                            holder.carouselView.setData(componentsContent, currentInlinePage);
                        });


                        Log.v(TAG, TAG + " jj bindCarouselView onSuccess " + componentsContent + " mediaFilter " + mediaFilter);
                    }
                };

            } else {
                stream = new StreamSync(currentInlinePage) {

                    @Override
                    public void onSuccess() {
                        Log.v(TAG, TAG + " bindCarouselView onSuccess jj debug thread " + Thread.currentThread());
                        super.onSuccess();
                        mediaFiltersSuccessResponseSet.add(mediaFilter);
                        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());

                        ctx.runOnUiThread(()-> {
                            if (!mediaFilter.equals(holder.itemView.getTag(R.string.media_tag))) return;

                            if (TextUtils.isEmpty(currentInlinePage.getMenuTitle())) {
                                holder.header.setVisibility(View.GONE);
                            } else {
                                holder.header.setVisibility(View.VISIBLE);
                                holder.header.setText(currentInlinePage.getMenuTitle());
                            }
                            holder.carouselView.setData(componentsContent, currentInlinePage);
                        });


                        Log.v(TAG, TAG + " jj bindCarouselView onSuccess " + componentsContent + " mediaFilter " + mediaFilter);
                    }
                };
            }
            SoiDataSyncManager.getInstance().enqueueDownload(stream);
        } else {
            componentsContent = null;
            if (mediaMemoryCache.containsKey(mediaFilter)) {
                componentsContent = mediaMemoryCache.get(mediaFilter);
            } else if (mediaFiltersSuccessResponseSet.contains(mediaFilter)){
                componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
                mediaMemoryCache.put(mediaFilter, componentsContent);
            }

            if (TextUtils.isEmpty(currentInlinePage.getMenuTitle())) {
                holder.header.setVisibility(View.GONE);
            } else {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(currentInlinePage.getMenuTitle());
            }
        }

    }

    /**
     * Loads the articles of the campaign package that has this client code whose Target contains
     * the filter between double colons, sorted by SortOrder ascending. Example: filter news gives
     * the LIKE pattern %::news::%, which matches a::news::b but not a::newsb. Any % or _ in the
     * filter also act as LIKE wildcards.
     */
    final List<ArticlePackage> loadArticlesForComponent(
        String clientCode, String mediaFilter, String layoutTarget){
        List<ArticlePackage> objects = new ArrayList<>();
        ArticlePackageDao articlePackageDao = LorvatorApplication.getSession().getArticlePackageDao();
        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), clientCode);
        if(cp != null){
            QueryBuilder<ArticlePackage> queryBuilder = articlePackageDao.queryBuilder();
            queryBuilder.where(ArticlePackageDao.Properties.CampaignPackageId.eq(cp.getId()));
            // Find only that media files and the path similar /*::mediaFilter::*
            queryBuilder.where(ArticlePackageDao.Properties.Target.like(String.format("%%::%s::%%", mediaFilter)));
            queryBuilder.orderAsc(ArticlePackageDao.Properties.SortOrder);
            List<ArticlePackage> articleList = queryBuilder.list();
            for(ArticlePackage article: articleList){
                // Clears each article's cached picture list and loads it again, so callers get
                // pictures that are already read from the database and current.
                article.resetPictures();
                article.getPictures();
            }
            objects.addAll(articleList);
        }

        Log.v(TAG, TAG + " jjj debug db objects articles pictures " + objects);
        // Never null: the list is empty when no campaign package has the client code or no article
        // matches.
        return objects;

    }

    // You only need to implement this method if you have different types of views
    @Override
    public int getItemViewType(int position) {
         // typeByIdentifier turns the layout string into a type, and its int is what
         // onCreateViewHolder receives.
         AvailablePage item = getItem(position);
         ViewItemRecyclerType iType = ViewItemRecyclerType.typeByIdentifier(item.getLayout());
         return iType.intType;
    }

    /**
     * Replaces the rows and redraws them all; the filter caches, success set and running streams
     * are kept.
     */
    public void setData(List<AvailablePage> data) {

        this.items=data;
        notifyDataSetChanged();
    }

    /**
     * Finds pages of the active outer campaign that have the same media filter and the layout
     * target primaryContent. For each, it walks up the parent chain to the left menu page and
     * keeps the page just below it; if several pages match, the last one wins. Example: for a
     * chain P, then A, then the left menu page L, the walk stops at L with A as the previous page,
     * so A is chosen.
     */
    void openPage(Context viewContext, AvailablePage inlinePage){
        if(viewContext != null && inlinePage != null) {
            // The activity behind the view's context must implement ContentManager for this cast
            // to succeed.
            ContentManager activity = (ContentManager) LifeCycleUtils.ensureActivity(viewContext);
            CampaignPackage campaign =
                    LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
            if(campaign != null) {
                long campaignId = campaign.getId();

                QueryBuilder<AvailablePage> pageMenuBuilder =
                    LorvatorApplication.getSession().getAvailablePageDao().queryBuilder();
                pageMenuBuilder.where(
                    AvailablePageDao.Properties.CampaignPackageId.eq(campaignId),
                    AvailablePageDao.Properties.MediaFilter.eq(inlinePage.getMediaFilter()),
                    AvailablePageDao.Properties.LayoutTarget.eq("primaryContent")
                );

                List <AvailablePage> pagesDb = pageMenuBuilder.build().list();

                AvailablePage leftMenuPage = AvailablePage.leftMenuPage(
                    LorvatorApplication.getSession(),
                    LorvatorApplication
                        .getInstance()
                        .getActiveOuterCampaignPackage());
                AvailablePage foundPage = null;

                if (pagesDb.size() > 0) {

                    for (AvailablePage page : pagesDb) {
                        AvailablePage currentLevelPage = page;
                        // Starting both at the page itself means a page that is the left menu page
                        // selects itself.
                        AvailablePage previousLevelPage = page;
                        // walk up to the child of the left menu page
                        while (currentLevelPage != null && !currentLevelPage.getId().equals(leftMenuPage.getId()) ) {
                            previousLevelPage = currentLevelPage;
                            currentLevelPage = currentLevelPage.getParentPage();
                            Log.v(TAG, TAG + " jj for page " + page.getId() + " current page " + (currentLevelPage != null ? currentLevelPage.getId() : null));
                        }
                        // A chain that ends in null without reaching the left menu page leaves
                        // foundPage unchanged.
                        if (currentLevelPage != null && currentLevelPage.getId().equals(leftMenuPage.getId())) {
                            foundPage = previousLevelPage;
                        }
                    }

                }

                if (foundPage != null) {
                    // The activity is given the chosen page's effectivePage, not the chosen page
                    // itself.
                    AvailablePage topMenuPage = foundPage.effectivePage();
                    Log.w(TAG, TAG + " jj foundPage is  foundPage  effectivePage " + foundPage);

                    activity.selectPrimaryFragmentPageTop(topMenuPage);

                } else {
                    Log.w(TAG, TAG + " jj foundPage is null ee");
                }
            } else {
                Log.w(TAG, TAG + "jj campaign is null");
            }


        } else {
            Log.w(TAG, TAG + " jj openPAge failed inlinePage " + inlinePage );
        }

    }
}
