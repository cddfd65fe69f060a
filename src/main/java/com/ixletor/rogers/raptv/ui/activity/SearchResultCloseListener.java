/*
 * Finishes the search result activity when its close control is clicked, which is the same action
 * its back control takes.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;

final class SearchResultCloseListener implements View.OnClickListener
{
    final SearchResultActivity activity;

    SearchResultCloseListener(SearchResultActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
