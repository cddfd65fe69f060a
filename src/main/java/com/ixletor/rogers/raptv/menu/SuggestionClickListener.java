/*
 * Opens the details screen for a tapped search suggestion, then collapses the search box.
 */
package com.ixletor.rogers.raptv.menu;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SearchView;

import com.ixletor.rogers.raptv.application.provider.SearchContentProvider;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.ui.activity.OnDemandContentDetailsActivity;

final class SuggestionClickListener implements SearchView.OnSuggestionListener {

    final OptionsMenuController menu;

    SuggestionClickListener(final OptionsMenuController omc) {
        this.menu = omc;
    }

    @Override
    public boolean onSuggestionSelect(final int position) {
        // Returning true consumes the selection, skipping SearchView's default handling.
        return true;
    }

    @Override
    public boolean onSuggestionClick(final int position) {
        final Cursor cursor = ((SearchView) this.menu.searchView).getSuggestionsAdapter().getCursor();
        cursor.moveToPosition(position);
        // A row that converts to null is ignored.
        final BaseContent content = SearchContentProvider.cursorToContent(cursor);

        if (content != null) {
            final Intent intent = new Intent(this.menu.activity, OnDemandContentDetailsActivity.class);
            intent.putExtra("content", content);
            // SINGLE_TOP reuses a details activity already on top; REORDER_TO_FRONT brings an
            // existing one forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.menu.activity.startActivity(intent);
            this.menu.collapseSearch();
        }
        // Always true, so SearchView never fires its own search for the click.
        return true;
    }

}
