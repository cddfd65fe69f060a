/*
 * Initializes the engine in two steps: it creates and initializes a NexALFactory with the device,
 * render, log and colour settings, hands that factory to the player, and then initializes the
 * player, returning whether both steps succeeded.
 */
package com.ixletor.vstb.nexplayer.core;

import android.content.Context;

import com.lanlaza.nexplayerengine.NexALFactory;

import java.util.concurrent.Callable;

class InitTask implements Callable<Boolean> {
	final PlayerController controller;
	final Context context;
	final String deviceModel;
	final String renderMode;
	final int logLevel;
	final int colorDepth;

	InitTask(final PlayerController controller, final Context context, final String deviceModel, final String renderMode,
			final int logLevel, final int colorDepth) {
		this.controller = controller;
		this.context = context;
		this.deviceModel = deviceModel;
		this.renderMode = renderMode;
		this.logLevel = logLevel;
		this.colorDepth = colorDepth;
	}

	@Override
	public Boolean call() {
		// The factory is stored on the controller before its init call, so it stays set even when
		// that call fails.
		this.controller.alFactory = new NexALFactory();
		if (!this.controller.alFactory.init(this.context, this.deviceModel, this.renderMode, this.logLevel, this.colorDepth)) {
			// When factory init fails, the player is neither given the factory nor initialized.
			return Boolean.FALSE;
		}
		// The player receives the already initialized factory before its own init call.
		this.controller.player.setNexALFactory(this.controller.alFactory);
		return Boolean.valueOf(this.controller.player.init(this.context, this.logLevel));
	}
}
