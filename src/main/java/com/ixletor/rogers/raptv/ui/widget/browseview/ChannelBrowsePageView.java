/*
 * Channel grid built on DefaultBrowsePageView. It uses square cells (aspect ratio 1), a channel
 * cell layout and width-matched image scaling, keeps the parent's measuring and layout, and hides
 * both text lines in every cell.
 */
package com.ixletor.rogers.raptv.ui.widget.browseview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.vstb.exposed.images.ScalingMode;

public class ChannelBrowsePageView extends DefaultBrowsePageView {
    public ChannelBrowsePageView(Context context) {
        super(context,
                context.getResources().getDimensionPixelSize(R.dimen.browse_page_view_cell_padding),
                context.getResources().getDimensionPixelSize(R.dimen.browse_page_view_cell_padding),
                1.0f);
    }

    @Override
    public final void inflateCells() {
        // Inflates one channel cell layout per cell and pairs each with an empty view cache; no
        // progress bar child is added here.
        for (int index = 0; index < getCellCount(); index++) {
            LayoutInflater.from(getContext()).inflate(R.layout.channel_browse_page_cell_view, this);
            cellViews.put(index, new SparseArray<View>());
        }
    }

    @Override
    protected final void bindCell(final int index, final BaseContent content, final View cellView, final SparseArray<View> views) {
        super.bindCell(index, content, cellView, views);
        cellView.setVisibility(VISIBLE);

        // A view is stored in the per-cell map only when it is found.
        TextView textView = (TextView) views.get(R.id.content_provider);
        if (textView == null) {
            textView = (TextView) cellView.findViewById(R.id.content_provider);
            if (textView != null) {
                views.put(R.id.content_provider, textView);
            }
        }
        if (textView != null) {
            textView.setVisibility(GONE);
        }


        textView = (TextView) views.get(R.id.show_title);
        if (textView == null) {
            textView = (TextView) cellView.findViewById(R.id.show_title);
            if (textView != null) {
                views.put(R.id.show_title, textView);
            }
        }
        if (textView != null) {
            textView.setVisibility(GONE);
        }
    }

    @Override
    protected final ScalingMode getScalingMode() {
        return ScalingMode.MATCH_WIDTH;
    }
}
