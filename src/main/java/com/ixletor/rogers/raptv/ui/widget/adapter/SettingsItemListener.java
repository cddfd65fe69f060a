package com.ixletor.rogers.raptv.ui.widget.adapter;

import com.ixletor.rogers.raptv.ui.widget.CardData;

/** Interface definition for a callback to be invoked when a settings listitem is clicked. */
public interface SettingsItemListener {

    /** Callback method when a settings listitem is clicked. */
    void onItemClick(CardData data);
}
