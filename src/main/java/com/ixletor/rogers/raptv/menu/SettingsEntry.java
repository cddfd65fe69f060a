package com.ixletor.rogers.raptv.menu;

import android.util.Pair;

import com.ixletor.rogers.raptv.ui.activity.setting.SettingsType;

/** Represents a settings entry in the settings list dialog. */
final class SettingsEntry extends Pair<SettingsType, String> {
	public SettingsEntry(SettingsType type, String label) {
		super(type, label);
	}

	@Override
	public final String toString() {
		// ArrayAdapter shows toString() as each row's text, so the label, not the type, is
		// displayed.
		return this.second;
	}
}
