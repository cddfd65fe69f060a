/*
 * Opens the settings dialog through the owning OptionsMenuController when its menu item is
 * clicked.
 */
package com.ixletor.rogers.raptv.menu;

import android.view.MenuItem;

/** Displays settings when clicked. */
final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	MenuItemClickListener(OptionsMenuController owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		this.owner.showSettingsDialog();
		// Returning true marks the click as consumed, so no further handling runs for it.
		return true;
	}

	final OptionsMenuController owner;
}
