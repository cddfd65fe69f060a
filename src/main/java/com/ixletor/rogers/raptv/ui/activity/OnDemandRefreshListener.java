/*
 * Click handler that opens the on-demand activity's episode list through openEpisodeList. The
 * clicked view is not used.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;

final class OnDemandRefreshListener implements View.OnClickListener
{
    final OnDemandContentDetailsActivity activity;

    OnDemandRefreshListener(OnDemandContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.openEpisodeList();
    }
}
