/*
 * Maps each CommandType and PlayerState ordinal to a fixed case number so that a switch can branch
 * on plain ints; both tables are filled once, when the class loads.
 */
package com.ixletor.vstb.nexplayer.core;

/**
 * Case numbers of the command types and player states that {@link PlayerController#executeCommand}
 * switches on; zero for those it does not handle.
 */
final class CommandCases {
	/**
	 * Sized by values().length so that every ordinal is a valid index; any entry not set below
	 * stays 0, the no-case value.
	 */
	static final int[] $COMMAND_CASES = new int[CommandType.values().length];
	static final int[] $STATE_CASES = new int[PlayerState.values().length];

	static {
		// All nine command types get a case, numbered 1 to 9 in declaration order.
		$COMMAND_CASES[CommandType.INIT.ordinal()] = 1;
		$COMMAND_CASES[CommandType.OPEN.ordinal()] = 2;
		$COMMAND_CASES[CommandType.START.ordinal()] = 3;
		$COMMAND_CASES[CommandType.RESUME.ordinal()] = 4;
		$COMMAND_CASES[CommandType.PAUSE.ordinal()] = 5;
		$COMMAND_CASES[CommandType.SEEK.ordinal()] = 6;
		$COMMAND_CASES[CommandType.STOP.ordinal()] = 7;
		$COMMAND_CASES[CommandType.CLOSE.ordinal()] = 8;
		$COMMAND_CASES[CommandType.RELEASE.ordinal()] = 9;

		// Case numbers are not ordinals: STOPPED has ordinal 11 but case 9, while
		// ATTEMPTING_PAUSE, ATTEMPTING_RESUME, ATTEMPTING_SEEK and RELEASED get no entry and read
		// as 0.
		$STATE_CASES[PlayerState.NOT_INITIALIZED.ordinal()] = 1;
		$STATE_CASES[PlayerState.INITIALIZED.ordinal()] = 2;
		$STATE_CASES[PlayerState.ATTEMPTING_OPEN.ordinal()] = 3;
		$STATE_CASES[PlayerState.OPENED.ordinal()] = 4;
		$STATE_CASES[PlayerState.ATTEMPTING_START.ordinal()] = 5;
		$STATE_CASES[PlayerState.STARTED.ordinal()] = 6;
		$STATE_CASES[PlayerState.PAUSED.ordinal()] = 7;
		$STATE_CASES[PlayerState.ATTEMPTING_STOP.ordinal()] = 8;
		$STATE_CASES[PlayerState.STOPPED.ordinal()] = 9;
		$STATE_CASES[PlayerState.CLOSED.ordinal()] = 10;
	}

	/**
	 * Never instantiated; the class only holds the static tables.
	 */
	private CommandCases() {
	}
}
