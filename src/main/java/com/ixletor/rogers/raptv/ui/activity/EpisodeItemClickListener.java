/*
 * Turns a tap on an episode row into navigation: the tapped adapter item is read as content and
 * handed to ShowEpisodeListActivity.showContentDetails, which closes the list and opens that
 * item's details.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixletor.rogers.raptv.model.BaseContent;

final class EpisodeItemClickListener implements AdapterView.OnItemClickListener
{
    final ShowEpisodeListActivity activity;

    EpisodeItemClickListener(ShowEpisodeListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        BaseContent item = (BaseContent) parent.getAdapter().getItem(position);

        ShowEpisodeListActivity.showContentDetails(activity, item);
    }
}
