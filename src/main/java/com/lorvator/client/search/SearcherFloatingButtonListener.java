/*
 * Click listener that hides the given floating action button and then asks the searcher to start
 * its search.
 */
package com.lorvator.client.search;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

public class SearcherFloatingButtonListener implements View.OnClickListener {
    private FloatingActionButton floatingButton;
    private ISearcher searcher;
    private static final String TAG = SearcherFloatingButtonListener.class.getSimpleName();

    public SearcherFloatingButtonListener(ISearcher searcher, FloatingActionButton floatingButton) {
        this.searcher = searcher;
        this.floatingButton = floatingButton;
    }

    @Override
    public void onClick(View v) {
        // The button is hidden before the search starts, and nothing in this listener makes it
        // visible again.
        floatingButton.setVisibility(View.GONE);
        searcher.callSearch();
    }
}
