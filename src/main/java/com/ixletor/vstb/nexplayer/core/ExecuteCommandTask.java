/*
 * Wraps one command as a Runnable so that an executor thread can make its engine call.
 */
package com.ixletor.vstb.nexplayer.core;

class ExecuteCommandTask implements Runnable {
	final PlayerController controller;
	final Command command;

	ExecuteCommandTask(final PlayerController controller, final Command command) {
		this.controller = controller;
		this.command = command;
	}

	@Override
	public void run() {
		this.command.execute();
	}
}
