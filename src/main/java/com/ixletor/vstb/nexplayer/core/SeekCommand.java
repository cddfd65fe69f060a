/*
 * Queued command that holds a target position and passes it to the player's seek call when
 * executed.
 */
package com.ixletor.vstb.nexplayer.core;

class SeekCommand extends Command {
	final int position;

	SeekCommand(final PlayerController controller, final CommandType type, final int position) {
		super(controller, type);
		this.position = position;
	}

	@Override
	void execute() {
		this.controller.player.seek(this.position);
	}
}
