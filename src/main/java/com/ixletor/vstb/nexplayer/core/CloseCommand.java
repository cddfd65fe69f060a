/*
 * Queued command that, when executed, calls close on the controller's player.
 */
package com.ixletor.vstb.nexplayer.core;

class CloseCommand extends Command {
	CloseCommand(final PlayerController controller, final CommandType type) {
		super(controller, type);
	}

	@Override
	void execute() {
		this.controller.player.close();
	}
}
