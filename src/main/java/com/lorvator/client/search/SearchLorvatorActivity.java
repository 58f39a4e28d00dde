/*
 * Handles search intents. ACTION_SEARCH runs a text query, and ACTION_VIEW opens the one article
 * named by the last path segment of the data URI. Both paths look in the local greenDAO article
 * table first. Ids not found there are requested through RetrofitHelperInternal and inserted, and
 * then handleIntent runs again on the current intent with articlesFetched set, so the rerun uses
 * the stored rows and does not fetch again. A single match opens VideoDetailsActivity and finishes
 * this activity; several or none are shown in a grid whose header row spans every column.
 */
package com.lorvator.client.search;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.videostream.VideoDetailsActivity;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.response.ArticlesSearchResponse;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.talvovex.SVProgressHUD;
import com.karumi.headerrecyclerview.HeaderSpanSizeLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**<p>Activity that listen for intents to search into application database. Based on the result shows the details or
 * result list.</p>
 * <p>The {@link com.lorvator.service.model.AvailablePage} on which the search was called is read from the search app data
 * bundle.</p>
 *
 * @see VideoDetailsActivity
 */
public class SearchLorvatorActivity extends AppCompatActivity implements OnItemClickListener {

    private static final String TAG = SearchLorvatorActivity.class.getSimpleName();

    /**
     * Grid columns when the device is not in landscape; resolveAmountFromOrientation chooses
     * between this and the landscape count once, in onCreate.
     */
    private final static int CONSTANT_VIDEOS_IN_A_ROW_PORTRAIT = 2;

    /**
     * Grid columns in landscape.
     */
    private final static int CONSTANT_VIDEOS_IN_A_LANDSCAPE = 3;
    RecyclerView resultRecyclerView;

    /**
     * Holds the header TextView and the result list; buildRecyclerViewLayout refills it on every
     * search.
     */
    VideoItemResultSearchAdapter videoItemResultSearchAdapter;
    private ThemeManager themeManager;
    private Toolbar toolbar;
    /**
     * The initial value is replaced in onCreate before the adapter and grid are built.
     */
    private int currentAmountVideosInARow = CONSTANT_VIDEOS_IN_A_ROW_PORTRAIT;
    /**
     * The lorvator user selection of the required page which asked for this search page
     */
    AvailablePage page;
    /**
     * Set once fetched articles are stored, so the rerun of handleIntent does not fetch again.
     */
    private boolean articlesFetched;

    /**
     * The column count must be known before the adapter and the GridLayoutManager are built,
     * because both receive it and HeaderSpanSizeLookup needs both of them. handleIntent runs last,
     * after the adapter exists, since a search writes its results into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.activity_right_left_animation_in,R.anim.activity_right_left_animation_out);

        themeManager = LorvatorApplication.getInstance().getThemeManager();
        // For example, in landscape this gives 3, so both the adapter and the grid are built with
        // 3 columns.
        currentAmountVideosInARow = resolveAmountFromOrientation();

        setContentView(R.layout.activity_search_lorvator);

        toolbar = (Toolbar) findViewById(R.id.search_activity_custom_toolbar);
        // The search result background color comes from the theme and fills the whole root layout.
        Integer colorBackground = themeManager.getColor(ThemeManager.SearchThemeKeys.THEME_BACKGROUND_SEARCH_RESULT);
        //set toolbar with properties
        ViewGroup backgroundLayout = (ViewGroup) findViewById(R.id.search_background_ll);
        assert backgroundLayout != null;
        backgroundLayout.setBackgroundColor(colorBackground);
        configureToolbar(toolbar, themeManager);

        resultRecyclerView = (RecyclerView) findViewById(R.id.search_items_result_rv);
        // The margin decoration is added once, here, so the spacing between result cells is not
        // added again on later searches.
        resultRecyclerView.addItemDecoration(new SearchResultsMarginDecoration(this));

        /*------------header-----------*/
        videoItemResultSearchAdapter = new VideoItemResultSearchAdapter(this, currentAmountVideosInARow);
        // HeaderSpanSizeLookup links the adapter and the grid so the header item takes the full
        // row, while each video item takes one column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, currentAmountVideosInARow);
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(videoItemResultSearchAdapter, layoutManager);
        layoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        resultRecyclerView.setLayoutManager(layoutManager);
        // The header is inflated without a parent; the adapter places it as the first item of the
        // list.
        videoItemResultSearchAdapter.setHeader((TextView) LayoutInflater.from(this).inflate(R.layout.search_header_rv, null));
        /*------------header-----------*/
        resultRecyclerView.setAdapter(videoItemResultSearchAdapter);
        resultRecyclerView.setHasFixedSize(true);
        resultRecyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen result views ready for reuse.
        resultRecyclerView.setItemViewCacheSize(20);
        resultRecyclerView.setDrawingCacheEnabled(true); // enable drawing cache
        resultRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH); // use high quality drawing cache

        // Get the intent, verify the action and get the query
        handleIntent(getIntent());
    }

    /**
     * Colors the toolbar from the theme and makes its back arrow navigate up.
     */
    private void configureToolbar(Toolbar toolbar, ThemeManager themeManager) {
        toolbar.setBackgroundColor(themeManager.getColor(ThemeManager.DetailsThemeKeys.INTERACTION_BLOCK_COLOR));
        toolbar.setTitle(R.string.search_results);
        toolbar.setTitleTextColor(themeManager.getColor(ThemeManager.SearchThemeKeys.THEME_CAPTION_SEARCH_RESULTS_COLOR));
        toolbar.setNavigationIcon(R.drawable.back);
        // The navigation icon is tinted with SRC_IN so it takes the caption color; the null check
        // covers a toolbar that returns no icon.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (null != navigationIcon) {
            navigationIcon.setColorFilter(
                    themeManager.getColor(ThemeManager.SearchThemeKeys.THEME_CAPTION_SEARCH_RESULTS_COLOR),
                    PorterDuff.Mode.SRC_IN);
        }
        // Back navigates to the parent activity returned by NavUtils and then finishes this one.
        toolbar.setNavigationOnClickListener(v -> {
            Intent upIntent = NavUtils.getParentActivityIntent(SearchLorvatorActivity.this);
            NavUtils.navigateUpTo(this, upIntent);
            finish();
        });
        setSupportActionBar(toolbar);
    }
    /**
     * Returns 3 for ORIENTATION_LANDSCAPE and 2 for every other orientation value, including an
     * undefined one.
     */
    private int resolveAmountFromOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        return Configuration.ORIENTATION_LANDSCAPE == orientation ? CONSTANT_VIDEOS_IN_A_LANDSCAPE : CONSTANT_VIDEOS_IN_A_ROW_PORTRAIT;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when a new search reaches this activity while it is already open.
        Log.v(TAG, TAG+" jj onNewIntent "+intent);
        // setIntent is needed because getAppData, doSearch and the fetch callback all read
        // getIntent(), not the intent passed in.
        setIntent(intent);
        // Clearing the flag lets the new query fetch its own missing articles.
        articlesFetched = false;
        handleIntent(intent);
    }

    /**
     * Handle an Intent by saving {@link #page} and make database lookup or call API to the database
     */
    void handleIntent(Intent intent){
        // Runs first so that page is set before openSearchedDetail puts it into the details
        // intent. Actions other than SEARCH and VIEW do nothing.
        getAppData();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            String query = intent.getStringExtra(SearchManager.QUERY);
            doSearch(query);

        }else if (Intent.ACTION_VIEW.equals(intent.getAction())){
            Uri data = intent.getData();
            showResultForOne(data);
        }
    }

    /**
     * Reads the current intent. When there is no app data bundle, page keeps its earlier value;
     * when the bundle lacks the key, page becomes null.
     */
    private void getAppData() {
        Bundle appData = getIntent()
                .getBundleExtra(SearchManager.APP_DATA);
        if (appData != null) {
            page = appData.containsKey("com.lorvator.PARAM_PAGE") ? (AvailablePage) appData.getSerializable("com.lorvator.PARAM_PAGE") : null;
            Log.v(TAG, TAG+" jj getAppData page "+page);
        }
    }

    /**
     * Expects a URI whose last path segment is an article's remote primary key, for example a path
     * ending in "/123" gives "123".
     */
    private void showResultForOne(Uri data) {
        Log.v(TAG, TAG+" jj showResultForOne data "+data);
        if(data!=null){
            String lastPathSegment = data.getLastPathSegment();
            Log.v(TAG, TAG+" jj showResultForOne lastPathSegment "+lastPathSegment+" path segments "+data.getPathSegments());
            if(!TextUtils.isEmpty(lastPathSegment)){
                QueryBuilder<ArticlePackage> qbArticle = LorvatorApplication.getSession().getArticlePackageDao().queryBuilder();
                // The lookup is limited to the active outer campaign package, so an article stored
                // under another campaign counts as missing.
                qbArticle.where(ArticlePackageDao.Properties.CampaignPackageId.eq(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getId()),
                        ArticlePackageDao.Properties.RemotePrimaryKey.eq(lastPathSegment));
                ArticlePackage articlePackage = qbArticle.limit(1).build().unique();
                // Not stored yet: the fetch callback reruns handleIntent, which comes back here
                // and now finds the inserted row. If the row is still missing, the articlesFetched
                // guard stops a second request.
                if(articlePackage==null) {
                    String[] articleIds = {lastPathSegment};
                    retrieveArticlesAndDisplay(articleIds);
                }else {
                    Log.v(TAG, TAG + " jj found article " + articlePackage);
                    // The details screen is started before finish, so closing it does not return
                    // to an empty result list.
                    openSearchedDetail(articlePackage);
                    finish();
                }
            }else {
                Log.e(TAG, TAG + " wrong search data " + data+". Must end up with id");
            }
        }
    }

    /**
     * call a request to fresh articles unknown on the device
     * @see #handleIntent(Intent)
     */
    private void retrieveArticlesAndDisplay(String[] articleIds) {
        // Prevents a request loop: after a completed fetch, the rerun may reach this method again,
        // and it then returns without a request.
        if (articlesFetched) {
            return;
        }
        // The progress overlay stays up until either callback dismisses it.
        SVProgressHUD.showInView(this, SearchLorvatorActivity.this.getString(R.string.find_search_artilce), true);
        Callback<ArticlesSearchResponse> callbackArticle = new Callback<ArticlesSearchResponse>() {
            @Override
            public void onResponse(Call<ArticlesSearchResponse> call, Response<ArticlesSearchResponse> response) {
                // Dismissed before the isFinishing check, so it is removed even if the activity is
                // closing.
                SVProgressHUD.dismiss(SearchLorvatorActivity.this);

                // Once the activity is finishing, the response is dropped and nothing is stored or
                // shown.
                if(!isFinishing()) {
                    // The body is null for a response without parsable content, which leads to the
                    // toast branch below.
                    ArticlesSearchResponse articlesSearchResponse = response.body();
                    CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
                    ArticlePackageDao articlesDao = LorvatorApplication.getSession().getArticlePackageDao();
                    if (articlesSearchResponse != null) {
                        List<ArticlePackage> retrievedArticlesToBeSaved = new ArrayList<>();
                        for (int i = 0; i < articlesSearchResponse.media.size(); i++) {
                            Map<String, Object> mapArticle = articlesSearchResponse.media.get(i);
                            // Each media map becomes an ArticlePackage tied to the active
                            // campaign, but nothing is written until the batch insert below.
                            ArticlePackage articleParsed = ArticlePackage.createFromJsonWithoutAddingToDb(
                                    LorvatorApplication.getSession(), mapArticle, cp);
                            retrievedArticlesToBeSaved.add(articleParsed);
                        }
                        Log.v(TAG, TAG + " jj articleParsed  insertInTx " + retrievedArticlesToBeSaved.size());
                        // All parsed articles are inserted in one transaction.
                        articlesDao.insertInTx(retrievedArticlesToBeSaved);
                        // Set before the rerun so the rerun's call to this method returns at the
                        // guard.
                        articlesFetched = true;
                        // run the same logic again, now with the retrieved articles stored
                        handleIntent(getIntent());
                    } else {
                        Toast.makeText(SearchLorvatorActivity.this, "cannot retrieve items ", Toast.LENGTH_LONG).show();
                        Log.v(TAG, TAG + " onResponse but error ");
                    }
                }
                Log.v(TAG, TAG + " jj callbackArticle onResponse " + response.body());
            }

            @Override
            public void onFailure(Call<ArticlesSearchResponse> call, Throwable t) {
                // On a network failure the flag stays false, so a later intent can try again.
                SVProgressHUD.dismiss(SearchLorvatorActivity.this);
                if(!isFinishing()) {
                    Toast.makeText(SearchLorvatorActivity.this, "Can't receive articles. Response " + t.getMessage(), Toast.LENGTH_LONG).show();
                    Log.v(TAG, TAG + " jj callbackArticle onFailure " + t + " message " + t.getMessage());
                }
            }
        };
        // The request is asynchronous, so doSearch continues and shows the local results while it
        // runs.
        RetrofitHelperInternal.requestArticles(callbackArticle, articleIds);
    }

    /**
     * @see #handleIntent(Intent)
     */
    public void openSearchedDetail(ArticlePackage articlePackage) {
        // The details intent carries the local database id, not the remote key, together with the
        // page from the search app data.
        if (articlePackage != null) {
            Log.v(TAG, TAG+" jj openSearchedDetail articlePackage "+articlePackage+" page "+page);
            Intent intent = new Intent(this, VideoDetailsActivity.class);
            intent.putExtra("ArticlePackage_ID", articlePackage.getId());
            intent.putExtra("com.lorvator.PARAM_PAGE", page);
            startActivity(intent);
        } else {
            // With no article, only a toast is shown and no activity starts.
            Toast.makeText(this, "article is null. Load all from /articles api", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return true if the query was the clear history command and the history was cleared
     */
    private boolean clearHistoryRequest(String query) {
        // This exact query string acts as a command: it clears the recent suggestion history of
        // the given provider and closes the activity instead of searching.
        if ("Clear Search History !>>>".equals(query)) {
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "com.lorvator.client.search.SearchRecentSuggestionProvider", 1);
            suggestions.clearHistory();
            Toast.makeText(this, "Search History is clean", Toast.LENGTH_LONG).show();
            finish();
            return true;
        }
        return false;
    }

    /**
     * Collects suggested ids from the suggestion provider and local matches from the database,
     * then starts a fetch for suggested ids that are not stored. The local matches are shown at
     * once.
     */
    private void doSearch(String query) {
        if (clearHistoryRequest(query)) {
            return;
        }
        // The page here is a local variable used only for the log line; openSearchedDetail uses
        // the field that getAppData set.
        Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
        if(appData!=null){
            AvailablePage page = appData.containsKey("com.lorvator.PARAM_PAGE") ? (AvailablePage) appData.getSerializable("com.lorvator.PARAM_PAGE") : null;
            Log.v(TAG, TAG+" jj doSearch page "+page);
        }
        Toast.makeText(this, query, Toast.LENGTH_LONG).show();
        List<String> cpSuggestedArticleIds = new ArrayList<>();
        // retrieve the article ids suggested by the search suggestion provider
        Uri uriSpecificSuggestionsContract = Uri.parse(
                "content://" +
                        getString(R.string.search_suggestion_authority) +
                        "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The query goes in as the selection argument, and each row's
        // SUGGEST_COLUMN_INTENT_DATA_ID is taken as an article id.
        Cursor cursorSuggestions = getContentResolver().query(uriSpecificSuggestionsContract, null, null, new String[]{query}, null);
        if (cursorSuggestions != null) {
            while (cursorSuggestions.moveToNext()) {
                String id = cursorSuggestions.getString(cursorSuggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
                cpSuggestedArticleIds.add(id);
            }
            cursorSuggestions.close();
        }
        // Local matches for the query; their count decides between opening one article and showing
        // the list.
        List<ArticlePackage> articlePackagesDb = ArticlePackage.querySearch(query);
        // Remote keys are compared as strings in descending order, with null treated as empty and
        // so placed last. For example "20", "3", "100" sort as "3", "20", "100".
        List<String> articleDatabaseIds = Stream.of(articlePackagesDb)
                .sorted((a, b) -> {  //decrease sort
                    return (b.getRemotePrimaryKey() == null ? "" : b.getRemotePrimaryKey()).compareTo(a.getRemotePrimaryKey() == null ? "" : a.getRemotePrimaryKey());
                })
                .map(article -> article.getRemotePrimaryKey()).collect(Collectors.toList());
        Log.v(TAG, TAG+" jj articleDatabaseIds " + cpSuggestedArticleIds.size() + " articleDatabaseIds " + articleDatabaseIds.size());
        // Leaves only the suggested ids that are not stored, for example suggested [5, 7] with
        // local [7] leaves [5].
        cpSuggestedArticleIds.removeAll(articleDatabaseIds);
        Log.i(TAG, TAG + " jj articleDatabaseIds after delete " + cpSuggestedArticleIds.size());
        Log.i(TAG, TAG + " jj articleDatabaseIds after delete actual content " + cpSuggestedArticleIds + " articleDatabaseIds " + articleDatabaseIds);
        // to preview as fast as possible existiong result, launch query that brings the missing suggested results
        if (cpSuggestedArticleIds.size() > 0) {
            // When this fetch completes, the callback reruns handleIntent, and doSearch runs again
            // over the updated database.
            retrieveArticlesAndDisplay(cpSuggestedArticleIds.toArray(new String[cpSuggestedArticleIds.size()]));
        }
        // a single local result opens its details, otherwise the local results are listed
        if (articlePackagesDb.size() == 1) {
            openSearchedDetail(articlePackagesDb.get(0));
            finish();
        } else {

            // Zero or several local matches are listed.
            buildRecyclerViewLayout(articlePackagesDb, query);
        }
    }

    /**
     * Extract from the list of {@link ArticlePackage} data to fill a {@link VideoItemResultSearchAdapter}
     */
    private void buildRecyclerViewLayout(List<ArticlePackage> articlePackages, String q) {
        // The query is HTML-escaped before it goes into the markup, so its characters show as
        // typed. For example, "a<b" with 4 results gives Search results for "a&lt;b": <b>4
        // videos</b>.
        String prettyQuerySearchString = String.format(Locale.getDefault(), "Search results for \"%s\": <b>%d videos</b>", q != null ? TextUtils.htmlEncode(q) : null, articlePackages.size());
        Spanned spannedQuery;
        // Html.fromHtml turns the markup into styled text, so the video count is shown in bold.
        spannedQuery = Html.fromHtml(prettyQuerySearchString);
        Integer colorTvDetail = themeManager.getColor(ThemeManager.SearchThemeKeys.THEME_DETAILS_SEARCH_RESULTS_COLOR);
        videoItemResultSearchAdapter.getHeader().setText(spannedQuery);
        videoItemResultSearchAdapter.getHeader().setTextColor(colorTvDetail);
        // Replaces the adapter's articles with this search's results and stores the query next to
        // them.
        videoItemResultSearchAdapter.setArticles(articlePackages);
        videoItemResultSearchAdapter.setQuery(q);
    }

    @Override
    public void onItemClick(ArticlePackage article) {
        openSearchedDetail(article);
    }
}
