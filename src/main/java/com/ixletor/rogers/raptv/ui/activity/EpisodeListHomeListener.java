/*
 * Closes the episode list screen when the home control in its custom action bar is clicked.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;

final class EpisodeListHomeListener implements View.OnClickListener
{
    final ShowEpisodeListActivity activity;

    EpisodeListHomeListener(ShowEpisodeListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
