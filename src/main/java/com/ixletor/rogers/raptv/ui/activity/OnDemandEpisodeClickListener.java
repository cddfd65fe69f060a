/*
 * Handles a tap in the on-demand episodes tab: the tapped episode becomes the activity's bound
 * content, and the episode adapter highlights that row. The activity is reached through the tab
 * factory that created the list.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.ui.widget.adapter.EpisodeListAdapter;

final class OnDemandEpisodeClickListener implements AdapterView.OnItemClickListener
{
    final OnDemandEpisodesTabFactory factory;

    OnDemandEpisodeClickListener(OnDemandEpisodesTabFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        factory.activity.bindContent((BaseContent) parent.getAdapter().getItem(position));
        ((EpisodeListAdapter) parent.getAdapter()).setSelectedPosition(position);
    }
}
