/*
 * Renders episode rows with the asset name on the first line and a season and episode line on the
 * second, and highlights one selected row. Inflated rows are reused through an EpisodeViewHolder
 * kept in each row's tag. The selection is held as a position, and setSelectedPosition redraws the
 * list so the highlight moves.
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
import com.ixletor.rogers.raptv.model.AssetEpisode;
import com.ixletor.rogers.raptv.model.BaseContent;

import java.util.List;

/**
 * List adapter for episode content list.
 * @see android.widget.ListView
 */
public final class EpisodeListAdapter extends ArrayAdapter<BaseContent> {

    /**
     * Must be an Activity, since getView casts it to get the layout inflater.
     */
    private final Context context;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public EpisodeListAdapter(Context context, List<BaseContent> episodes) {
        super(context, R.layout.show_episode_list_item, episodes);
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;

        EpisodeViewHolder holder;
        // A new row is inflated without being attached, because the ListView adds it itself. Its
        // two TextViews are cached in a holder stored as the tag, so a recycled row skips the
        // findViewById lookups.
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.show_episode_list_item, viewGroup, false);
            holder = new EpisodeViewHolder();
            holder.line1 = (TextView) rowView.findViewById(R.id.title_line1);
            holder.line2 = (TextView) rowView.findViewById(R.id.title_line2);
            rowView.setTag(holder);
        } else {
            holder = (EpisodeViewHolder) rowView.getTag();
        }

        BaseContent content = getItem(position);

        holder.line1.setText(content.getAssetName());
        if (content instanceof AssetEpisode) {
            Integer season = ((AssetEpisode) content).getSeason();
            Integer episodeNumber = ((AssetEpisode) content).getEpisode();
            // The format is chosen by which numbers are present: both use the season-and-episode
            // string with season first, one alone uses its own string, and neither gives an empty
            // line. For example, season 2 with a null episode uses the season-only string.
            holder.line2.setText((season != null && episodeNumber != null) ?
                    String.format(context.getResources().getString(R.string.season_episode_number_long_text), season, episodeNumber) :
                    (season != null ?
                            String.format(context.getResources().getString(R.string.season_number_long_text), season) :
                            (episodeNumber != null ?
                                    String.format(context.getResources().getString(R.string.episode_number_long_text), episodeNumber) : "")));
        } else {
            // Cleared so that a recycled row does not keep the previous episode's text.
            holder.line2.setText("");
        }


        // Both branches set the colour, because a recycled row may still carry the highlight.
        if (position == selectedPosition) {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.show_episode_list_item_background_selected));
        } else {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.shwo_episode_list_item_background));
        }

        return rowView;
    }

    public final void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws every row, so the old highlight is cleared as the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    public final Context getContext() {
        return context;
    }
}
