/*
 * Command for INIT that runs a FutureTask, so whoever waits on that task's get receives the
 * initialization result.
 */
package com.ixletor.vstb.nexplayer.core;

import java.util.concurrent.FutureTask;

class InitCommand extends Command {
	final FutureTask<Boolean> task;

	InitCommand(final PlayerController controller, final CommandType type, final FutureTask<Boolean> task) {
		super(controller, type);
		this.task = task;
	}

	@Override
	void execute() {
		this.task.run();
	}
}
