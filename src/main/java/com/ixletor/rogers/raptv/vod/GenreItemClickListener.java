/*
 * Handles a pick in the genre dialog. The dialog closes first, then the chosen genre is stored as
 * the current page's selection, and the filter button and grid are refreshed. Picking the active
 * genre again, or picking allGenre while nothing is stored, changes nothing and avoids reloading
 * content.
 */
package com.ixletor.rogers.raptv.vod;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.ixletor.rogers.raptv.content.ContentPageType;
import com.ixletor.rogers.raptv.genre.GenreType;

import java.util.List;

final class GenreItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;
    final Dialog dialog;
    final List genres;

    GenreItemClickListener(MainActivity activity, Dialog dialog, List genres) {
        this.activity = activity;
        this.dialog = dialog;
        this.genres = genres;
    }

    @Override
    public final void onItemClick(final AdapterView< ? > parent, final View view, final int position, final long id) {
        this.dialog.dismiss();

        final ContentPageType currentCapture = this.activity.currentPageType;
        final GenreType current = (GenreType)( this.genres.get(position) );

        if (this.activity.currentPageType == currentCapture) {
            GenreType currentSelection = this.activity.selectedGenreByPage.get(currentCapture);

            // A missing entry and allGenre mean the same unfiltered state, so that pair also
            // counts as unchanged.
            if ( ( currentSelection == current ) || ( ( currentSelection == null ) && ( current == this.activity.allGenre ) ) ) {
                return;
            }

            // Storing allGenre keeps an explicit entry, and onSaveInstanceState and
            // updateGenreFilterVisibility treat it the same as no entry.
            this.activity.selectedGenreByPage.put(currentCapture, current);
            this.activity.updateGenreFilterVisibility();
            this.activity.updateGridAdapter();
        }
    }
}
