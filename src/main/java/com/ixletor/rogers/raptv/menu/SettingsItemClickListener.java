/*
 * Acts on the row picked in the settings list. The row's SettingsEntry gives a SettingsType, which
 * opens a preferences screen, starts sign-in or sign-out through the owning OptionsMenuController,
 * or opens hidden options. Every screen is started from the owner's activity.
 */
package com.ixletor.rogers.raptv.menu;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.common.HiddenOptionsActivity;
import com.ixletor.rogers.raptv.ui.activity.setting.PreferenceActivity;
import com.ixletor.rogers.raptv.ui.activity.setting.SettingsType;
import com.ixletor.rogers.raptv.vod.MainActivity;

/** Performs the action requested by the clicked settings item. */
final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	SettingsItemClickListener(OptionsMenuController owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The cast holds only while the list adapter supplies SettingsEntry items. The entry's
		// first field carries the type and its second the shown label.
		SettingsEntry selectedItem = (SettingsEntry)adapterView.getItemAtPosition(position);
		SettingsType type = selectedItem.first;
		switch (type) {
		case MY_ACCOUNT:
		case APPLICATION:
		case MORE_APPS:
		case ABOUT:
			MainActivity activity = this.owner.activity;
			// The four general sections share one PreferenceActivity, told apart by the
			// "settings_type" extra. It is started with request code 1, so MainActivity receives
			// the result in onActivityResult.
			Intent settingsIntent = new Intent(activity, PreferenceActivity.class);
			settingsIntent.putExtra("settings_type", type);
			activity.startActivityForResult(settingsIntent, 1);
			break;
		case SIGN_IN_OUT:
			// When signed in, a confirmation prompt comes before signing out; when signed out,
			// sign-in starts at once.
			if (SignInManager.isSignedIn()) {
				// Show the sign out dialog
				this.owner.showSignOutDialog();
			} else {
				// Let the user sign in
				this.owner.signIn();
			}
			break;
		case HIDDEN_OPTIONS:
			Intent intent = new Intent(this.owner.activity, HiddenOptionsActivity.class);
			this.owner.activity.startActivity(intent);
			break;
		// Any other type does nothing.
		default:
			break;
		}
	}

	final OptionsMenuController owner;
}
