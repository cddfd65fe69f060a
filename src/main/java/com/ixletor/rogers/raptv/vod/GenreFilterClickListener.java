/*
 * Opens genre filtering when its view is clicked: if the layout holds a genre spinner, a simulated
 * click opens its list, otherwise the activity shows a genre dialog instead.
 */
package com.ixletor.rogers.raptv.vod;

import android.view.View;
import android.widget.Spinner;

import com.ixletor.rodo.R;

final class GenreFilterClickListener implements View.OnClickListener {
    final MainActivity activity;

    GenreFilterClickListener(MainActivity activity) {this.activity = activity;}

    public final void onClick(View v) {
        Spinner spinner = (Spinner) this.activity.findViewById(R.id.genre_filter_spinner);
        if (spinner != null)
            spinner.performClick();
        else
            this.activity.showGenreFilterDialog();
    }

}
