/*
 * Renders settings rows from CardData, each with a title, an optional subtitle, an optional icon
 * and an optional action button. A SettingsViewHolder in each row's tag caches its views. Button
 * clicks go through SettingsItemClickListener to the listener set with setListener.
 */
package com.ixletor.rogers.raptv.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.ui.widget.CardData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * List adapter for settings list items.
 * @see android.widget.ListView
 */
public final class SettingsListAdapter extends ArrayAdapter<CardData> {

    private final Context context;
    /**
     * The same list given to super; getView reads entries from it directly.
     */
    private final List<CardData> items;

    /**
     * Package-private so SettingsItemClickListener can read it when clicked; it may be null.
     */
    SettingsItemListener listener;

    public SettingsListAdapter(Context context, List<CardData> items) {
        super(context, R.layout.settings_listview_row_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SettingsViewHolder holder;

        if (view == null) {
            // Inflated with a null parent, so the layout_ attributes of the row's root are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.settings_listview_row_item, null);
            holder = new SettingsViewHolder();
            holder.topText = (TextView) view.findViewById(R.id.toptext);
            holder.bottomText = (TextView) view.findViewById(R.id.bottomtext);
            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            holder.actionButton = (Button) view.findViewById(R.id.action_button);

            // Sizes are in sp and are set once, when the row is created.
            holder.topText.setTextSize(17);
            holder.bottomText.setTextSize(16);

            view.setTag(holder);
        }

        CardData entry = items.get(position);
        // Read from the tag for both new and recycled rows.
        holder = (SettingsViewHolder) view.getTag();
        holder.topText.setText(entry.getTitle());

        String subtitle = entry.getSubtitle();
        // isEmpty is true for both null and "", and either one hides the subtitle line.
        if (!StringUtils.isEmpty(subtitle)) {
            holder.bottomText.setText(subtitle);
            holder.bottomText.setVisibility(View.VISIBLE);
        } else {
            holder.bottomText.setText(entry.getSubtitle());
            holder.bottomText.setVisibility(View.GONE);
        }

        if (entry.getIcon() != null) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageDrawable(entry.getIcon());
        } else {
            holder.thumbnail.setVisibility(View.GONE);
        }

        // A positive state is passed to setText as a string resource id and shows the button. Zero
        // or less hides it.
        if (entry.getState() > 0) {
            holder.actionButton.setText(entry.getState());
            holder.actionButton.setVisibility(View.VISIBLE);
            // A new listener is made on each bind so that it carries this row's entry and not the
            // entry of the row it was recycled from.
            holder.actionButton.setOnClickListener(new SettingsItemClickListener(this, entry, position));
        } else {
            holder.actionButton.setVisibility(View.GONE);
            // Cleared so that the hidden button of a recycled row keeps no reference to an old
            // entry.
            holder.actionButton.setOnClickListener(null);
        }

        return view;
    }

    public final void setListener(SettingsItemListener listener) {
        this.listener = listener;
    }
}
