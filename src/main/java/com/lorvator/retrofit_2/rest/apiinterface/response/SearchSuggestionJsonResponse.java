package com.lorvator.retrofit_2.rest.apiinterface.response;

/**
 * One search suggestion, as "search-items" lists them: {id, text}.
 */
public class SearchSuggestionJsonResponse {

    public String id;
    public String text;

    @Override
    public String toString() {
        return "SearchSuggestionJsonResponse{id='" + id + "', text='" + text + "'}";
    }
}
