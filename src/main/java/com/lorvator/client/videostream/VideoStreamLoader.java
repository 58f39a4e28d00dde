/*
 * Loads a page's video articles from the local greenDAO store on a background thread and groups
 * them into list rows. It finds the campaign for the client code, then keeps that campaign's
 * articles whose target contains "::target::", in ascending sort order. Carousel runs become one
 * List, paired items become two-slot arrays, and all other items stay single objects. For the
 * mediapageVideoList page type, the first five articles form the carousel and the rest are paired.
 * Otherwise, each article's layout target decides its row.
 */
package com.lorvator.client.videostream;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.CampaignPackage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * A loader class for content items
 *
 * @see android.support.v4.content.AsyncTaskLoader
 */
public class VideoStreamLoader extends AsyncTaskLoader<List<Object>> {
    public static final String TAG = VideoStreamLoader.class.getSimpleName();
    /**
     * The id is derived from the class's simple name; String.hashCode is defined by its
     * characters, so the id is the same on every run.
     */
    public static final int LOADER_ID = TAG.hashCode();
    public static final String TARGET = "target";
    public static final String CLIENT_CODE = "client_code";
    private static final String PAGE_TYPE_MEDIA_PAGE_CAROUSEL_GRID = "mediapageVideoList";
    private static final CharSequence CAROUSEL = "carousel";
    public static final String TWO_BY_TWO_LIST = "twoByTwoList";
    /**
     * Read from the PARAM_PAGE_TYPE key, which onCreateLoader adds; it selects the grouping mode.
     */
    private final String pageType;
    private String target;
    private String clientCode;

    public VideoStreamLoader(final Context context, final Bundle bundle) {
        super(context);
        target = bundle.getString(TARGET);
        clientCode = bundle.getString(CLIENT_CODE);
        this.pageType = bundle.getString("com.lorvator.PARAM_PAGE_TYPE");
    }

    @Override
    public List<Object> loadInBackground() {
        final List<Object> objects = new ArrayList<>();

        final ArticlePackageDao articlePackageDao = LorvatorApplication.getSession().getArticlePackageDao();
        CampaignPackage cp =
            CampaignPackage.campaignPackageWithClientCode(LorvatorApplication.getSession(),
                clientCode);
        // If no campaign matches the client code, the result is an empty list.
        if (cp != null) {
            final QueryBuilder<ArticlePackage> queryBuilder = articlePackageDao.queryBuilder();
            queryBuilder.where(ArticlePackageDao.Properties.CampaignPackageId.eq(cp.getId()));
            queryBuilder.where(
                ArticlePackageDao.Properties.Target.like(String.format("%%::%s::%%", target)));
            queryBuilder.orderAsc(ArticlePackageDao.Properties.SortOrder);
            final List<ArticlePackage> articlePackages = queryBuilder.list();
            final int articlePackagesSize = articlePackages.size();

            ArticlePackage articlePackage;
            String layoutTarget;

            if (PAGE_TYPE_MEDIA_PAGE_CAROUSEL_GRID.equalsIgnoreCase(this.pageType)) {
                // Carousel is first 5 items
                for (int i = 0; i < articlePackagesSize; i++) {
                    articlePackage = articlePackages.get(i);
                    if (i < 5) {
                        Object lastObject;
                        if (objects.isEmpty()) {
                            lastObject = null;
                        } else {
                            lastObject = objects.get(objects.size() - 1);
                        }
                        // Consecutive carousel items join the List in the last row; a new List is
                        // started only when the last row is not a List.
                        if (lastObject instanceof List) {
                            ((List<ArticlePackage>) lastObject).add(articlePackage);
                        } else {
                            final List<ArticlePackage> list = new ArrayList<>();
                            list.add(articlePackage);
                            objects.add(list);
                        }
                    } else {
                        Object lastObject;
                        if (objects.isEmpty()) {
                            lastObject = null;
                        } else {
                            lastObject = objects.get(objects.size() - 1);
                        }
                        // A half-filled array in the last row takes this item as its second slot;
                        // otherwise a new pair is started.
                        if (lastObject != null && lastObject.getClass().isArray() && ((ArticlePackage[]) lastObject)[1]
                            == null) {
                            ((ArticlePackage[]) lastObject)[1] = articlePackage;
                        } else {
                            if (i + 1 <= articlePackagesSize) {
                                objects.add(new ArticlePackage[]{articlePackage, null});
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < articlePackagesSize; i++) {
                    articlePackage = articlePackages.get(i);
                    layoutTarget = articlePackage.getLayoutTarget();
                    // A layout target containing both words is treated as carousel, because this
                    // check comes first.
                    if (layoutTarget.contains(CAROUSEL)) {
                        Object lastObject;
                        if (objects.isEmpty()) {
                            lastObject = null;
                        } else {
                            lastObject = objects.get(objects.size() - 1);
                        }
                        if (lastObject instanceof List) {
                            ((List<ArticlePackage>) lastObject).add(articlePackage);
                        } else {
                            final List<ArticlePackage> list = new ArrayList<>();
                            list.add(articlePackage);
                            objects.add(list);
                        }
                    } else if (layoutTarget.contains(TWO_BY_TWO_LIST)) {
                        Object lastObject;
                        if (objects.isEmpty()) {
                            lastObject = null;
                        } else {
                            lastObject = objects.get(objects.size() - 1);
                        }
                        if (lastObject != null && lastObject.getClass().isArray() && ((ArticlePackage[]) lastObject)[1]
                            == null) {
                            ((ArticlePackage[]) lastObject)[1] = articlePackage;
                        } else {
                            // A new pair is opened only when the next article is also
                            // twoByTwoList, or when this is the last article. An unpaired item in
                            // mid-sequence becomes a single row instead. Example with the targets
                            // carousel, carousel, twoByTwoList, twoByTwoList, twoByTwoList, other:
                            // the result is [List(c0,c1), [t2,t3], t4, o5].
                            if (i + 1 < articlePackagesSize && articlePackages.get(i + 1)
                                .getLayoutTarget()
                                .contains(TWO_BY_TWO_LIST)) {
                                objects.add(new ArticlePackage[]{articlePackage, null});
                            } else {
                                if (i + 1 == articlePackagesSize && articlePackages.get(i)
                                    .getLayoutTarget()
                                    .contains(TWO_BY_TWO_LIST)) {
                                    objects.add(new ArticlePackage[]{articlePackage, null});
                                } else {
                                    objects.add(articlePackage);
                                }
                            }
                        }
                    } else {
                        // Articles that are neither carousel nor twoByTwoList each become their
                        // own single row.
                        objects.add(articlePackage);
                    }
                }
            }
        }
        return objects;
    }
}
