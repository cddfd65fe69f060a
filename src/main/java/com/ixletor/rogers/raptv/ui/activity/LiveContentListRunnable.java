/*
 * Applies a fetched live content list to the live details screen. It ends any pending load, copies
 * the list into the activity's contentList, and copies the current live item's channel, small and
 * large image URLs onto each entry. It then builds an event list adapter with the first row
 * selected, sends item taps to LiveItemClickListener and binds the first entry directly.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.widget.AdapterView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.ui.widget.adapter.LiveEventListAdapter;

import java.util.ArrayList;

final class LiveContentListRunnable implements Runnable
{
    final RTContentList list;
    final LiveContentDetailsActivity activity;

    LiveContentListRunnable(LiveContentDetailsActivity activity, RTContentList list)
    {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void run()
    {
        // The loader is detached and the load request ended only when a loader exists; a null
        // loader skips both steps.
        if (activity.openVideoLoader != null)
        {
            activity.openVideoLoader.clearActivity();
            LiveContentDetailsActivity.endLoadRequest(activity);
        }
        // A fresh list replaces any previous one. A null source list leaves it empty, so the
        // adapter shows no rows and nothing is bound.
        activity.contentList = new ArrayList<BaseContent>();
        if (list.getContentList() != null)
        {
            activity.contentList.addAll(list.getContentList());
        }

        // make sure live events get the correct art pushed back in to them
        for (BaseContent content : activity.contentList)
        {
            // Every entry gets the artwork of the live item the screen was opened for, so rows and
            // details show the same images.
            content.setChannelSmallImageUrl(activity.liveContent.getChannelSmallImageUrl());
            content.setSmallImageUrl(activity.liveContent.getSmallImageUrl());
            content.setLargeImageUrl(activity.liveContent.getLargeImageUrl());
        }

        LiveEventListAdapter adapter = new LiveEventListAdapter(activity, activity.contentList);
        adapter.setSelectedPosition(0);

        AdapterView eventList = (AdapterView) activity.findViewById(R.id.event_list);
        eventList.setAdapter(adapter);
        eventList.setOnItemClickListener(new LiveItemClickListener(this));

        // set up the initial event. it is already selected so this bypasses item click.
        if (activity.contentList.size() > 0)
        {
            activity.bindContent(activity.contentList.get(0));
        }
    }

}
