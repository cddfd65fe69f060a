/*
 * Lifecycle states of the player; CommandCases gives a case number to all of them except
 * ATTEMPTING_PAUSE, ATTEMPTING_RESUME, ATTEMPTING_SEEK and RELEASED.
 */
package com.ixletor.vstb.nexplayer.core;

/**
 * States of a {@link PlayerController}: settled states, and the attempting states a command
 * leaves the player in until the engine reports that it has completed.
 */
public enum PlayerState {
	NOT_INITIALIZED,
	INITIALIZED,
	ATTEMPTING_OPEN,
	OPENED,
	ATTEMPTING_START,
	STARTED,
	ATTEMPTING_PAUSE,
	PAUSED,
	ATTEMPTING_RESUME,
	ATTEMPTING_SEEK,
	ATTEMPTING_STOP,
	STOPPED,
	CLOSED,
	RELEASED
}
