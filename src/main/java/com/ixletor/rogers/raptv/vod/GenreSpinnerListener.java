package com.ixletor.rogers.raptv.vod;

import android.view.View;
import android.widget.AdapterView;

import com.ixletor.rogers.raptv.content.ContentPageType;
import com.ixletor.rogers.raptv.genre.GenreType;
import com.ixletor.rogers.raptv.gridview.GenreItem;
import com.ixletor.rogers.raptv.gridview.GenreSpinnerAdapter;

/**
 * Handles genre choices from the spinner layout and ignores events that belong to another page's
 * adapter.
 */
final class GenreSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    GenreSpinnerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(final AdapterView< ? > parent, final View view, final int position, final long id) {
        final ContentPageType page = ( (GenreSpinnerAdapter)( parent.getAdapter() ) ).getContentPageType();
        final GenreType selected = ( (GenreItem)( parent.getSelectedItem() ) ).getGenreType();

        // Ignore selections for another page and selections of the genre that is already active.
        if (this.activity.currentPageType != page) {
            return;
        } else {
            GenreType currentSelection = this.activity.selectedGenreByPage.get(page);

            // A missing selection counts as "all", so choosing "all" when nothing is selected
            // doesn't trigger a reload. Spinner setSelection during setup also ends up here.
            if ( ( currentSelection == selected ) || ( ( currentSelection == null ) && ( selected == this.activity.allGenre ) ) ) {
                return;
            }
        }

        // Save the changes.
        this.activity.selectedGenreByPage.put(page, selected);

        // Set up the genre filter button as necessary and select the appropriate content.
        this.activity.updateGenreFilterVisibility();

        // Reload the content for the selected genre
        this.activity.updateGridAdapter();
    }

    @Override
    public final void onNothingSelected(final AdapterView< ? > unused) {
        // Do nothing.
    }
}
