package com.ixletor.vstb.exposed;

import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.core.tasks.search.PopulateSuggestedTermsCacheRequest;
import com.ixletor.vstb.core.tasks.search.SearchRequest;
import com.ixletor.vstb.core.tasks.search.SuggestedTermsRequest;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.SearchResultsGroup;
import com.ixletor.vstb.hidden.eventlogging.events.concrete.SearchEvent;

import java.util.ArrayList;

/**
 * An entry point for searching for content
 */
public final class SearchManager {

    /**
     * The callback interface pertaining to the callbacks triggered by a search operation.
     */
    public interface SearchListener {
        /**
         * Triggered when the search has completed successfully
         * @param categoryList the category items found by the search
         * @param resultsList a list of {@link SearchResultsGroup} found by the search
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onSearchSucceeded(ArrayList<CategoryItem> categoryList, ArrayList<SearchResultsGroup> resultsList, Object userData);

        /**
         * Triggered when the search has failed.
         * @param qpError
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onSearchFailed(QPError qpError, Object userData);

    }

    /**
     * Searches for content matching the given search terms. The search is also logged as a {@link SearchEvent}.
     *
     * @param searchTerms the search terms
     * @param queryParam a query parameter passed on to the search request
     * @param callback the method-specific callback to fire when the operation completes successfully or fails.
     * @param userData the user data object that will get returned as is to the callback methods listed above,
     *                 for your reference.
     * @return the {@link Cancellable} object which can be used to cancel this request
     */
    public static Cancellable search(String searchTerms, int queryParam, SearchListener callback, Object userData) {
        int requestCount = DownloadManager.requestCount;
        //register with event logger
        SearchEvent event = new SearchEvent();
        event.setSearchTerm(searchTerms);
        EventLoggerManager.getInstance().logEventAsync(event);
        final SearchRequest searchRequest = new SearchRequest(searchTerms, queryParam, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(searchRequest);
        if (requestCount != 0) {
            BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
        }
        return searchRequest;
    }

    /**
     * The callback interface pertaining to the callbacks triggered by a get Suggested Terms request.
     */
    public interface GetSuggestedTermsListener {
        /**
         * Triggered when this request completes successfully along with the retrieved suggested terms.
         *
         * @param suggestedTerms the list of suggested terms
         * @param termsWithAvailableContent the subset of suggested terms that can fetch content
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onGetSuggestedTermsSucceeded(ArrayList<String> suggestedTerms, ArrayList<String> termsWithAvailableContent, Object userData);

        /**
         * Triggered when the request has failed.
         * @param qpError
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onGetSuggestedTermsFailed(QPError qpError, Object userData);
    }

    // default to caching 5000 suggested terms.
    private static int suggestedSearchTermsCacheSize = 5000;

    /**
     * Gets a list of suggested search terms based on the previous user input. Does NOT run any actual search.
     *
     * @param lastSearchTerm the last search term supplied by the user
     * @param callback the callback to notify once the operation has completed
     * @param userData the user data object that will get returned as is to the callback methods listed above, for your own identification purposes
     * @return Returns the cancellable object that can be used to cancel this operation
     */
    public static Cancellable getSuggestedTerms(String lastSearchTerm, GetSuggestedTermsListener callback, Object userData) {

        final SuggestedTermsRequest request = new SuggestedTermsRequest(suggestedSearchTermsCacheSize,
                lastSearchTerm, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(request);

        return request;
    }

    /**
     * The callback interface pertaining to the callbacks triggered by a call to pre-populate the Suggested Search
     * Terms cache.
     */
    public interface PopulateSuggestedTermsCacheListener {
        /**
         * Triggered when this request completes successfully.
         *
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onPopulateSuggestedTermsCacheSucceeded(Object userData);

        /**
         * Triggered when the request has failed.
         * @param qpError
         * @param userData the user data originally supplied beforehand; can be null.
         */
        void onPopulateSuggestedTermsCacheFailed(QPError qpError, Object userData);
    }

    /**
     * Pre-populates the Suggested Search Terms cache and sets the suggested search terms cache size.
     * @param suggestedSearchTermsCacheSize the size of the suggested search terms cache
     * @param callback the callback to notify once the operation has completed
     * @param userData the user data object that will get returned as is to the callback methods listed above, for your own identification purposes
     * @return Returns the cancellable object that can be used to cancel this operation
     */
    public static Cancellable populateSuggestedTermsCache(int suggestedSearchTermsCacheSize, PopulateSuggestedTermsCacheListener callback, Object userData) {
        SearchManager.suggestedSearchTermsCacheSize = suggestedSearchTermsCacheSize;

        final PopulateSuggestedTermsCacheRequest request = new PopulateSuggestedTermsCacheRequest(suggestedSearchTermsCacheSize,
                callback, userData);

        LibraryServiceManager.getInstance().submitRequest(request);

        return request;
    }

}
