package com.ixletor.rogers.raptv.menu;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;

import com.ixletor.rogers.raptv.ui.activity.SearchResultActivity;

/** Listens for search query submissions. */
final class SearchQueryListener implements SearchView.OnQueryTextListener {
	SearchQueryListener(OptionsMenuController owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		Activity activity = this.owner.activity;
		if (activity != null && !activity.isFinishing()) {

			// Collapse the search view once the search has been initiated
			this.owner.collapseSearch();

			// A search has been initiated so display the search result activity
			Intent searchResultActivity = new Intent(activity, SearchResultActivity.class);
			// The result activity reads the search text from the "query" extra.
			searchResultActivity.putExtra("query", query);
			activity.startActivity(searchResultActivity);
			return true;

		} else {
			// Returning false leaves the submit to the SearchView's default handling when there is
			// no live activity.
			return false;
		}
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false lets the SearchView apply its default handling to every keystroke.
		return false;
	}

	final OptionsMenuController owner;
}
