/*
 * Builds the episodes tab for an on-demand details screen. It inflates a list view from the
 * episode list layout, backs it with an EpisodeListAdapter over the given episodes and lets
 * OnDemandEpisodeClickListener handle taps. The row that matches the activity's current content
 * starts highlighted.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.ui.widget.adapter.EpisodeListAdapter;

import java.util.List;

final class OnDemandEpisodesTabFactory implements TabHost.TabContentFactory
{
    final OnDemandContentDetailsActivity activity;
    final List episodes;

    OnDemandEpisodesTabFactory(OnDemandContentDetailsActivity activity, List episodes)
    {
        this.activity = activity;
        this.episodes = episodes;
    }

    @Override
    public final View createTabContent(String tag)
    {
        EpisodeListAdapter adapter = new EpisodeListAdapter(activity, episodes);
        // indexOf returns -1 when the current content is not in the list, and that is clamped to
        // 0. For example, a missing item gives -1 and then 0, while index 3 stays 3.
        int selectedIndex = episodes.indexOf(activity.currentContent);
        selectedIndex = selectedIndex > 0 ? selectedIndex : 0;
        adapter.setSelectedPosition(selectedIndex);

        LayoutInflater inflater = LayoutInflater.from(activity);

        ListView episodeList = (ListView) inflater.inflate(R.layout.show_episode_list, null);
        episodeList.setAdapter(adapter);
        episodeList.setOnItemClickListener(new OnDemandEpisodeClickListener(this));
        return episodeList;
    }
}
