/*
 * Asks the activity to rebuild its options menu whenever the search box loses focus; gaining focus
 * does nothing.
 */
package com.ixletor.rogers.raptv.menu;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

final class SearchFocusListener implements View.OnFocusChangeListener {

    final OptionsMenuController menu;

    SearchFocusListener(final OptionsMenuController omc) {
        this.menu = omc;
    }

    /**
     * invalidateOptionsMenu needs API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onFocusChange(final View view, final boolean hasFocused) {

        if (!hasFocused) {
            this.menu.activity.invalidateOptionsMenu();
        }
    }
}
