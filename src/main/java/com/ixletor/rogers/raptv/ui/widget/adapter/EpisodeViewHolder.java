package com.ixletor.rogers.raptv.ui.widget.adapter;

import android.widget.TextView;

/**
 * Used as viewHolder for list item for episode list.
 */
final class EpisodeViewHolder {
    /**
     * Caches the two text views of one episode row.
     */
    TextView line1;
    TextView line2;
}
