package com.ixletor.rogers.raptv.ui.widget.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Used as viewHolder for list item for settings list.
 */
final class SettingsViewHolder {
    /**
     * Caches the views of one settings row.
     */
    TextView topText;
    TextView bottomText;
    Button actionButton;
    ImageView thumbnail;
}
