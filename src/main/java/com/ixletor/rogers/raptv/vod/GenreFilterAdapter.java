/*
 * Supplies the rows of the genre dialog. ArrayAdapter fills each row's content text from the
 * genre, and getView then checks the box of the genre currently selected for the activity's
 * current page.
 */
package com.ixletor.rogers.raptv.vod;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.genre.GenreType;

import java.util.List;

final class GenreFilterAdapter extends ArrayAdapter< GenreType > {
    final MainActivity activity;

    GenreFilterAdapter(MainActivity activity, Context context, List genres) {
        super(context, R.layout.option_dialog_list_selectable_item, R.id.content, genres);
        this.activity = activity;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View superView = super.getView(position, convertView, parent);

        // Set selection indicator
        CheckBox selectionIndicator = (CheckBox)superView.findViewById(R.id.selection_indicator);
        // A page with no stored selection shows allGenre as checked. Comparisons are by identity,
        // so only the exact objects held in the activity's genre list can match.
        final GenreType activeGenre = activity.selectedGenreByPage.get( activity.currentPageType );
        if (activeGenre == null) {
            selectionIndicator.setChecked((getItem(position) == activity.allGenre));
        } else {
            selectionIndicator.setChecked((getItem(position) == activeGenre));
        }

        return superView;
    }
}
