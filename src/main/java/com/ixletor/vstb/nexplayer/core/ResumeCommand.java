/*
 * Queued command whose execution calls resume on the controller's player; its type maps to
 * ATTEMPTING_RESUME.
 */
package com.ixletor.vstb.nexplayer.core;

class ResumeCommand extends Command {
	ResumeCommand(final PlayerController controller, final CommandType type) {
		super(controller, type);
	}

	@Override
	void execute() {
		this.controller.player.resume();
	}
}
