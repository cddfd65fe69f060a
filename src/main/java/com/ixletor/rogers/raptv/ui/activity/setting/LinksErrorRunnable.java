/*
 * Runs on the UI thread after a failed link update and swaps the progress bar for the empty
 * message in PreferenceActivity.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.view.View;

final class LinksErrorRunnable implements Runnable
{
    final LinkUpdateListener listener;
    final PreferenceActivity activity;

    LinksErrorRunnable(LinkUpdateListener listener, PreferenceActivity activity)
    {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // INVISIBLE hides the bar but keeps its layout space.
        activity.progressBar.setVisibility(View.INVISIBLE);

        // no links could be loaded, show the empty message
        activity.emptyView.setVisibility(View.VISIBLE);
    }
}
