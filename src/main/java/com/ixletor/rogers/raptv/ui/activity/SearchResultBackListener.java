/*
 * Closes the search result screen when its back control is clicked. The clicked view is not used.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;

final class SearchResultBackListener implements View.OnClickListener
{
    final SearchResultActivity activity;

    SearchResultBackListener(SearchResultActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
