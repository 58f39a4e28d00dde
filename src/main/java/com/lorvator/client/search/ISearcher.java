/*
 * Contract for an object whose callSearch starts a search.
 */
package com.lorvator.client.search;

public interface ISearcher {

    void callSearch();

}
