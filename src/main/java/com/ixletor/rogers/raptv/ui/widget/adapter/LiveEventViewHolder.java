package com.ixletor.rogers.raptv.ui.widget.adapter;

import android.widget.TextView;

/**
 * Used as viewHolder for list item for live content list.
 */
final class LiveEventViewHolder {
    /**
     * Caches the two text views of one live event row.
     */
    TextView line1;
    TextView line2;
}
