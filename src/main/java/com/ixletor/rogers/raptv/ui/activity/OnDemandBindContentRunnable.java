/*
 * Calls OnDemandContentDetailsActivity.bindContent with the activity's currentContent read at run
 * time, not at construction, so it binds whatever is current when the UI thread runs it.
 */
package com.ixletor.rogers.raptv.ui.activity;

/**
 * Binds the current content on the UI thread, once its details are loaded.
 */
final class OnDemandBindContentRunnable implements Runnable
{
    final OnDemandContentDetailsActivity activity;

    OnDemandBindContentRunnable(OnDemandContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.bindContent(activity.currentContent);
    }
}
