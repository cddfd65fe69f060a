/*
 * Command for OPEN that carries the content and subtitle paths plus the source type, transport
 * type and buffering time, all passed unchanged to the player's open call when it is executed.
 */
package com.ixletor.vstb.nexplayer.core;

class OpenCommand extends Command {
	final String contentPath;
	final String subtitlePath;
	final int sourceType;
	final int transportType;
	final int bufferingTime;

	OpenCommand(final PlayerController controller, final CommandType type, final String contentPath, final String subtitlePath,
			final int sourceType, final int transportType, final int bufferingTime) {
		super(controller, type);
		this.contentPath = contentPath;
		this.subtitlePath = subtitlePath;
		this.sourceType = sourceType;
		this.transportType = transportType;
		this.bufferingTime = bufferingTime;
	}

	@Override
	void execute() {
		this.controller.player.open(this.contentPath, this.subtitlePath, this.sourceType, this.transportType, this.bufferingTime);
	}
}
