/*
 * Forwards a click on a settings row's action button to the adapter's listener, passing the row's
 * CardData.
 */
package com.ixletor.rogers.raptv.ui.widget.adapter;

import android.view.View;

import com.ixletor.rogers.raptv.ui.widget.CardData;

final class SettingsItemClickListener implements View.OnClickListener {

    final SettingsListAdapter adapter;
    final CardData item;
    final int position;

    SettingsItemClickListener(SettingsListAdapter adapter, CardData item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The listener is read at click time, so a listener set after the rows were bound still
        // receives clicks. While it is null, clicks are ignored.
        SettingsItemListener listener = adapter.listener;
        if (listener != null) {
            listener.onItemClick(item);
        }
    }
}
