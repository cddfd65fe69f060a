/*
 * Queued command whose execution calls release on the controller's player; its type maps to
 * RELEASED.
 */
package com.ixletor.vstb.nexplayer.core;

class ReleaseCommand extends Command {
	ReleaseCommand(final PlayerController controller, final CommandType type) {
		super(controller, type);
	}

	@Override
	void execute() {
		this.controller.player.release();
	}
}
