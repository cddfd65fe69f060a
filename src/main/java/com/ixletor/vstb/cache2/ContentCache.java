package com.ixletor.vstb.cache2;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.core.tasks.search.PopulateSuggestedTermsCacheRequest;
import com.ixletor.vstb.core.tasks.search.SearchRequest;
import com.ixletor.vstb.core.tasks.search.SuggestedTermsRequest;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.c.h.catalog.CategoryItemParser;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.cache3.SyncManager;
import com.ixletor.vstb.impl.location.CancellableTask;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.SearchResultsGroup;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that manages the caching and synchronizing of the search content.
 */
public class ContentCache implements ActionHandler {
	
	/**
	 * Period of the suggestion refresh timer. (6 hours)
	 */
	private static final long REFRESH_INTERVAL_MS = (60 * 60 * 1000 * 6);
	
	/** The instance. */
	private static ContentCache INSTANCE;
	
	/** Flag that alters the flow of loops and branches below; normally false. */
	public static boolean shortCircuit = false;
	
	/** Encoded strings, decoded once when the class loads. */
	private static final String[] STRINGS;
	static
	{
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			char[] ac = encoded[i].toCharArray();
			for (int j = 0; j < ac.length; j++)
			{
				char c2;
				switch (j % 5)
				{
				case 0:
					c2 = 'a';
					break;
				case 1:
					c2 = 'x';
					break;
				case 2:
					c2 = 'S';
					break;
				case 3:
					c2 = '1';
					break;
				default:
					c2 = '^';
					break;
				}
				ac[j] = (char)(ac[j] ^ c2);
			}
			decoded[i] = (new String(ac)).intern();
		}
		STRINGS = decoded;
    	
        TAG = ContentCache.class.getSimpleName();
	}
	
	/** Tag for logging. */
    static final String TAG;

	
	/** The refresh timer. */
	private Timer refreshTimer;
	
	
	
	/** The suggestions. */
	private ArrayList<String> suggestions = null;
	
	/** Indicates if the suggestion list has been loaded. */
	private volatile boolean loading = false;
	
	/** The last items request, replayed by the refresh task. */
	PopulateSuggestedTermsCacheRequest pendingRequest = null;
	
	/** Indicates if the first items response has been handled. */
	private volatile boolean initialized = false;
	
	/**
	 * Instantiates a new content cache.
	 */
	private ContentCache() {
		suggestions = new ArrayList<String>();
	}
	
	/**
	 * Retrieves the singleton instance.
	 * 
	 * @return Singleton instance for the ContentCache
	 */
	public final static synchronized ContentCache getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ContentCache();
		}
		return INSTANCE;
	}
	
	public void reset() {
		suggestions.clear();
		INSTANCE=null;
	}
	
	/**
	 * Fetches items and remembers the request for later refreshes.
	 * 
	 * @param request
	 *            the request
	 * @return the cancellable
	 */
	public Cancellable fetchItems(PopulateSuggestedTermsCacheRequest request) {
		pendingRequest = request;
		return RequestManager.getInstance().fetch(request.getRequestId(), request, this, STRINGS[6]);
	}
	
	/**
	 * Fetches suggestions, answering from the loaded list once it is available.
	 * 
	 * @param request
	 *            the request
	 * @return the cancellable
	 */
	public Cancellable fetchSuggestions(SuggestedTermsRequest request) {
				
		if (!loading)
		{	
			return RequestManager.getInstance().fetch(request.getRequestId(), request, this, STRINGS[15]);
			
		}
		else
		{
			String str = request.getQuery();
			request.notifyResults(filterSuggestions(str), lookupSuggestions(str));
			return new CancellableTask();
		}
			
	}
	
	/**
	 * Fetches search results.
	 * 
	 * @param request
	 *            the request
	 * @return the cancellable
	 */
	public Cancellable fetchSearch(SearchRequest request) {
		String key = request.getQuery();
		int id = request.getRequestId();
		
		return RequestManager.getInstance().fetch(key, id, request, this, STRINGS[7]);
	}
	
	// -------------------------------------------------------------------------
	// ActionHandler Implementation
	// -------------------------------------------------------------------------
	
	/**
	 * @see ActionHandler#onActionError(int, QPError, Object)
	 */
	@Override
	public void onActionError(int requestId, QPError error, Object token) {
		BaseRequest request = (BaseRequest) token;
		request.fail(error, true);
	}
	
	/*
	 * Completes the request when the response status is 2, otherwise fails it.
	 * 
	 * @see ActionHandler#onActionFailed(int, ContentResponse, Object)
	 */
	@Override
	public void onActionFailed(int requestId, ContentResponse response, Object token) {
		boolean sc = shortCircuit;
		
		int status = response.getStatus();
		response.release();
		if (status == 2) {
			handleResult((BaseRequest) token);
			if (sc)
				BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
			else
				return;
		}
		
		onActionError(requestId, QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), token);
	}
	
	private void handleResult(BaseRequest token) {
		boolean sc = shortCircuit;
		BaseRequest request = token;
		
		if (request instanceof PopulateSuggestedTermsCacheRequest) {
			suggestions.clear();
			((PopulateSuggestedTermsCacheRequest) request).notifyLoaded();
			if (!sc)
				return;
		}
		if (request instanceof SuggestedTermsRequest) {
			suggestions.clear();
			String q = ((SuggestedTermsRequest) request).getQuery();
			ArrayList<String> s1 = filterSuggestions(q);
			ArrayList<String> s2 = lookupSuggestions(q);
			((SuggestedTermsRequest) request).notifyResults(s1, s2);
			if (!sc)
				return;
		}
		if (request instanceof SearchRequest) {
			ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
			ArrayList<SearchResultsGroup> searchResults = new ArrayList<SearchResultsGroup>();
			((SearchRequest) request).notifyResults(categories, searchResults);
		}
	}
	
	/**
	 * @see ActionHandler#onActionSucceeded(int, ContentResponse, Object)
	 */
	@Override
	public void onActionSucceeded(int requestId, ContentResponse response, Object token) {
		boolean sc = shortCircuit;
		if (token instanceof PopulateSuggestedTermsCacheRequest) {
			onItemsResponse(response, (PopulateSuggestedTermsCacheRequest) token);
			if (!sc)
				return;
		}
		
		if (token instanceof SuggestedTermsRequest) {
			onSuggestionsResponse(response, (SuggestedTermsRequest) token);
			if (!sc)
				return;
		}
		
		if (token instanceof SearchRequest) {
			onSearchResponse(response, (SearchRequest) token);
		}
	}
	
	/**
	 * On items response.
	 * 
	 * @param response
	 *            the response
	 * @param request
	 *            the request
	 */
	private void onItemsResponse(ContentResponse response, PopulateSuggestedTermsCacheRequest request) {
		loading = true;
		try {
			
			// on a refresh, replace the list and answer the request with error 2001
			if (initialized) {
					suggestions.clear();
					suggestions.addAll(parseSuggestions(response));
					response.release();
					request.fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), false);
					if (!shortCircuit)
						return;
			}
			
			initialized = true;
			
			suggestions.addAll(parseSuggestions(response));
			
			response.release();
			
			request.notifyLoaded();
			
			startTimer(0);
			
		} catch (Exception e) {
			LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[8], e);
			request.fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
		}
		
	}
	
	/**
	 * On suggestions response.
	 * 
	 * @param response
	 *            the response
	 * @param request
	 *            the request
	 */
	private void onSuggestionsResponse(ContentResponse response, SuggestedTermsRequest request) {
		loading = true;
		
		try {
			suggestions.addAll(parseSuggestions(response));
			
			response.release();
			
			String q = request.getQuery();
			
			ArrayList<String> s1 = filterSuggestions(q);
			ArrayList<String> s2 = lookupSuggestions(q);
			
			request.notifyResults(s1, s2);
			
		} catch (Exception e) {
			LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[8], e);
			request.fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
		}
		
	}
	
	/**
	 * Parses the suggestion names from the response.
	 * 
	 * @param response
	 *            the response
	 * @throws Exception
	 *             the exception
	 */
	private static ArrayList<String> parseSuggestions(ContentResponse response) throws Exception {
		boolean sc = shortCircuit;
		ArrayList<String> suggestions = new ArrayList<String>();
		JSONObject lang_obj = response.getJsonArray().getJSONObject(0);
		JSONArray names = lang_obj.getJSONArray(STRINGS[14]);
		
		for (int i = 0; i < names.length(); i++) {
			String name = names.getJSONArray(i).getString(0);
			suggestions.add(name);
			if (sc)
				break;
		}
		
		return suggestions;
	}
	
	/**
	 * Filter suggestions.
	 * 
	 * @param s
	 *            the prefix to match; null or empty matches all
	 * @return the array list
	 */
	private ArrayList<String> filterSuggestions(String s) {
		boolean sc = shortCircuit;
		ArrayList<String> filtered = new ArrayList<String>();
		boolean filter = (s != null && s.length() > 0);
		for (String suggestion : suggestions) {
			if (!filter || suggestion.startsWith(s))
				filtered.add(suggestion);
			if (sc)
				break;
		}
		
		return filtered;
	}
	
	/**
	 * Lookup suggestions.
	 * 
	 * @param s
	 *            the query
	 * @return the array list
	 */
	private static ArrayList<String> lookupSuggestions(String s) {
		return SyncManager.getInstance().getSuggestions(s);
	}
	
	/**
	 * Records the search, then parses search results and categories.
	 * 
	 * @param response
	 *            the response
	 * @param request
	 *            the request
	 */
	private static void onSearchResponse(ContentResponse response, SearchRequest request) {
		boolean sc = shortCircuit;
		SyncManager.getInstance().recordSearch(request.getQuery());
		
		try {
			ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
			ArrayList<SearchResultsGroup> searchResults = new ArrayList<SearchResultsGroup>();
			
			JSONArray response_arr = response.getJsonArray();
			response.release();
			JSONObject lang_obj = null;
			for (int i = 0; i < response_arr.length(); i++) {
				lang_obj = response_arr.getJSONObject(i);
				if (lang_obj.has(STRINGS[12])) {
					categories.addAll(parseCategories(lang_obj.getJSONArray(STRINGS[12])));
					if (!sc)
						continue;
				}
				if (lang_obj.has(STRINGS[11]))
					searchResults.addAll(parseSearchGroups(lang_obj.getJSONArray(STRINGS[11])));
				if (sc)
					break;
			}
			
			request.notifyResults(categories, searchResults);
			
		} catch (Exception e) {
			LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[13], e);
			request.fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR), true);
		}
						
	}
	
	/**
	 * Parses the categories.
	 * 
	 * @param categories_arr
	 *            the categories_arr
	 * @return the array list
	 */
	private static ArrayList<CategoryItem> parseCategories(JSONArray categories_arr) {
		boolean sc = shortCircuit;
		ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
		
		for (int i = 0; i < categories_arr.length(); i++) {
			try {
				CategoryItem item = CategoryItemParser.parseCategoryItem(categories_arr.getJSONObject(i));
				categories.add(item);
				LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[10] + item);
			} catch (Exception e) {
				LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[9], e);
			}
			if (sc)
				break;
		}
		
		return categories;
	}
	
	/**
	 * Parses the search groups.
	 * 
	 * @param searchResults_arr
	 *            the search results_arr
	 * @return the array list
	 */
	private static ArrayList<SearchResultsGroup> parseSearchGroups(JSONArray searchResults_arr) {
		boolean sc = shortCircuit;
		ArrayList<SearchResultsGroup> searchResults = new ArrayList<SearchResultsGroup>();
		
		for (int i = 0; i < searchResults_arr.length(); i++) {
			try {
				JSONObject searchGroup = searchResults_arr.getJSONObject(i);
				JSONArray items = searchGroup.getJSONArray(STRINGS[1]);
				SearchResultsGroup searchResultsGroup = new SearchResultsGroup(searchGroup.getString(STRINGS[0]));
				
				for (int j = 0; j < items.length(); j++) {
					
					try {
						ContentItem item = CategoryItemParser.parseContentItem(items.getJSONObject(j));
						searchResultsGroup.addCatalogItem(item);
						LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[4] + searchResultsGroup.getGroupName() + STRINGS[2] + item);
					} catch (Exception e) {
						LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[3], e);
					}
					if (sc)
						break;
				}
				searchResults.add(searchResultsGroup);
				
			} catch (Exception e) {
				LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[5], e);
			}
			if (sc)
				break;
		}
		
		return searchResults;
	}
	
	/**
	 * Start timer.
	 * 
	 * @param delay
	 *            the delay
	 * @return true, if successful
	 */
	private synchronized boolean startTimer(long delay) {
		boolean result = false;
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.scheduleAtFixedRate(new RefreshTask(this, null), delay, REFRESH_INTERVAL_MS);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Stop timer.
	 * 
	 * @return true, if successful
	 */
	private synchronized boolean stopTimer() {
		boolean result = false;
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
			result = true;
		}
		
		return result;
	}
	
	public void clear(){
		stopTimer();
	}
}
