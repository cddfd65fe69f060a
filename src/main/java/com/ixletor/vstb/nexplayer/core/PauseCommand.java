/*
 * Queued command that, when executed, calls pause on the controller's player.
 */
package com.ixletor.vstb.nexplayer.core;

class PauseCommand extends Command {
	PauseCommand(final PlayerController controller, final CommandType type) {
		super(controller, type);
	}

	@Override
	void execute() {
		this.controller.player.pause();
	}
}
