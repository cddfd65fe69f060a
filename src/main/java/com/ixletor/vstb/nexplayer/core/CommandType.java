/*
 * Each command type carries a fixed state, set at enum construction and read through
 * getSyncFinishedState.
 */
package com.ixletor.vstb.nexplayer.core;

/**
 * The commands a {@link PlayerController} queues, each with the state the player is in once the
 * engine call has returned.
 */
public enum CommandType {
	INIT(PlayerState.INITIALIZED),
	OPEN(PlayerState.ATTEMPTING_OPEN),
	START(PlayerState.ATTEMPTING_START),
	RESUME(PlayerState.ATTEMPTING_RESUME),
	PAUSE(PlayerState.ATTEMPTING_PAUSE),
	SEEK(PlayerState.ATTEMPTING_SEEK),
	STOP(PlayerState.ATTEMPTING_STOP),
	CLOSE(PlayerState.CLOSED),
	RELEASE(PlayerState.RELEASED);

	/**
	 * Only INIT, CLOSE and RELEASE map to settled states; the other commands map to attempting
	 * states, which later events resolve, for example TimeTask turning ATTEMPTING_START into
	 * STARTED.
	 */
	private final PlayerState syncFinishedState;

	CommandType(final PlayerState syncFinishedState) {
		this.syncFinishedState = syncFinishedState;
	}

	public PlayerState getSyncFinishedState() {
		return this.syncFinishedState;
	}
}
