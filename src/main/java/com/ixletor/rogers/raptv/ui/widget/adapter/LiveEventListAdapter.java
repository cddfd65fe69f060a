/*
 * Renders live event rows with the description on the first line and the show name on the second,
 * and highlights one selected row. Rows are reused through a LiveEventViewHolder kept in the tag,
 * and setSelectedPosition redraws the list to move the highlight.
 */
package com.ixletor.rogers.raptv.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.model.BaseContent;

import java.util.List;

/**
 * List adapter for live content events list.
 * @see android.widget.ListView
 */
public final class LiveEventListAdapter extends ArrayAdapter<BaseContent> {

    /**
     * Must be an Activity, since getView casts it to reach the layout inflater.
     */
    private final Context context;
    /**
     * -1 matches no position, so no row is highlighted at first.
     */
    private int selectedPosition = -1;

    public LiveEventListAdapter(Context context, List<BaseContent> episodes) {
        super(context, R.layout.live_content_event_list_item, episodes);
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;

        LiveEventViewHolder holder;
        // A new row is inflated unattached and its TextViews are cached in the tag, while a
        // recycled row reuses the cached holder.
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.live_content_event_list_item, viewGroup, false);
            holder = new LiveEventViewHolder();
            holder.line1 = (TextView) rowView.findViewById(R.id.title_line1);
            holder.line2 = (TextView) rowView.findViewById(R.id.title_line2);
            rowView.setTag(holder);
        } else {
            holder = (LiveEventViewHolder) rowView.getTag();
        }

        BaseContent item = getItem(position);

        String description = item.getDescription();
        // A null description or show name becomes an empty string, so a recycled row shows no
        // stale text.
        holder.line1.setText(description == null ? "" : description);

        String showName = item.getShowName();
        holder.line2.setText(showName == null ? "" : showName);

        // Both colours are set explicitly, because a recycled row may still carry the selected
        // background.
        if (position == selectedPosition) {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.live_event_list_background_selected));
        } else {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.live_event_list_background));
        }

        return rowView;
    }

    public final void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws every row so that only the new position is highlighted.
        notifyDataSetChanged();
    }
}
