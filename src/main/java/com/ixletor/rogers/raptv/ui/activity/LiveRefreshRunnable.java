/*
 * Task that calls the live details activity's refreshContent each time it is run.
 */
package com.ixletor.rogers.raptv.ui.activity;

final class LiveRefreshRunnable implements Runnable
{
    final LiveContentDetailsActivity activity;

    LiveRefreshRunnable(LiveContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.refreshContent();
    }
}
