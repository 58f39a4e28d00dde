/*
 * A RecyclerView adapter that always shows exactly two rows: position 0 is a carousel of articles
 * and position 1 is a grid. The two lists arrive through the constructor or setData. On bind,
 * getItem picks the list for a position, and the holder is cast to match getItemViewType. A strip
 * binder downloads articles for a media filter through StreamSync. It records successful filters,
 * caches their article lists in memory, and uses viewHolderMap so only the newest download for a
 * holder can install its adapter. Articles are read from the local greenDAO database, filtered by
 * campaign package and target, then sorted.
 */
package com.lorvator.client.modularpage;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.client.modularpage.holder.CarouselViewHolder;
import com.lorvator.client.modularpage.holder.GridItemViewHolder;
import com.lorvator.client.modularpage.holder.StripViewHolder;
import com.lorvator.client.modularpage.holder.WebViewHolder;
import com.lorvator.client.service.task.ContentProviderStreamSync;
import com.lorvator.client.service.task.StreamSync;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

public class VideoInlineContainerRecyclerAdapter_2_hack_CF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = VideoInlineContainerRecyclerAdapter_2_hack_CF.class.getSimpleName();
    /**
     * Used to build child adapters and, in download callbacks, to post adapter changes back to the
     * UI thread with runOnUiThread.
     */
    final Activity ctx;
    /* package */ List<ArticlePackage> carouselItems;
    /* package */ List<ArticlePackage> gridItems;

    //Media filters whose download has completed successfully
    Set<String> mediaFiltersSuccessResponseSet = new LinkedHashSet<>();
    //Cache Strip items;
    private Map<String, List<ArticlePackage>> mediaMemoryCache = new LinkedHashMap<>();
    /**
     * Supplies the carousel header title and is passed to the grid adapter; bindCarouselView
     * allows it to be null.
     */
    private AvailablePage page;

    final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Posts the clicked view's tag object to the default EventBus, so subscribers receive whatever
     * object was stored as the tag.
     */
    private View.OnClickListener clickListener = v -> EventBus.getDefault().post(v.getTag());

    /**
     * Stores the given list references directly and keeps the page for header text and child
     * adapters.
     */
    public VideoInlineContainerRecyclerAdapter_2_hack_CF(FragmentActivity activity, AvailablePage page,
                                                         List<ArticlePackage> carouselList, List<ArticlePackage> gridList) {
        ctx = activity;
        carouselItems = carouselList;
        gridItems = gridList;
        Log.d(TAG, TAG + " jj page " + page);
        this.page = page;

    }

    /**
     * Maps each page's layout string to its enum type; pages whose layout matches none of the four
     * identifiers add nothing. Because a set collects the results, two STRIP pages and one
     * CAROUSEL page yield a two-element set, and an empty input yields an empty set.
     */
    public Set<ViewItemRecyclerType> retrieveComponentTypes(List<AvailablePage> inlineItems) {
        Set<ViewItemRecyclerType> modularTypesForPage = new HashSet<>();

        for (AvailablePage inlinePage : inlineItems) {

            if (ViewItemRecyclerType.CAROUSEL.layoutIdentifier.equals(inlinePage.getLayout())) {
                modularTypesForPage.add(ViewItemRecyclerType.CAROUSEL);

            } else if (ViewItemRecyclerType.STRIP.layoutIdentifier.equals(inlinePage.getLayout())) {
                modularTypesForPage.add(ViewItemRecyclerType.STRIP);

            } else if (ViewItemRecyclerType.GRID.layoutIdentifier.equals(inlinePage.getLayout())) {
                modularTypesForPage.add(ViewItemRecyclerType.GRID);

            } else if (ViewItemRecyclerType.WEB_VIEW.layoutIdentifier.equals(inlinePage.getLayout())) {
                modularTypesForPage.add(ViewItemRecyclerType.WEB_VIEW);

            }

        }
        return modularTypesForPage;

    }


    /**
     * Position 0 returns the carousel list; every other position returns the grid list.
     */
    public List<ArticlePackage> getItem(int position) {
        return position == 0 ? carouselItems : gridItems;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which stays consistent because the row count is fixed.
        return position;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at two whatever the list contents, so a null or empty list still
        // produces its row.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Stays null if viewType matches none of the four branches.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ViewItemRecyclerType.CAROUSEL.intType) {

            // attachToRoot is false because RecyclerView attaches the item view itself.
            View viewProduct = inflater.inflate(R.layout.modular_rv_carousel,
                    parent, false);
            holder = new CarouselViewHolder(viewProduct);

        } else if (viewType == ViewItemRecyclerType.GRID.intType) {
            holder = new GridItemViewHolder(LayoutInflater.from(context).inflate(R.layout.modular_rv_grid, parent, false));

        } else if (viewType == ViewItemRecyclerType.STRIP.intType) {
            holder = new StripViewHolder(LayoutInflater.from(context).inflate(R.layout.modular_rv_strip, parent, false));

        } else if (viewType == ViewItemRecyclerType.WEB_VIEW.intType) {
            // The inline WebView is built in code by the factory rather than inflated from a
            // layout.
            WebView webView = WebViewHolder.WebViewFactory.createWebViewInline(context);
            holder = new WebViewHolder(webView);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {

        List<ArticlePackage> articles = getItem(position);

        // These casts depend on getItemViewType returning CAROUSEL for position 0 and GRID
        // otherwise; changing one without the other throws ClassCastException.
        if (position == 0) {
            bindCarouselView((CarouselViewHolder) holder1, articles);
        } else {
            bindGridView(((GridItemViewHolder) holder1), articles);
        }
    }

    private void bindGridView(GridItemViewHolder holder, List<ArticlePackage> articles) {
        // On a rebind the existing grid adapter is reused and only its data is swapped, so the
        // grid's adapter instance survives recycling.
        VideoItemModularAdapter videoItemsAdapter = (VideoItemModularAdapter) holder.gridView.getAdapter();
        if (videoItemsAdapter == null) {
            videoItemsAdapter = new VideoItemModularAdapter(ctx, page,
                    articles, R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.GRID);
            holder.gridView.setAdapter(videoItemsAdapter);
        } else {
            videoItemsAdapter.setData(page, articles);
        }
    }

    // Latest download started for each strip holder; older downloads must not overwrite it
    Map<RecyclerView.ViewHolder, StreamSync> viewHolderMap = new LinkedHashMap<>();

    /**
     * Fills a strip row for one inline page. Cached or already downloaded filters are shown at
     * once; otherwise a download is queued and its result is applied when it finishes.
     */
    private void bindStripView(StripViewHolder holder,
                               AvailablePage currentInlinePage) {

        holder.header.setText(currentInlinePage.getMenuTitle());
        final String mediaFilter = currentInlinePage.getMediaFilter();
        currentInlinePage.getRemoteId();
        final String clientCode = currentInlinePage.getClientCode();

        holder.header.setText(currentInlinePage.getMenuTitle());

        // A download starts only if the filter has neither a memory-cache entry nor a recorded
        // successful download.
        if (!mediaMemoryCache.containsKey(mediaFilter) && !mediaFiltersSuccessResponseSet.contains(mediaFilter)) {
            VideoItemModularAdapter videoItemsAdapter = (VideoItemModularAdapter) holder.stripView.getAdapter();
            // Clears items left over from a recycled holder while the new download runs.
            if (videoItemsAdapter != null) videoItemsAdapter.setData(currentInlinePage, new ArrayList<>());
            final StreamSync downloadService;
            // The page type chooses the download class; both anonymous subclasses handle success
            // the same way.
            if ("mediapageVideoList".equalsIgnoreCase(currentInlinePage.getPageType())) {
                downloadService = new ContentProviderStreamSync(currentInlinePage) {
                    // Keeps this instance so the UI-thread lambda can compare it by identity with
                    // the holder's current entry in viewHolderMap.
                    final StreamSync thisStream = this;
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // Marks the filter as succeeded, so later binds take the else branch and
                        // read the database instead of downloading again.
                        mediaFiltersSuccessResponseSet.add(mediaFilter);
                        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
                        ctx.runOnUiThread(() -> {
                            // Drops results from superseded downloads. Example: a holder is bound
                            // to filter A, then rebound to B. If A finishes first, the map holds
                            // B's stream, so A's list is discarded and B's later result is
                            // applied.
                            if (VideoInlineContainerRecyclerAdapter_2_hack_CF.this.viewHolderMap.containsKey(holder) && viewHolderMap.get(holder) == thisStream) {
                                VideoInlineContainerRecyclerAdapter_2_hack_CF.this.viewHolderMap.remove(holder);
                                VideoItemModularAdapter videoItemsAdapter = new VideoItemModularAdapter(ctx, currentInlinePage,
                                        componentsContent, R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.STRIP);
                                holder.stripView.setAdapter(videoItemsAdapter);
                            }
                        });

                        Log.v(TAG, TAG + " jj bindCarouselView onSuccess " + componentsContent);
                    }

                };
            } else {
                downloadService = new StreamSync(currentInlinePage) {
                    final StreamSync thisStream = this;
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        mediaFiltersSuccessResponseSet.add(mediaFilter);
                        List<ArticlePackage> componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
                        ctx.runOnUiThread(() -> {
                            if (VideoInlineContainerRecyclerAdapter_2_hack_CF.this.viewHolderMap.containsKey(holder) && viewHolderMap.get(holder) == thisStream) {
                                VideoInlineContainerRecyclerAdapter_2_hack_CF.this.viewHolderMap.remove(holder);
                                VideoItemModularAdapter videoItemsAdapter = new VideoItemModularAdapter(ctx, currentInlinePage,
                                        componentsContent, R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.STRIP);
                                holder.stripView.setAdapter(videoItemsAdapter);
                            }
                        });

                        Log.v(TAG, TAG + " jj bindCarouselView onSuccess " + componentsContent);
                    }

                };
            }
            // The entry is recorded before enqueueing, so a download that completes quickly still
            // finds its own stream in the map.
            viewHolderMap.put(holder, downloadService);
            SoiDataSyncManager.getInstance().enqueueDownload(downloadService);
        } else {
            // Memory cache first; otherwise the database is read once and the list is cached.
            // onSuccess does not fill the cache, so the first rebind after a download does.
            List<ArticlePackage> componentsContent = null;
            if (mediaMemoryCache.containsKey(mediaFilter)) {
                componentsContent = mediaMemoryCache.get(mediaFilter);
            } else if (mediaFiltersSuccessResponseSet.contains(mediaFilter)) {
                componentsContent = loadArticlesForComponent(clientCode, mediaFilter, currentInlinePage.getLayoutTarget());
                mediaMemoryCache.put(mediaFilter, componentsContent);
            }

            VideoItemModularAdapter videoItemsAdapter = (VideoItemModularAdapter) holder.stripView.getAdapter();
            if (videoItemsAdapter == null) {
                videoItemsAdapter = new VideoItemModularAdapter(ctx, currentInlinePage,
                        componentsContent, R.layout.video_single, VideoItemModularAdapter.ModularTypePreview.STRIP);
            } else {
                videoItemsAdapter.setData(currentInlinePage, componentsContent);
            }
            // setAdapter is called even when the adapter was reused, so the strip's adapter is set
            // again on every cached bind.
            holder.stripView.setAdapter(videoItemsAdapter);
        }
    }

    private void bindCarouselView(CarouselViewHolder holder, List<ArticlePackage> currentInlineArticlePackage) {
        // Without a page the header text and gravity are left unchanged, but the carousel still
        // receives the articles and the null page.
        if (page != null) {
            holder.header.setText(page.getMenuTitle());
            holder.header.setGravity(Gravity.CENTER);
        }
        holder.carouselView.setData(currentInlineArticlePackage, page);
    }


    /**
     * Finds the campaign package for clientCode. If none exists, it returns an empty list rather
     * than null. Otherwise it copies the query results into a new list.
     */
    final List<ArticlePackage> loadArticlesForComponent(String clientCode, String mediaFilter, String layoutTarget) {
        List<ArticlePackage> objects = new ArrayList<>();
        ArticlePackageDao articlePackageDao = LorvatorApplication.getSession().getArticlePackageDao();
        CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(), clientCode);
        if (cp != null) {
            QueryBuilder<ArticlePackage> queryBuilder = articlePackageDao.queryBuilder();
            queryBuilder.where(ArticlePackageDao.Properties.CampaignPackageId.eq(cp.getId()));
            // In String.format "%%" becomes a literal SQL wildcard, so filter "news" gives
            // "%::news::%". That matches target "a::news::b" but not "a::newsx::b", since the
            // filter must sit between "::" delimiters.
            queryBuilder.where(ArticlePackageDao.Properties.Target.like(String.format("%%::%s::%%", mediaFilter)));
            // Ascending SortOrder gives the order the child adapters display.
            queryBuilder.orderAsc(ArticlePackageDao.Properties.SortOrder);
            final List<ArticlePackage> lazyList = queryBuilder.list();
            objects.addAll(lazyList);
        }
        return objects;
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with the casts in onBindViewHolder and with the two-row count.
        return position == 0 ? ViewItemRecyclerType.CAROUSEL.intType : ViewItemRecyclerType.GRID.intType;
    }

    /**
     * Replaces both list references and redraws every row with notifyDataSetChanged, without
     * computing a diff.
     */
    public void setData(List<ArticlePackage> carousel, List<ArticlePackage> grid) {
        this.carouselItems = carousel;
        this.gridItems = grid;
        notifyDataSetChanged();
    }

}
