/*
 * Unless the activity is finishing, hides the fragment's progress and adds one non-selectable row
 * per FAQ element to the fragment's preference screen.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Html;

import com.ixletor.rogers.raptv.application.service.model.FaqResponse;

/**
 * Shows each question of the FAQ as a row, with its answer below it.
 */
final class FaqResponseRunnable implements Runnable {
	final Activity activity;
	final FaqResponse response;
	final FaqPreferenceFragment fragment;

	FaqResponseRunnable(FaqPreferenceFragment fragment, Activity act, FaqResponse response) {
		this.fragment = fragment;
		this.activity = act;
		this.response = response;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			fragment.hideProgress();
			// Rows are appended to whatever the screen already holds, so running this twice lists
			// the FAQ twice.
			PreferenceScreen screen = fragment.getPreferenceScreen();
			if (response.getElements() != null) {
				for (FaqResponse.FaqObject item : response.getElements()) {
					Preference preference = new Preference(activity);
					preference.setSelectable(false);
					if (item.getQuestion() != null) {
						// Html.fromHtml renders any markup in the text; a null question or answer
						// leaves the title or summary unset.
						preference.setTitle(Html.fromHtml(item.getQuestion()));
					}
					if (item.getAnswer() != null) {
						preference.setSummary(Html.fromHtml(item.getAnswer()));
					}
					screen.addPreference(preference);
				}
			}
		}
	}
}
