package com.lorvator.client.search;

import com.lorvator.service.model.ArticlePackage;

/**
 * Callback for a chosen search result. SearchLorvatorActivity implements it to open the details.
 */
public interface OnItemClickListener {
    public void onItemClick(ArticlePackage articleRow);
}
