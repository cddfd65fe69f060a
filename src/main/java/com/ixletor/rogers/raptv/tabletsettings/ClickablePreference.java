/*
 * Each time the row view is bound, wires the row's optional action_button to a
 * PreferenceClickForwarder.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.content.Context;
import android.preference.Preference;
import android.view.View;

import com.ixletor.rodo.R;

/**
 * A preference whose row has an action button; a click on the button counts as a click on the
 * preference.
 */
class ClickablePreference extends Preference {

	ClickablePreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View button = view.findViewById(R.id.action_button);
		// A row whose layout has no action_button binds as a plain preference.
		if (button != null) {
			button.setOnClickListener(new PreferenceClickForwarder(this));
		}
	}
}
