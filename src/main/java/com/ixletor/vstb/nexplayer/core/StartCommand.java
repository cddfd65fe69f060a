/*
 * Queued command that holds the position to start from and passes it unchanged to the player's
 * start call when executed.
 */
package com.ixletor.vstb.nexplayer.core;

class StartCommand extends Command {
	final int position;

	StartCommand(final PlayerController controller, final CommandType type, final int position) {
		super(controller, type);
		this.position = position;
	}

	@Override
	void execute() {
		this.controller.player.start(this.position);
	}
}
