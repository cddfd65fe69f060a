/*
 * Base of every queued command: it holds the controller it acts on and its type, and each subclass
 * supplies the engine call.
 */
package com.ixletor.vstb.nexplayer.core;

/**
 * A command queued on a {@link PlayerController}; {@link #execute()} makes its engine call.
 */
abstract class Command {
	/**
	 * Package-visible so that subclasses can reach controller.player in execute.
	 */
	final PlayerController controller;
	private final CommandType type;

	Command(final PlayerController controller, final CommandType type) {
		this.controller = controller;
		this.type = type;
	}

	CommandType getType() {
		return this.type;
	}

	abstract void execute();

	@Override
	public String toString() {
		return this.type.name();
	}
}
