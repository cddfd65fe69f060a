// Stand-in for the player engine's codec factory: it only records that it was set up.
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexALFactory {
	private boolean initialized;

	public boolean init(Context context, String deviceModel, String renderMode, int logLevel, int colorDepth) {
		initialized = context != null;
		return initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}
}
