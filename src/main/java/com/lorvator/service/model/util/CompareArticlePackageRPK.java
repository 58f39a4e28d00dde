/*
 * Orders ArticlePackage objects by the natural ordering of their remote primary keys, delegating
 * entirely to that key's compareTo.
 */
package com.lorvator.service.model.util;

import com.lorvator.service.model.ArticlePackage;

import java.util.Comparator;

/**
 * Compares ArticlePackages by remote primary key.
 */
public class CompareArticlePackageRPK implements Comparator<ArticlePackage> {

    @Override
    public int compare(ArticlePackage lhs, ArticlePackage rhs) {
        return lhs.getRemotePrimaryKey().compareTo(rhs.getRemotePrimaryKey());
    }
}
