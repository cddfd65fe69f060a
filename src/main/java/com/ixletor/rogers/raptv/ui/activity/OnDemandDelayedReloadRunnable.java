/*
 * Task that reloads whatever content the on-demand details activity holds as current at the moment
 * it runs, through loadContent.
 */
package com.ixletor.rogers.raptv.ui.activity;

final class OnDemandDelayedReloadRunnable implements Runnable
{
    final OnDemandContentDetailsActivity activity;

    OnDemandDelayedReloadRunnable(OnDemandContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.loadContent(activity.currentContent);
    }
}
