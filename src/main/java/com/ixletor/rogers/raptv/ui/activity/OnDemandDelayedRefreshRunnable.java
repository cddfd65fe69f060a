/*
 * When run, reloads the on-demand details activity by passing its currentContent, read at run
 * time, back to loadContent.
 */
package com.ixletor.rogers.raptv.ui.activity;

final class OnDemandDelayedRefreshRunnable implements Runnable
{
    final OnDemandContentDetailsActivity activity;

    OnDemandDelayedRefreshRunnable(OnDemandContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.loadContent(activity.currentContent);
    }
}
