/*
 * Serves search suggestions to Android's search framework through a single URI, this authority
 * plus search_suggest_query. query takes the user's text from selectionArgs, and buildSearchCursor
 * runs a SearchVodRequest for it and wraps the results in a SuggestionCursor. That cursor shows a
 * single placeholder text row when there is nothing to list. cursorToContent turns the current row
 * of such a cursor back into a TitleItem. Insert, delete and update are not supported.
 */
package com.ixletor.rogers.raptv.application.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.SearchVodRequest;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.model.TitleItem;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchContentProvider extends ContentProvider {
    /**
     * The matcher only accepts URIs with this authority and the suggestion path; any other URI
     * gives NO_MATCH, so query returns null and getType returns null.
     */
    public static final String AUTHORITY =  "com.ixletor.rogers.raptv.application.provider.SearchContentProvider";
    public static final String SEARCH_SUGGEST_QUERY = "search_suggest_query";
    private static final int SEARCH_QUERY = 1;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, SEARCH_SUGGEST_QUERY, SEARCH_QUERY);
    }

    private final RequestExecutor openVideoClient = new RequestExecutor();

    public SearchContentProvider() {
    }

    @Override
    public boolean onCreate() {  
        // Returns true without any setup, because each query builds its own request.
        return true;  
    }

    /**
     * Runs the search for the suggestion query and returns the results as a cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // A URI that does not match falls to the default branch and leaves the returned cursor
        // null.
        int match = SearchContentProvider.uriMatcher.match(uri);
        switch (match) {
        case SearchContentProvider.SEARCH_QUERY:
            // selectionArgs hold the query and an optional "fullSearch" flag
            if (selectionArgs != null) {
                // With two arguments, full search is on only when the second one equals
                // "fullSearch". Any other value, or a single argument, searches as a suggestion,
                // which skips short input.
                if (selectionArgs.length == 2) {
                    boolean fullSearch = selectionArgs[1].equals("fullSearch");
                    cursor = buildSearchCursor(selectionArgs[0], fullSearch);
                } else {
                    cursor = buildSearchCursor(selectionArgs[0], false);
                }
            } else {
                AppLogger.d();
                // With no arguments there is no text to search, so a null list is passed and the
                // cursor shows one row holding the no-results text.
                cursor = new SuggestionCursor(null, getContext().getString(R.string.search_result_none));
            }

            break;

        default:
            AppLogger.d();
            break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = SearchContentProvider.uriMatcher.match(uri);
        String typeValue = null;
        switch (match) {
        case SearchContentProvider.SEARCH_QUERY :
            // Suggestion URIs report the search framework's suggestion MIME type; all others get
            // null.
            typeValue = SearchManager.SUGGEST_MIME_TYPE;
            break;
        default:
            AppLogger.d();
            break;
        }

        return typeValue;
    }

    /**
     * Builds a suggestions cursor from the search results for the given input.
     * Input of two characters or less is only searched when forSubmission is set.
     */
    private Cursor buildSearchCursor(String userInput, boolean forSubmission) {
        SuggestionCursor cursor;
        // Empty input, or suggestion input of one or two characters, is never sent. For example,
        // "ab" typed as a suggestion is skipped, while "ab" with fullSearch is searched. This
        // branch passes an empty list rather than null, so the cursor has zero rows and no
        // placeholder row.
        if (StringUtils.isEmpty(userInput) || (!forSubmission && userInput.length() <= 2)) {
            List<BaseContent> contentList = new ArrayList<BaseContent>();
            cursor = new SuggestionCursor(contentList, getContext().getString(R.string.search_result_none));
        } else {
            // The text is lower-cased before sending, and execute returns the response directly,
            // so query waits for the search to finish.
            SearchVodRequest searchVodRequest = new SearchVodRequest(userInput.toLowerCase());
            RTContentList contentListResponse = searchVodRequest.execute();

            if (contentListResponse != null && contentListResponse.isSuccess()) {
                List<BaseContent> contentList = contentListResponse.getContentList();

                if (contentList != null && contentList.size() > 0) {
                    cursor = new SuggestionCursor(contentList, getContext().getString(R.string.search_result_none));
                } else {
                    // An empty result, like a missing or unsuccessful response below, passes a
                    // null list, which the cursor turns into one placeholder row.
                    cursor = new SuggestionCursor(null, getContext().getString(R.string.search_result_none));
                }
            } else {
                cursor = new SuggestionCursor(null, getContext().getString(R.string.search_result_none));
            }
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the current row of a SuggestionCursor back by column name, so these names must match
     * the ones SuggestionCursor declares. The placeholder row has a null titleId and yields null.
     * Content rows hold a ContentType name in the type column, which valueOf turns back into the
     * enum.
     */
    public static BaseContent cursorToContent(Cursor cursor) {
        String titleId = cursor.getString(cursor.getColumnIndex("titleId"));

        BaseContent content = null;
        if (titleId != null) {
            TitleItem titleItem = new TitleItem();
            titleItem.setTitleId(titleId);
            titleItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            titleItem.setContentType(ContentType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
            titleItem.setSoaType(cursor.getString(cursor.getColumnIndex("soaType")));
            titleItem.setChannelId(cursor.getString(cursor.getColumnIndex("channelId")));
            titleItem.setChannelName(cursor.getString(cursor.getColumnIndex("channelName")));
            titleItem.setChannelSmallImageUrl(cursor.getString(cursor.getColumnIndex("channelSmallImageUrl")));
            content = titleItem;
        }

        return content;
    }
}
