/*
 * Queued command that, when executed, calls stop on the controller's player.
 */
package com.ixletor.vstb.nexplayer.core;

class StopCommand extends Command {
	StopCommand(final PlayerController controller, final CommandType type) {
		super(controller, type);
	}

	@Override
	void execute() {
		this.controller.player.stop();
	}
}
