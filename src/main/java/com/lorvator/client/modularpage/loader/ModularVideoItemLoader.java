/*
 * Loads, off the main thread, the child pages stored in the local greenDAO database under one
 * parent video page and the active campaign package, in ascending sort order. The constructor
 * reads the parent page from its bundle and keeps it in a field, and loadInBackground queries with
 * it each time the loader runs.
 */
package com.lorvator.client.modularpage.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.AvailablePageDao;
import com.lorvator.service.model.CampaignPackage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Loads the child pages of a video page for the active campaign package, sorted by their sort order.
 */
public class ModularVideoItemLoader extends AsyncTaskLoader<List<AvailablePage>> {

    public static final String TAG = ModularVideoItemLoader.class.getSimpleName();
    /**
     * The loader id is the hash of the class name, so it stays the same across runs and differs
     * from other loaders whose ids come from different strings, unless two hashes collide.
     */
    public final static int LOADER_ID = TAG.hashCode();
    public static final String TWO_BY_TWO_LIST = "twoByTwoList";
    public static final String VIDEO_PAGE_PARENT = "VIDEO_PAGE_PARENT";

    private AvailablePage parentialVideoPage;

    /**
     * Constructor for the loader
     *
     * @param parameters must contain a {@link #VIDEO_PAGE_PARENT} serializable object
     */
    public ModularVideoItemLoader(Context context, Bundle parameters) {
        super(context);
        parentialVideoPage = (AvailablePage) parameters.getSerializable(VIDEO_PAGE_PARENT);
    }

    private static final CharSequence CAROUSEL = "carousel";


    @Override
    public List<AvailablePage> loadInBackground() {
        List<AvailablePage> inlineBlockPages = new ArrayList<>();

        AvailablePageDao availablePageDao = LorvatorApplication.getSession().getAvailablePageDao();

        CampaignPackage cp = LorvatorApplication.getInstance().getActiveOuterCampaignPackage();
        Log.v(TAG, TAG + " jj cp " + cp + " must not be null to load modular ");

        // With no active campaign package the query is skipped, and an empty list is returned
        // rather than null.
        if (cp != null) {
            QueryBuilder<AvailablePage> queryBuilder = availablePageDao.queryBuilder();
            // The two where calls combine with AND, so a page must match the campaign package id
            // and also have the parent's remote id as its parent id.
            queryBuilder.where(AvailablePageDao.Properties.CampaignPackageId.eq(cp.getId()));
            queryBuilder.where(AvailablePageDao.Properties.ParentId.eq(parentialVideoPage.getRemoteId()));
            queryBuilder.orderAsc(AvailablePageDao.Properties.SortOrder);

            List<AvailablePage> modularPages = queryBuilder.list();
            inlineBlockPages.addAll(modularPages);
        }

        return inlineBlockPages;
    }
}
