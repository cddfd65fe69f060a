/*
 * Closes the episode list screen when the action bar logo is clicked, which is the same action the
 * home control takes.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;

final class EpisodeListLogoListener implements View.OnClickListener
{
    final ShowEpisodeListActivity activity;

    EpisodeListLogoListener(ShowEpisodeListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
