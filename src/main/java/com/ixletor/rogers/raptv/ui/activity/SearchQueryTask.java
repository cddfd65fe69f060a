/*
 * Runs a search off the main thread and shows the resulting cursor in the search screen's list.
 * doInBackground queries the activity's search URI through the content resolver, passing the query
 * text and a fixed full-search argument. onPostExecute runs back on the UI thread, hides the
 * progress bar and maps each row's title column into the list item layout.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.SimpleCursorAdapter;

import com.ixletor.rodo.R;

final class SearchQueryTask extends AsyncTask
{
    final SearchResultActivity activity;
    final String query;

    SearchQueryTask(SearchResultActivity activity, String query)
    {
        this.activity = activity;
        this.query = query;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return activity.getContentResolver().query(activity.searchUri, null, "?", new String[] { query, "fullSearch" }, null);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Cursor cursor = (Cursor) result;

        if (!activity.isFinishing())
        {
            SearchResultActivity.hideProgressBar(activity);

            SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, R.layout.search_result_list_item, cursor, new String[] { "title" }, new int[] { R.id.title });

            activity.resultList.setAdapter(adapter);
        }
    }
}
