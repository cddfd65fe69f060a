/*
 * Reacts to the player library's lifecycle. Once the library starts, four raw resources are opened
 * from its application context and passed to PlayReadyInitializer as PlayReady and WMDRM
 * certificates and keys. Stop and error events only flush the log, and update notices are ignored.
 */
package com.ixletor.rogers.raptv.player.vstb;

import android.content.Context;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.player.v2.PlayReadyInitializer;

public final class LibraryStartupListener implements LibraryManager.LibraryListener {

	@Override
	public final void onLibraryStarted() {
		AppLogger.flush();

		final Context context = LibraryManager.getApplicationContext();
		// The opened streams are handed off and not closed in this class.
		PlayReadyInitializer.setPlayReadyCertificate(context.getResources()
				.openRawResource(R.raw.pr_certificate));
		PlayReadyInitializer.setPlayReadyKey(context.getResources()
				.openRawResource(R.raw.pr_privatekey));
		PlayReadyInitializer.setWMDRMCertificate(context.getResources()
				.openRawResource(R.raw.wm_certificate));
		PlayReadyInitializer.setWMDRMKey(context.getResources()
				.openRawResource(R.raw.wm_privatekey));
	}

	@Override
	public final void onLibraryStopped() {
		AppLogger.flush();
	}

	@Override
	public final void onNewVersionAvailable(final boolean mandatoryUpdate,
			final String currentVersion, final String newVersion) {
	}

	@Override
	public final void onLibraryError(final QPError error) {
		new StringBuilder(
				"VstbLibraryListener >> onLibraryError() : ")
				.append(error);
		AppLogger.flush();
	}

}
