/*
 * Selects a live event when its row is tapped: the tapped item is bound as the activity's current
 * content, and the adapter's highlighted position moves to that row.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.ui.widget.adapter.LiveEventListAdapter;

final class LiveItemClickListener implements AdapterView.OnItemClickListener
{
    final LiveContentListRunnable listRunnable;

    LiveItemClickListener(LiveContentListRunnable listRunnable)
    {
        this.listRunnable = listRunnable;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The activity is reached through the list runnable that installed this listener.
        listRunnable.activity.bindContent((BaseContent) parent.getAdapter().getItem(position));
        ((LiveEventListAdapter) parent.getAdapter()).setSelectedPosition(position);
    }
}
