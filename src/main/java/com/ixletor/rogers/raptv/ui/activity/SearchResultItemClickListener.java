/*
 * Opens the on-demand details screen for a tapped search result. The row's cursor is converted by
 * SearchContentProvider.cursorToContent. A null result opens nothing; otherwise the content goes
 * into the intent's content extra.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.ixletor.rogers.raptv.application.provider.SearchContentProvider;
import com.ixletor.rogers.raptv.model.BaseContent;

final class SearchResultItemClickListener implements AdapterView.OnItemClickListener
{
    final SearchResultActivity activity;

    SearchResultItemClickListener(SearchResultActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);

        BaseContent content = SearchContentProvider.cursorToContent(cursor);

        if (content != null)
        {
            Intent intent = new Intent(activity, OnDemandContentDetailsActivity.class);

            intent.putExtra("content", content);
            // REORDER_TO_FRONT brings an existing details activity forward instead of stacking a
            // new copy, and SINGLE_TOP delivers the intent to an instance already on top through
            // onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }
}
