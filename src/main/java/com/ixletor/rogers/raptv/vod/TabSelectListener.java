/*
 * Switches the main activity's content page when an action bar tab is selected, resetting the
 * options menu's search first; unselecting or reselecting a tab does nothing.
 */
package com.ixletor.rogers.raptv.vod;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.ixletor.rogers.raptv.content.ContentPageType;

final class TabSelectListener implements ActionBar.TabListener {
    final MainActivity activity;

    TabSelectListener(MainActivity activity) {this.activity = activity;}

    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        this.activity.optionsMenuManager.resetSearch();
        // Each tab's tag must be a ContentPageType, or this cast throws.
        this.activity.selectPage((ContentPageType) tab.getTag());
    }

    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

}
