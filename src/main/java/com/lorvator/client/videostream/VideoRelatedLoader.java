/*
 * Loads the article packages related to a given article, off the main thread. They share its
 * campaign package, found by client code, and its target, match its media tags, exclude the
 * article itself, and come newest first. The constructor copies the four inputs from a Bundle
 * under the ID, CLIENT_CODE, MEDIA_TAG and TARGET keys. loadInBackground then builds one greenDAO
 * query from them through the application session.
 */
package com.lorvator.client.videostream;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.CampaignPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class VideoRelatedLoader extends AsyncTaskLoader<List<ArticlePackage>> {

    public static final String TAG = VideoRelatedLoader.class.getSimpleName();
    /**
     * The id comes from the hash of the simple class name, so it is fixed across runs and can be
     * any int, including a negative one.
     */
    public static final int LOADER_ID = TAG.hashCode();

    public static final String ID = "id";
    public static final String CLIENT_CODE = "client_code";
    public static final String MEDIA_TAG = "media_tag";
    public static final String TARGET = "target";

    private long id;
    private String mediaTag;
    private String target;
    private String clientCode;

    public VideoRelatedLoader(Context context, Bundle args) {
        super(context);
        // getLong yields 0 when the key is absent, so a missing id excludes only an article whose
        // id is 0.
        id = args.getLong(ID);
        mediaTag = args.getString(MEDIA_TAG);
        target = args.getString(TARGET);
        clientCode = args.getString(CLIENT_CODE);
    }

    @Override
    public List<ArticlePackage> loadInBackground() {
        ArticlePackageDao articlePackageDao = LorvatorApplication.getSession().getArticlePackageDao();
        CampaignPackage campaignPackage = CampaignPackage
                .campaignPackageWithClientCode(LorvatorApplication.getSession(), clientCode);
        // With no campaign package for the client code, the result is an empty list, not null.
        if (campaignPackage == null) {
            return new ArrayList<>();
        }
        QueryBuilder<ArticlePackage> queryBuilder = articlePackageDao.queryBuilder();

        queryBuilder.where(ArticlePackageDao.Properties.Id.notEq(id));
        // The pattern expects ::-delimited tokens. Target news gives %::news::%, which matches the
        // whole token anywhere in the column. A null target is formatted as the text null.
        queryBuilder.where(ArticlePackageDao.Properties.Target.like(String.format("%%::%s::%%", target)));
        queryBuilder.where(ArticlePackageDao.Properties.CampaignPackageId.eq(campaignPackage.getId()));

        WhereCondition[] whereConditions = null;
        int whereCounter = 0;
        if (!TextUtils.isEmpty(mediaTag)) {
            // Only the first :: is removed. ::a::b gives a and b. Without a leading ::, the first
            // inner separator is removed, so a::b::c gives ab and c. A tag of only :: gives one
            // empty piece.
            String[] pieces = mediaTag.replaceFirst("::", "").split("::");
            whereCounter = pieces.length;
            whereConditions = new WhereCondition[whereCounter];

            for (int i = 0; i < whereCounter; i++) {
                String piece = pieces[i];
                // Each piece becomes a substring match. Piece a matches any MediaTag containing a.
                // An empty piece gives %%, which matches every non-null tag.
                piece = String.format("%%%s%%", piece);

                WhereCondition mediaTagWhereCondition = ArticlePackageDao.Properties.MediaTag.like(piece);
                whereConditions[i] = mediaTagWhereCondition;
            }
        }

        // With zero pieces, from a null or empty mediaTag, any non-empty MediaTag is accepted. One
        // piece is applied alone. Two or more are OR-ed, with pieces after the second passed as
        // the varargs tail, which is empty for exactly two.
        switch (whereCounter) {
            case 0:
                queryBuilder.where(ArticlePackageDao.Properties.MediaTag.notEq(""));
                break;
            case 1:
                queryBuilder.where(whereConditions[0]);
                break;
            default:
                queryBuilder.where(queryBuilder.or(whereConditions[0], whereConditions[1], Arrays.copyOfRange(whereConditions, 2, whereCounter)));
        }

        // Newest posts come first. MetaTimePosted is compared with SQLite's LOCALIZED collation on
        // Android.
        queryBuilder.orderCustom(ArticlePackageDao.Properties.MetaTimePosted, "COLLATE LOCALIZED DESC");
        // list() runs the query right away on the loader's background thread and returns every
        // matching row.
        return queryBuilder.list();
    }
}
