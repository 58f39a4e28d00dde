/*
 * Registers the framework's recent-query suggestion store under a fixed authority in queries-only
 * mode, so past search queries are saved and offered back as suggestions.
 */
package com.lorvator.client.search;

import android.content.SearchRecentSuggestionsProvider;

public class SearchRecentSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY_RECENT_SEARCH = "com.lorvator.client.search.SearchRecentSuggestionProvider";
    public final static int MODE_RECENT_SEARCH = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
    public final static String CLEAR_SUGGESTION_HISTORY = "Clear Search History !>>>";

    public SearchRecentSuggestionProvider() {
        // The framework requires setupSuggestions in the constructor, and any
        // SearchRecentSuggestions writer must use this same authority and mode.
        setupSuggestions(AUTHORITY_RECENT_SEARCH, MODE_RECENT_SEARCH);
    }

}
